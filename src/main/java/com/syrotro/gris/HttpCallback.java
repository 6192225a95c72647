/*
 * Base callback for typed HTTP results: subclasses receive parsed data through onSuccess, and
 * handleError by default reacts only to Gson parse failures.
 */
package com.syrotro.gris;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.exception.ExceptionUtils;
import com.syrotro.android.tools.http.RequestConfig;
import com.syrotro.android.tools.module.ErrorInfo;

/**
 * 网络请求回调
 * 
 */

public abstract class HttpCallback<T> {
	
	public abstract void onSuccess(T data);
	
	/**
	 * Shows an error dialog holding the raw response data and the stack trace only for a
	 * JsonSyntaxException; any other exception is ignored unless a subclass overrides this method.
	 */
	public void handleError(Context context, final RequestConfig config,Exception e) {
		//Gson解析失败
		if(e!=null&&e instanceof JsonSyntaxException){
			final ErrorInfo error = new ErrorInfo();
			error.setMessage("");
			error.setStackTrace(config.getData().toString()+"\n"+ExceptionUtils.getStackTraceString(e));
			DialogUtils.showErrorInfo(context, error);
		}
	}

	

}
