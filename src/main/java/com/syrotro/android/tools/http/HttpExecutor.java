/*
 * Sends one HTTP request described by a RequestConfig through an AsyncHttpClient, using a text or
 * binary response handler. The resulting handle is recorded in a static map so the request can be
 * cancelled later by its config. The constructor fills in defaults and installs a
 * ProgressDialogHandler when no listener is set. execute() then builds the client, logs the URL
 * and params, checks connectivity and sends a POST (mode 1) or a GET (mode 2). sendAsync may also
 * be called on its own, in which case it builds the client itself.
 */
package com.syrotro.android.tools.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.NetworkUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;

public class HttpExecutor {
    /**
     * RequestConfig does not override equals or hashCode, so entries are keyed by instance
     * identity; handles that are finished, cancelled or null are purged each time a new request is
     * recorded.
     */
    public static Map<RequestConfig, RequestHandle> requests = new HashMap<>();
    private Context context;
    private RequestConfig request;
    private ResponseCallback callback;
    private int responseType;
    /**
     * Taken from the request's retry count: 1 sends a POST through sendAsync and 2 a GET through
     * sendSync; any other value matches neither branch in execute, so nothing is sent.
     */
    private int mode;
    private String charset;
    private AsyncHttpClient client;
    private int timeout;
    private AsyncHttpResponseHandler responseHandler;
    private RequestHandle requestHandle;


    public HttpExecutor(Context context, RequestConfig context2Http) {
        this.request = context2Http;
        this.context = context;
        this.callback = context2Http.getListener() == null ? new ProgressDialogHandler(context) : context2Http.getListener();
        // The response handlers read the callback from the request
        context2Http.setListener(callback);
        // Zero or null fields fall back to text responses (1), GET mode (2), UTF-8 and 10000 ms;
        // RequestConfig starts at 1, 2, UTF-8 and 60000, so these defaults apply only when a field
        // was set to zero or null.
        this.responseType = context2Http.getResponseType() == 0 ? 1 : context2Http.getResponseType();
        this.mode = context2Http.getRetryCount() == 0 ? 2 : context2Http.getRetryCount();
        this.charset = context2Http.getCharset() == null ? "UTF-8" : context2Http.getCharset();
        this.timeout = context2Http.getTimeout() == 0 ? 10000 : context2Http.getTimeout();
    }

    /**
     * Builds a fresh client on each call and copies the request headers onto it; a handler passed
     * to setResponseHandler takes precedence, and for a response type other than 1 or 3
     * responseHandler stays null.
     */
    private void prepareClient() {
        client = new AsyncHttpClient();
        if (responseHandler == null) {
            // 1: text response, 3: binary response
            switch (responseType) {
                case 3:
                    responseHandler = new BytesResponseHandler(request);
                    break;
                case 1:
                    responseHandler = new TextResponseHandler(request);
                    break;
                default:
                    break;
            }
        }
        client.setTimeout(timeout);
        Iterator<String> iterator = request.getHeaders().keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            client.addHeader(key, request.getHeaders().get(key));
        }
    }

    public void execute() {
        prepareClient();
        StringBuffer buffer = new StringBuffer();
        buffer.append(request.getUrl());
        if (request.getParams()!=null){
            buffer.append("    ");
            buffer.append(JSONObject.toJSONString(request.getParams()));
        }
        Log.i("HttpClient",buffer.toString());
        try {
            if (NetworkUtil.isNetworkAvailable(context)) {
                switch (mode) {
                    case 1:
                        sendAsync();
                        break;
                    case 2:
                        sendSync();
                        break;
                }
            } else {
                DialogUtils.showToast(context, "网络连接不可用，请检查网络是否关闭");
            }
        } catch (IllegalArgumentException e) {
            DialogUtils.showToast(context, "服务地址格式不正确， 请从新设置正确服务地址");
        }
    }

    /**
     * Cancels the handle recorded for this config and allows interrupting a running request; does
     * nothing if the config was never sent or its entry was already purged.
     */
    public static void cancelRequest(RequestConfig httpContext) {
        RequestHandle requestHandle = requests.get(httpContext);
        if (requestHandle != null) {
            Log.d("HTTP", httpContext.getUrl() + " cancel");
            requestHandle.cancel(true);
        }
    }

    public void cancel() {
        cancelRequest(request);
    }

    public void sendAsync() {
        // HttpHelper calls this without execute(), so the client may not be built yet.
        if (client == null) prepareClient();
        // A non-empty content type sends the body from buildJsonEntity with that type; otherwise
        // the params go as form data through RequestParams.
        if (!TextUtils.isEmpty(request.getContentType())) {
            requestHandle = client.post(context, request.getUrl(), buildJsonEntity(), request.getContentType(), responseHandler);
        } else {
            requestHandle = client.post(request.getUrl(), buildParams(), responseHandler);
        }
        // The purge runs before the new handle is added, so the new handle stays in the map even
        // if it already finished.
        purgeFinished();
        requests.put(request, requestHandle);
    }

    /**
     * Sends the params with a GET and relies on prepareClient having built the client, which only
     * execute() does before calling this.
     */
    private void sendSync() {
        requestHandle = client.get(request.getUrl(), buildParams(), responseHandler);
        purgeFinished();
        requests.put(request, requestHandle);
    }

    private static void purgeFinished() {
        Iterator<Map.Entry<RequestConfig, RequestHandle>> it = requests.entrySet().iterator();
        while (it.hasNext()) {
            RequestHandle handle = it.next().getValue();
            if (handle == null || handle.isFinished() || handle.isCancelled()) it.remove();
        }
    }


    /**
     * Converts each param by its runtime type: files and streams go in as upload parts, strings as
     * plain fields, and other values through put(String, Object). A null map yields empty params,
     * and a missing file is printed and left out.
     */
    private RequestParams buildParams() {
        RequestParams params = new RequestParams();
        Map<String, Object> map = request.getParams();
        if (request.getParams() != null) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                if (map.get(key) instanceof File) {
                    try {
                        params.put(key, (File) map.get(key));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (map.get(key) instanceof InputStream) {
                    params.put(key, (InputStream) map.get(key));
                } else if (map.get(key) instanceof String) {
                    params.put(key, (String) map.get(key));
                } else {
                    params.put(key, map.get(key));
                }
            }
        }
        return params;
    }

    /**
     * Serializes the whole params map with fastjson into a StringEntity in the configured charset;
     * returns null when the content type is not exactly application/json or the charset is
     * unsupported.
     */
    private AbstractHttpEntity buildJsonEntity() {
        Map<String, Object> params = request.getParams();
        if (request.getContentType().equals("application/json")) {
            String json = com.alibaba.fastjson.JSON.toJSONString(params);
            try {
                return new StringEntity(json, charset);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Takes effect only if called before sending, since both send paths pass the current
     * responseHandler to the client.
     */
    public void setResponseHandler(AsyncHttpResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }
}
