/*
 * Progress-dialog response handler that adds app-wide success and failure handling. On success it
 * saves the server's "context" header to preferences, and RequestHeaders reads that value back for
 * later requests. On failure it picks a user message, may show it as a toast, and stores it as the
 * request's tag for callers.
 */
package com.syrotro.gris.http;

import android.content.Context;

import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.http.ProgressDialogHandler;
import com.syrotro.android.tools.http.RequestConfig;
import com.syrotro.gris.R;

import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class GrisResponseHandler extends ProgressDialogHandler {

	public GrisResponseHandler(Context context) {
		super(context);
	}

	public GrisResponseHandler(Context context, int progressType, String progressMessage) {
		super(context, progressType, progressMessage);
	}
	
	
	public GrisResponseHandler(Context context, boolean showProgress, int progressType, String progressMessage) {
		super(context, showProgress, progressType, progressMessage);
	}

	@Override
	public void onSuccess(RequestConfig requestConfig) {
		super.onSuccess(requestConfig);
		//保存响应头中的context标识
		Header[] headers=requestConfig.getResponseHeaders();
		// The header name match is case-sensitive; if several "context" headers arrive, the last
		// value is kept.
		for (Header header : headers) {
			if(header.getName().equals("context")){
				String contextStr=header.getValue();
				PrefsHelper.getInstance().put(ContextHolder.getString2(R.string.http_header_context), contextStr);
			}
		}
	}
	
	@Override
	public void onFailure(RequestConfig requestConfig) {
		int statusCode = requestConfig.getStatusCode();
		String message="系统发生未知异常，请联系管理员";
		// Status 0 means no HTTP response arrived, so the exception type picks the message.
		// Statuses 400 to 599 get a message ending in the code (503 gives text ending "503"), and
		// any other status keeps the default text.
		if(statusCode == 0){
			Throwable error = requestConfig.getError();
			if (error instanceof SocketTimeoutException) {
				message = "链接超时，服务器响应超时";
			} else if (error instanceof ConnectTimeoutException) {
				//按产品渠道选择提示
				if ("independence".equals("acmeSoft".toLowerCase())) {
					message = "客户端请求超时,请检查VPN连接...";
				} else {
					message = "链接超时,客户端请求超时";
				}
			} else if (error instanceof HttpHostConnectException) {
				message = "链接超时，服务被关闭";
			}
		}else if(statusCode >=400 && statusCode < 600){
			message = "请求服务端异常，错误码："+statusCode;
		}

		// The literal comparison is false, so the toast depends on isShowDialog alone, and it is
		// skipped for URLs containing check_is_cooperate_url.
		if("independence".equalsIgnoreCase("acmeSoft") || this.isShowDialog){
			if (!requestConfig.getUrl().contains(mContext.getString(R.string.check_is_cooperate_url))){
				DialogUtils.showToast(mContext, message);
			}
		}
		requestConfig.setTag(message);
	}

}
