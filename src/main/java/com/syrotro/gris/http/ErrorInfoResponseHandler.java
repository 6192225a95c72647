/*
 * Text response handler that checks the server's ErrorInfo envelope before normal handling. A code
 * other than "0" goes on to the parent's onSuccess. Code "0" is shown as an error dialog, and a
 * message containing one specific phrase is rewritten to a fixed wording. Any exception, whether
 * from parsing or from the parent call, becomes a synthetic 500 failure carrying the stack trace
 * as JSON.
 */
package com.syrotro.gris.http;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.exception.ExceptionUtils;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.http.RequestConfig;
import com.syrotro.android.tools.http.TextResponseHandler;
import com.syrotro.android.tools.module.ErrorInfo;

import org.apache.http.Header;

public class ErrorInfoResponseHandler extends TextResponseHandler{

	private Context context;
	public ErrorInfoResponseHandler(RequestConfig requestConfig,Context context) {
		super(requestConfig);
		this.context = context;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		ErrorInfo errorInfo = null;
		try {
			errorInfo = ErrorInfo.parse(responseString);
			// Putting the literal first also sends a null code down the parent path.
			if(!"0".equals(errorInfo.getCode())){
				super.onSuccess(statusCode, headers, responseString);
			}else{
				if(errorInfo != null){
					String msg = errorInfo.getMessage();				
					if(msg != null && !msg.equals("")){
						if(msg != null && msg.contains("不能代办给自己")){
							errorInfo.setMessage("协办事项传递时，不能传递给自己。");
						}						
					}					
				}			
				DialogUtils.showErrorInfo(context, errorInfo);
			}	
		} catch (Exception ex) {
			errorInfo = new ErrorInfo();
			errorInfo.setMessage("数据解析出错");
			errorInfo.setStackTrace(ExceptionUtils.getStackTraceString(ex));
			onFailure(500, headers,JSONObject.toJSONString(errorInfo), ex);
		}
	}
}
