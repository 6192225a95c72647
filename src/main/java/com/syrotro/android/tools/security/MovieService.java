/*
 * Declares the Retrofit calls used by the security module, each returning an RxJava Observable of
 * the parsed response. doLogin takes a full URL and sends its parameters as a query string on a
 * POST. The other paths start with a slash, so Retrofit resolves them from the host root of the
 * base URL. The two processBill overloads reach different endpoints: one sends query parameters by
 * GET, the other a JSON body by POST.
 */
package com.syrotro.android.tools.security;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.security.login.SecuritySettingInfo;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface MovieService {
	/**
	 * 登陆
	 */
	@Headers({"productType:android"})
	@POST
	public Observable<JSONObject> doLogin(@Url String url, @QueryMap Map<String, Object> params);
	
	/**
	 * 获取服务器端的属性配置参数
	 */
	@GET("/grm/appv3/getSecurityConfigServlet")
	public Observable<SecuritySettingInfo> doGetUserInfo(@Query("deviceId") String deviceId);

	/**
	 * 流程操作
	 */
	@GET("/grm/appv3/processBillServlet")
	public Observable<JSONObject> processBill(@QueryMap Map<String, Object> params);

	/**
	 * 流程操作
	 */
	@Headers({"Content-type:application/json;charset=UTF-8"})
	@POST("/webapp/restful/billOperation/postBill")
	public Observable<JSONObject> processBill(@Body RequestBody body);

}
