/*
 * Mutable holder for one HTTP request and its outcome. Callers set URL, params, headers, content
 * type and listener. The response handlers write status, data, error and response headers back
 * before notifying the listener. Defaults are response type 1 (text), UTF-8, retryCount 2 (GET in
 * HttpExecutor) and a 60000 ms timeout.
 */
package com.syrotro.android.tools.http;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class RequestConfig {
    private int responseType = 1;
    private String charset = "UTF-8";
    private String url;
    /**
     * Values may be File, InputStream, String or any other object; HttpExecutor converts each by
     * type, or serializes the whole map as JSON for application/json.
     */
    private Map<String, Object> params;
    private ResponseCallback listener;
    /**
     * HttpExecutor reads this as the send mode: 1 posts and 2 gets.
     */
    private int retryCount = 2;
    private int timeout = 60000;
    private int statusCode;
    /**
     * Holds a String from the text handler or a byte[] from the binary one; on failure it holds
     * the error body.
     */
    private Object data;
    /**
     * ProgressDialogHandler stores its failure message here.
     */
    private String tag;
    private Throwable error;
    /**
     * Copied onto the client in HttpExecutor.prepareClient; addHeader replaces any earlier value
     * with the same name.
     */
    private Map<String,String> headers = new HashMap<>();
    private Header[] responseHeaders;
    private String contentType;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public ResponseCallback getListener() {
        return listener;
    }

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    public int getResponseType() {
        return responseType;
    }

    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }

    public String getCharset() {
        return charset;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name,String value){
        this.headers.put(name,value);
    }

    public Header[] getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Header[] responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
