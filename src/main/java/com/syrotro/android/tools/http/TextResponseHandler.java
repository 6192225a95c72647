/*
 * Text counterpart of BytesResponseHandler: it forwards the async library's lifecycle events to
 * the request's ResponseCallback. Status, response string, error and headers are written onto the
 * RequestConfig before onSuccess or onFailure, so the callback reads them from the request. The
 * callback is taken from the request at construction, so setListener must run first, as
 * HttpExecutor's constructor ensures.
 */
package com.syrotro.android.tools.http;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.syrotro.android.tools.exception.ExceptionUtils;

import org.apache.http.Header;

public class TextResponseHandler extends TextHttpResponseHandler {
    public final static String TAG = TextResponseHandler.class.getName();
    private RequestConfig request;
    private ResponseCallback callback;

    public TextResponseHandler(RequestConfig request) {
        this.request = request;
        this.callback = request.getListener();
    }

    @Override
    public void onStart() {
        callback.onBeforeConnection(request);
        super.onStart();
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {
        callback.onConnection(bytesWritten, totalSize);
        super.onProgress(bytesWritten, totalSize);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        request.setStatusCode(statusCode);
        request.setData(responseString);
        request.setResponseHeaders(headers);
        callback.onSuccess(request);
        super.onSuccess(statusCode, headers, responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        request.setStatusCode(statusCode);
        request.setData(content);
        request.setError(error);
        request.setResponseHeaders(headers);
        callback.onFailure(request);
        // Logging comes after the callback, so a callback that throws skips both this log and the
        // superclass call.
        Log.e(TAG, ExceptionUtils.getStackTraceString(new Exception(error)));
        super.onFailure(statusCode, headers, content, error);
    }


    @Override
    public void onFinish() {
        // Runs after success or failure, which is where ProgressDialogHandler cancels its dialog.
        callback.onAfterConnection(request);
        super.onFinish();
    }
}
