/*
 * Adapts the async HTTP library's binary response events to a ResponseCallback. Status, raw bytes,
 * error and headers are copied onto the shared RequestConfig before the callback runs, so the
 * callback reads results from the request, not from arguments. Start, progress and finish events
 * are forwarded unchanged, and the ".*" pattern accepts any content type.
 */
package com.syrotro.android.tools.http;

import android.util.Log;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.syrotro.android.tools.exception.ExceptionUtils;

import org.apache.http.Header;

public class BytesResponseHandler extends BinaryHttpResponseHandler {
    public final static String TAG = BytesResponseHandler.class.getName();
    private RequestConfig request;
    private ResponseCallback callback;

    public BytesResponseHandler(RequestConfig request) {
        this.request = request;
        // The listener is read only once, here, so it must already be set on the request;
        // HttpExecutor's constructor sets it before building this handler.
        this.callback = request.getListener();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        request.setStatusCode(statusCode);
        request.setData(responseBody);
        request.setError(error);
        request.setResponseHeaders(headers);
        // The fields are set before this call because ProgressDialogHandler.onFailure reads the
        // status and error back from the request.
        callback.onFailure(request);
        Log.e(TAG, ExceptionUtils.getStackTraceString(new Exception(error)));
        super.onFailure(statusCode, headers, responseBody, error);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        request.setStatusCode(statusCode);
        request.setData(responseBody);
        request.setResponseHeaders(headers);
        callback.onSuccess(request);
        super.onSuccess(statusCode, headers, responseBody);
    }

    @Override
    public void onFinish() {
        callback.onAfterConnection(request);
        super.onFinish();
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {
        callback.onConnection(bytesWritten, totalSize);
        super.onProgress(bytesWritten, totalSize);
    }

    @Override
    public void onStart() {
        callback.onBeforeConnection(request);
        super.onStart();
    }

    // Accept any content type
    @Override
    public String[] getAllowedContentTypes() {
        return new String[]{".*"};
    }
}
