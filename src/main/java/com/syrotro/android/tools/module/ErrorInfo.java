package com.syrotro.android.tools.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * An error to show or report: code, message and stack trace. It travels as an Intent extra and as
 * JSON; the server's error replies use the same field names.
 */
public class ErrorInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    private String message;
    private String stackTrace;

    /**
     * Reads a server reply. Text that is not a JSON object gives an empty instance.
     */
    public static ErrorInfo parse(String json) {
        ErrorInfo errorInfo = new ErrorInfo();
        try {
            Object value = JSON.parse(json);
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                errorInfo.setCode(object.getString("code"));
                errorInfo.setMessage(object.getString("message"));
                errorInfo.setStackTrace(object.getString("stackTrace"));
            }
        } catch (Exception e) {
            // not JSON: nothing to read
        }
        return errorInfo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
