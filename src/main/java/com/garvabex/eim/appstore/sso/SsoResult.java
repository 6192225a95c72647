/*
 * Holds a status code and a message, both set once in the constructor and read through getters;
 * RenewSsoActivity and SsoReceiver create them for onResult.
 */
package com.garvabex.eim.appstore.sso;

public class SsoResult {
    private int code;
    private String message;

    public SsoResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
