/*
 * Default ResponseCallback that drives an Android ProgressDialog around a request.
 * onBeforeConnection builds a spinner or horizontal dialog and shows it when enabled; onConnection
 * updates its progress, and onAfterConnection cancels it unless the Activity is finishing.
 * Cancelling the dialog cancels the request through HttpExecutor.cancelRequest, using the config
 * saved at start. Failures are mapped to a user message that is stored as the request's tag and
 * toasted when the dialog is enabled. The dialog exists only after onBeforeConnection, so the
 * other hooks depend on it running first.
 */
package com.syrotro.android.tools.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syrotro.android.tools.helpers.DialogUtils;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class ProgressDialogHandler implements ResponseCallback {
    protected Context mContext;
    protected boolean isShowDialog;
    private ProgressDialog mProgressDialog;
    private int mProgressStyle;
    private RequestConfig mHttpContext;
    private String mProgressTitle;

    /**
     * HttpExecutor uses this form when no listener is set: hidden dialog, spinner style, empty
     * title.
     */
    public ProgressDialogHandler(Context context) {
        this(context, false, ProgressDialog.STYLE_SPINNER, "");
        mContext = context;
    }

    public ProgressDialogHandler(Context context, int style, String title) {
        this(context, true, style, title);
    }

    public ProgressDialogHandler(Context context, boolean isShowDialog, int style, String title) {
        mContext = context;
        this.isShowDialog = isShowDialog;
        mProgressStyle = style;
        mProgressTitle = title;
    }

    @Override
    public void onBeforeConnection(RequestConfig httpContext) {
        mHttpContext = httpContext;
        switch (mProgressStyle) {
            case ProgressDialog.STYLE_HORIZONTAL: {
                mProgressDialog = createHorizontalDialog();
                mProgressDialog.setTitle(mProgressTitle);
                break;
            }
            default: {
                mProgressDialog = createSpinnerDialog();
                mProgressDialog.setMessage(mProgressTitle);
            }
        }
        if (isShowDialog)
            mProgressDialog.show();
    }

    /**
     * Receives bytes written and total size; setting max to the total replaces the initial 100, so
     * the horizontal bar tracks real bytes.
     */
    @Override
    public void onConnection(int progress, int max) {
        mProgressDialog.setMax(max);
        mProgressDialog.setProgress(progress);
    }

    @Override
    public void onAfterConnection(RequestConfig httpContext) {
        // A non-Activity context counts as not finishing. The dialog is cancelled even when it was
        // never shown, and cancelling also fires the OnCancelListener from createSpinnerDialog.
        if (mContext != null) {
            boolean isFinish = mContext instanceof Activity ? ( (Activity) mContext).isFinishing() : false;
            if (!isFinish) mProgressDialog.cancel();
        }
    }

    @Override
    public void onFailure(RequestConfig httpContext) {
        // Status 0 is treated as a connection failure, and the message is picked from the
        // exception type: server timeout, client connect timeout or connection refused. 4xx and
        // 5xx get a server-error message, and anything else keeps the generic one. For example,
        // 503 gives the server-error text, while 0 with another exception type keeps the generic
        // text.
        int errorCode = httpContext.getStatusCode();
        String errorTip = "系统发生未知异常，请联系管理员";
        if (errorCode == 0) {
            Throwable error = httpContext.getError();
            if (error instanceof SocketTimeoutException) {
                errorTip = "链接超时，服务器响应超时";
            } else if (error instanceof ConnectTimeoutException) {
                errorTip = "链接超时，客户端请求超时";
            } else if (error instanceof HttpHostConnectException) {
                errorTip = "链接超时，服务被关闭";
            }
        } else if (errorCode >= 400 && errorCode < 600) {
            errorTip = "服务端发生异常，请联系管理员";
        }
        if (isShowDialog)
            DialogUtils.showToast(mContext, errorTip);
        // The tag is set even when no toast is shown, so callers can read the message afterwards.
        httpContext.setTag(errorTip);
    }

    @Override
    public void onSuccess(RequestConfig httpContext) {

    }

    protected void setProgressStyle(int style) {
        mProgressStyle = style;
    }

    protected void setTitle(String title) {
        mProgressTitle = title;
    }

    /**
     * Inherits the spinner's cancel listener but cannot be dismissed by back press or outside
     * touch, so only the negative button cancels it and the request.
     */
    private ProgressDialog createHorizontalDialog() {
        ProgressDialog dialog = createSpinnerDialog();
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMax(100);
        dialog.setProgress(0);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return dialog;
    }


    private ProgressDialog createSpinnerDialog() {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        // A back press cancels the dialog, and through the listener the request.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                HttpExecutor.cancelRequest(mHttpContext);
            }
        });
        return dialog;
    }

}
