/*
 * Serializable holder for what a security check needs: the Android context, the authentication
 * URL, the HTTP request config, the user's security settings and a map of further parameters. Each
 * getter returns what its setter last stored, and null until it is set.
 */
package com.syrotro.android.tools.security;

import android.content.Context;

import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.http.RequestConfig;
import com.syrotro.android.tools.security.bing.SettingInfo;

import java.io.Serializable;
import java.util.Map;

public class SecurityContext implements Serializable {
	private static final long serialVersionUID = 5808494780348612433L;

	// 应用上下文
	private Context context;
	// 安全认证请求URL
	private String securityUrl;
	// HTTP请求上下文
	private RequestConfig httpContext;
	// 安全认证设置信息
	private SettingInfo settingInfo;
	// 其它参数
	private Map<String, Object> securityParams;

	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}

	public String getSecurityUrl() {
		return securityUrl;
	}
	public void setSecurityUrl(String securityUrl) {
		this.securityUrl = securityUrl;
	}

	public RequestConfig getHttpContext() {
		return httpContext;
	}
	public void setHttpContext(RequestConfig httpContext) {
		//直接获取Token，放到  Headers里面去
		if("syroTro".equalsIgnoreCase("nfdw")){
			if(httpContext != null) {
				httpContext.addHeader("Authorization", "Bearer " + PrefsHelper.getInstance().getString("nfdwToken", "null"));
			}
			
		}
		// The request config is held by reference, so later changes made to that same object, such
		// as added headers, show through getHttpContext.
		this.httpContext = httpContext;
	}

	public SettingInfo getSettingInfo() {
		return settingInfo;
	}
	public void setSettingInfo(SettingInfo settingInfo) {
		this.settingInfo = settingInfo;
	}

	public Map<String, Object> getSecurityParams() {
		return securityParams;
	}
	public void setSecurityParams(Map<String, Object> securityParams) {
		this.securityParams = securityParams;
	}

}
