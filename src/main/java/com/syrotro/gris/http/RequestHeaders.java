/*
 * Request config that, when created, adds a "context" header with the value GrisResponseHandler
 * last saved, or an empty string if none was saved.
 */
package com.syrotro.gris.http;

import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.http.RequestConfig;
import com.syrotro.gris.R;

public class RequestHeaders extends RequestConfig {
	private PrefsHelper settings;

	public RequestHeaders() {
		super();
		settings = PrefsHelper.getInstance();
		String contextStr = settings.getString(
                ContextHolder.getString2(R.string.http_header_context),"");
		this.addHeader("context", contextStr);
	}
	
	/**
	 * Removes every header, including the context header the constructor added.
	 */
	public void clearHeaders(){
		getHeaders().clear();
	}
	
	/**
	 * 认证信息放在header中
	 */
	public void addAuthorizationHeader(){
        // The two literals differ, so as written no Authorization header is added.
        if ("acmeSoft".equalsIgnoreCase("gridco")) {
            this.addHeader("Authorization", "Bearer " + PrefsHelper.getInstance().getString("nfdwToken", "null"));
        }
    }
}
