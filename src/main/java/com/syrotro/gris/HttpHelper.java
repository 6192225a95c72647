/*
 * Sends asynchronous HTTP requests whose JSON responses are parsed with Gson into a caller-given
 * Type and passed to an HttpCallback. Each method builds a request from RequestParamsFactory,
 * fills in params, URL and optional headers, attaches a GrisResponseHandler subclass, and runs it
 * through HttpExecutor with an ErrorInfoResponseHandler. Parse errors and network failures both
 * end in the callback's handleError. The three senders differ in failure handling: get keeps the
 * response tag and calls the base onFailure, while post and getWithCredentials overwrite the tag
 * and skip it.
 */
package com.syrotro.gris;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.syrotro.android.tools.helpers.EmptyUtils;
import com.syrotro.android.tools.http.HttpExecutor;
import com.syrotro.android.tools.http.RequestConfig;
import com.syrotro.gris.http.RequestHeaders;
import com.syrotro.gris.http.ErrorInfoResponseHandler;
import com.syrotro.gris.http.GrisResponseHandler;
import com.syrotro.gris.http.RequestParamsFactory;

import java.lang.reflect.Type;
import java.util.Map;

public class HttpHelper {
	/**
	 * get获取数据
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param type
	 *            泛型 一般是 new TypeToken<T>() {}.getType();
	 * @param callback
	 *            回调
	 */
	
	public static <T> void get(String url, Context context,
			Map<String, Object> params,String msg, int flag,
			final Type type, final HttpCallback<T> callback) {
		// Passes a null tag, so no retry count or content type is set.
		getWithTag(url, context, params, msg, flag, type, null, callback);
	}
	
	public static <T> void getWithTag(String url, Context context,
			Map<String, Object> params,String msg, int flag,
			final Type type,String tag, final HttpCallback<T> callback) {
		Log.i("DemoHttpTool", url);
		if(params!=null)
			Log.i("DemoHttpTool", JSONObject.toJSONString(params));
		RequestHeaders request = RequestParamsFactory.create();
		// A non-empty tag sets a retry count of 1 and is also used as the request content type.
		if (!TextUtils.isEmpty(tag)) {
			request.setRetryCount(1);
			request.setContentType(tag);
		}
		request.setParams(params);
		request.setUrl(url);
		request.setListener(new GrisResponseHandler(context,
				flag, msg) {
			// 解析失败时保存的异常，供onFailure使用
			Exception error;

			@Override
			public void onSuccess(RequestConfig config) {
				// Runs the base handler before parsing; an exception from Gson or from
				// callback.onSuccess itself is caught, kept in error and routed to onFailure, so a
				// throwing callback is reported as a failure too.
				super.onSuccess(config);
				Log.i("DemoHttpTool", config.getData().toString());
				if(callback!=null){
					try {
						T data = new Gson().fromJson(config.getData()
								.toString(), type);
						callback.onSuccess(data);
					} catch (Exception exception) {
						error = exception;
						onFailure(config);
					}
				}
			}

			@Override
			public void onFailure(RequestConfig config) {
				super.onFailure(config);
				// error is null when the network layer reports the failure directly, so a
				// RuntimeException carrying the tag text stands in; once set, it stays for later
				// calls on this listener.
				if(error==null){
					error = new RuntimeException(config.getTag());
				}
				Log.e("DemoHttpTool", config.getTag());
				Log.e("DemoHttpTool", error.toString());
				if(callback!=null){
					callback.handleError(context, config, error);
				}
			}
		});
		// The ErrorInfoResponseHandler wraps the same request whose listener was set above;
		// sendAsync starts the request, and results arrive through that listener.
		HttpExecutor executor = new HttpExecutor(context, request);
		executor.setResponseHandler(new ErrorInfoResponseHandler(request,context));
		executor.sendAsync();
	}
	
	/**
	 * 获取数据
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param type
	 *            泛型 一般是 new TypeToken<T>() {}.getType();
	 * @param callback
	 *            回调
	 */
	public static <T> void post(String url, Context context,
			Map<String, Object> params,String msg, int flag,
			final Type type, String tag, final HttpCallback<T> callback) {
		Log.i("DemoHttpTool", url);
		if(params!=null)
			Log.i("DemoHttpTool", JSONObject.toJSONString(params));
		RequestHeaders request = RequestParamsFactory.create();
		if (!TextUtils.isEmpty(tag)) {
			request.setRetryCount(1);
			request.setContentType(tag);
		}
		request.setParams(params);
		request.setUrl(url);
		request.setListener(new GrisResponseHandler(context,
				flag, msg) {
			// 解析失败时保存的异常，供onFailure使用
			Exception error;

			@Override
			public void onSuccess(RequestConfig config) {
				super.onSuccess(config);
				Log.i("DemoHttpTool", config.getData().toString());
				if(callback!=null){
					try {
						T data = new Gson().fromJson(config.getData()
								.toString(), type);
						callback.onSuccess(data);
					} catch (Exception exception) {
						error = exception;
						onFailure(config);
					}
				}
			}

			@Override
			public void onFailure(RequestConfig config) {
				// Replaces the tag before it is logged or used as the fallback message, and unlike
				// get, the base onFailure is not called.
				config.setTag("");
				
				if(error==null){
					error = new RuntimeException(config.getTag());
				}
				Log.e("DemoHttpTool", config.getTag());
				Log.e("DemoHttpTool", error.toString());
				if(callback!=null){
					callback.handleError(context, config, error);
				}
			}
		});
		HttpExecutor executor = new HttpExecutor(context, request);
		executor.setResponseHandler(new ErrorInfoResponseHandler(request,context));
		executor.sendAsync();
	}
	
	/**
	 * 发送cookie，header数据的请求
	 * @param url
	 * @param params
	 * @param msg
	 * @param flag
	 * @param cookieKey
	 * @param cookieValue
	 * @param type
	 * @param tag
	 * @param callback
	 */
	public static <T> void getWithCredentials(String url, Context context,
			Map<String, Object> params,String msg, int flag,String cookieKey,String cookieValue,
			final Type type, String tag, final HttpCallback<T> callback) {
		Log.i("DemoHttpTool", url);
		if(params!=null)
			Log.i("DemoHttpTool", JSONObject.toJSONString(params));
		RequestHeaders request = RequestParamsFactory.create();
		if (!TextUtils.isEmpty(tag)) {
			request.setRetryCount(1);
			request.setContentType(tag);
		}
		// The header is added only when both name and value are non-empty; otherwise the request
		// goes out without it.
		if(!EmptyUtils.isEmpty(cookieKey)&&!EmptyUtils.isEmpty(cookieValue)){
			request.addHeader(cookieKey, cookieValue);
		}
		request.setParams(params);
		request.setUrl(url);
		request.setListener(new GrisResponseHandler(context,
				flag, msg) {
			// 解析失败时保存的异常，供onFailure使用
			Exception error;

			@Override
			public void onSuccess(RequestConfig config) {
				super.onSuccess(config);
				Log.i("DemoHttpTool", config.getData().toString());
				if(callback!=null){
					try {
						T data = new Gson().fromJson(config.getData()
								.toString(), type);
						callback.onSuccess(data);
					} catch (Exception exception) {
						error = exception;
						onFailure(config);
					}
				}
			}

			@Override
			public void onFailure(RequestConfig config) {
				config.setTag("");
				if(error==null){
					error = new RuntimeException(config.getTag());
				}
				Log.e("DemoHttpTool", config.getTag());
				Log.e("DemoHttpTool", error.toString());
				if(callback!=null){
					callback.handleError(context, config, error);
				}
			}
		});
		HttpExecutor executor = new HttpExecutor(context, request);
		executor.setResponseHandler(new ErrorInfoResponseHandler(request,context));
		executor.sendAsync();
	}

	
	/**
	 * True only if every bit of flag is set in nature: nature 6 with flag 2 gives 6&2=2, so true;
	 * with flag 3 it gives 6&3=2, so false; a flag of 0 always gives true.
	 */
	public static boolean hasFlag(int nature, int flag) {
	    return (nature & flag) == flag;
	}
}
