/*
 * Signs the user in through an OAuth login screen and then opens the main screen. onCreate fires
 * an implicit com.jit.oauth intent carrying the app id and token URL. onActivityResult parses the
 * returned JSON, and when its state is "0", loginWithToken posts state and code to the same URL.
 * The success handler parses a LoginUser, saves it, stores the user code and token id in
 * preferences, resets AppSession.startTime and opens MainFunctionActivity; a failed state or login
 * shows a toast.
 */
package com.syrotro.gris.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.http.HttpExecutor;
import com.syrotro.android.tools.http.RequestConfig;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.http.ErrorInfoResponseHandler;
import com.syrotro.gris.http.GrisResponseHandler;
import com.syrotro.gris.http.RequestHeaders;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.util.AppSession;

import java.util.HashMap;
import java.util.Map;

public class JdzyInitActivity extends BaseActivity {
	private final String TAG = "JdzyInitActivity";
	private final String appId = "YOUR_APP_ID";
	private final String accessTokenUrl = ContextHolder.getString2(R.string.jdzy_access_token_url);
	/**
	 * Must equal the literal 10 that onActivityResult checks.
	 */
	private final int requestCode = 10;

	private AppContext appContext;
	private TextView resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		resultView = (TextView) findViewById(R.id.login_result);
		appContext = getAppContext();
		startOauth();
	}

	/**
	 * 调起oauth登录
	 */
	private void startOauth() {
		Intent intent = new Intent();
		intent.setAction("com.jit.oauth");
		intent.putExtra("appID",appId);
		intent.putExtra("url",accessTokenUrl);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or empty results are ignored, so the loading screen stays shown.
		if(requestCode == 10 && resultCode == RESULT_OK && data != null){
			try {
				JSONObject result = JSONObject.parseObject(data.getStringExtra("result"));
				if(result != null){
					String state = result.getString("state");
					String code = result.getString("code");
					// State "0" means success, and code plus state go on to loginWithToken; any
					// other state shows the returned msg field.
					if(state.equals("0")){
						loginWithToken(code, state);
					}else{
						DialogUtils.showToast(this, result.getString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loginWithToken(String code, String state) {
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("state", state);
		paramsMap.put("code", code);
		paramsMap.put("display", "mobile");
		RequestHeaders headers = new RequestHeaders();
		// Starts from an empty header set, then adds only productType.
		headers.clearHeaders();
		headers.addHeader("productType", "android");
		headers.setUrl(accessTokenUrl);
		headers.setParams(paramsMap);
		headers.setTag("登录失败! 系统发生错误");
		GrisResponseHandler responseHandler = new GrisResponseHandler(this, 0, ContextHolder.getString2(R.string.logging)) {
			@Override
			public void onSuccess(RequestConfig requestConfig) {
				super.onSuccess(requestConfig);
				String data = requestConfig.getData().toString();
				try {
					LoginUser user = LoginUser.parse(data);
					// A user code of 0 is treated as failure and only its message is shown; any
					// other code counts as signed in.
					if (user.getCode() == 0)
						DialogUtils.showToast(JdzyInitActivity.this, user.getMessage());
					else {
						LoginHandle.saveUser(user);
						Map<String, Object> data1 = new HashMap<>();
						data1.put("userCode", user.getUserCode());
						data1.put("tokenId", user.getTokenId());
						// Stored under the http_header_context key as a JSON object holding
						// userCode and tokenId.
						PrefsHelper.getInstance().put(
								ContextHolder.getString2(R.string.http_header_context),
								JSONObject.toJSONString(data1));
						AppSession.startTime = 0L;
						startActivity(new Intent(JdzyInitActivity.this, MainFunctionActivity.class));
						overridePendingTransition(R.anim.right_to_in, R.anim.in_to_left);
					}
				} catch (JSONException e) {
					DialogUtils.showToast(JdzyInitActivity.this, "认证失败");
				}
			}
		};
		headers.setListener(responseHandler);
		HttpExecutor fpas = new HttpExecutor(this, headers);
		// The error handler wraps the same headers, whose listener is the success handler built
		// above.
		fpas.setResponseHandler(new ErrorInfoResponseHandler(headers, this));
		fpas.execute();
	}
}
