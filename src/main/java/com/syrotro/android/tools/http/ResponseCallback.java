/*
 * Hooks the response handlers call in order: before connection, progress, success or failure, then
 * after connection.
 */
package com.syrotro.android.tools.http;

public interface ResponseCallback {
    void onBeforeConnection(RequestConfig context);

    void onConnection(int progress, int max);

    void onAfterConnection(RequestConfig context);

    void onFailure(RequestConfig context);

    void onSuccess(RequestConfig context);
}
