/*
 * Brings up the L4Proxy VPN, reads single sign-on account data from it and logs in with that
 * account before opening the main screen. onCreate runs connectVpn and getSingleSignOnInfo on a
 * worker thread. connectVpn finds the l4ProxyVpn host in the server_config.json asset, starts the
 * local proxy service and keeps its port in vpnPort. The parsed sign-on JSON goes to the handler,
 * which takes content.username and calls loginWithAccount. A successful login stores a
 * BillListRequest in AppContext and opens MainFunctionActivity; failures show a toast and go back.
 */
package com.syrotro.gris.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DesUtils;
import com.syrotro.android.tools.helpers.DeviceInfoUtils;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.JsonUtils;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.security.login.LoginIdentifyContext;
import com.syrotro.android.tools.security.vpn.l4proxy.L4ProxyVpn;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.Constants;
import com.syrotro.gris.R;
import com.syrotro.gris.download.JsonAssetReader;
import com.syrotro.gris.module.BillListRequest;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.util.AppSession;
import com.syrotro.gris.util.BillCache;

import java.util.HashMap;
import java.util.Map;

import net.allato.L4Proxy.L4ProxyArd;

/**
 * L4Proxy
 */
public class L4ProxyInitActivity extends BaseActivity{
	private final String TAG = "L4ProxyInitActivity";

	private AppContext appContext;

	/**
	 * Value returned by L4ProxyServiceRun; written on the worker thread and handed to L4ProxyVpn
	 * only after sign-on data is found.
	 */
	private int vpnPort = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		appContext = getAppContext();
		new Thread() {
			@Override
			public void run() {
				boolean connectResult = connectVpn();
				if(connectResult){
					String singleSignOnInfo = getSingleSignOnInfo("IDAM_GWXT","SUBACCOUNT_PASSWORD_TYPE");
					if(TextUtils.isEmpty(singleSignOnInfo)){
						// An empty JSONObject has no content field, so the handler takes its
						// sign-on failure branch and goes back.
						handler.sendMessage(handler.obtainMessage(0, new JSONObject()));
					}else{
						L4ProxyVpn.setVpnPort(vpnPort);
						JSONObject accountInfo = JSONObject.parseObject(singleSignOnInfo);
						Message msg = new Message();
						msg.obj = accountInfo;
						handler.sendMessage(msg);
					}
				}else{
					DialogUtils.showToast(L4ProxyInitActivity.this, "连接vpn失败");
					// onBackPressed has to run on the UI thread, so it is posted with
					// runOnUiThread from this worker thread.
					runOnUiThread(() -> onBackPressed());
				}
			}
		}.start();
	}
	private boolean connectVpn() {
		boolean connected = L4ProxyArd.getInstance().L4ProxyConnectVPN();

		if (connected) {
			Log.i(TAG, "vpn连接成功");

			String ip = "";
			// Every entry is scanned, and the last one whose vpn type is l4ProxyVpn supplies the
			// host.
			JSONArray serverConfigs = JSONObject.parseArray(JsonAssetReader.readAsset(this,
					"server_config.json"));
			for (int i = 0; i < serverConfigs.size(); i++){
				JSONObject serverConfig = serverConfigs.getJSONObject(i);
				if(JsonUtils.getString(serverConfig, "defult_server_config_vpn_type").equals("l4ProxyVpn")) {
					ip = JsonUtils.getString(serverConfig, "defult_server_config_gris_host");
				}
			}
			if(TextUtils.isEmpty(ip)){
				DialogUtils.showToast(this, "请配置管控地址");
				return false;
			}
			if(ip.startsWith("http://")){
				ip = ip.replace("http://", "");
			}
			String[] splitIpAndPort = ip.split(":");
			String port = "80";
			// Only a split into exactly two parts sets the port; with more colons the port stays
			// 80 and only the first part is used as the host.
			if(splitIpAndPort.length==2){
				port = splitIpAndPort[1];
			}
			int result = startL4Proxy(splitIpAndPort[0], port);
			// The service's return value is kept as the local proxy port.
			vpnPort = result;
			Log.d(TAG, "vpn端口"+result);
		} else {
			Log.i(TAG, "vpn连接失败");
		}
		// Returns the SDK connect result, except that a missing host makes it return false.
		return connected;
	}
	private String getSingleSignOnInfo(String sysid, String retType) {
		String result = L4ProxyArd.getInstance().getSSoInfo(sysid, retType);

		// A null result fails TextUtils.isEmpty in onCreate and so takes the empty-sign-on path.
		if (result == null) {
			Log.i(TAG, "获取单点登录信息失败");
		} else
			Log.i(TAG, "获取单点登录信息成功");
		return result;
	}
	private int startL4Proxy(String ip, String port) {
		int startVpn = L4ProxyArd.getInstance().L4ProxyServiceRun(ip + ":" + port);
		return startVpn;
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			JSONObject accountInfo = (JSONObject)msg.obj;
			if(accountInfo!=null){
				JSONObject accountMap = accountInfo.getJSONObject("content");
				if(accountMap!=null){
					String username = JsonUtils.getString(accountMap, "username");
					loginWithAccount(username, "admin");
				}else{
					DialogUtils.showToast(L4ProxyInitActivity.this, "获取单点登录信息失败");
					onBackPressed();
				}
			}
		}
	};

	private void loginWithAccount(String userName, String password) {
		try {
			LoginIdentifyContext loginIdentifyContext = new LoginIdentifyContext();
			loginIdentifyContext.setDeviceId(DeviceInfoUtils.getDeviceId());
			loginIdentifyContext.setUserName(userName);
			loginIdentifyContext.setPassword(password);
			BillCache.enabled = true;
			Map<String, Object> logintUseActionParams = new HashMap<String, Object>();
			logintUseActionParams.put("userName", loginIdentifyContext.getUserName());
			// An empty password is sent as is; any other password is DES-encrypted with
			// Constants.DES_KEY before sending.
			if(password.equals("")){
				logintUseActionParams.put("password", password);
			}else{
				logintUseActionParams.put("password",
						DesUtils.encrypt(loginIdentifyContext.getPassword(), Constants.DES_KEY));
			}
			logintUseActionParams.put("deviceId", loginIdentifyContext.getDeviceId());
			appContext.login(this,
					LoginHandle.getLoginHandler(loginIdentifyContext, new LoginHandle.OnLoginListener() {
						@Override
						public void onLoginSuccess(LoginUser loginUser) {
							AppSession.startTime = 0L;
							BillListRequest billListRequest = new BillListRequest();
							billListRequest.setUserName(loginUser.getYhmc());
							// Saved under the BILL_LIST_REQUEST key, with the user name set from
							// the logged-in user.
							appContext.putParam(ContextHolder.getString2(R.string.BILL_LIST_REQUEST), billListRequest);
							startActivity(new Intent(L4ProxyInitActivity.this, MainFunctionActivity.class));
							overridePendingTransition(R.anim.right_to_in, R.anim.in_to_left);
						}

						@Override
						public void onLoginError(LoginUser loginUser) {
							DialogUtils.showToast(L4ProxyInitActivity.this, "登录失败");
							onBackPressed();
						}
					}), logintUseActionParams);
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtils.showToast(L4ProxyInitActivity.this, "登录失败");
			onBackPressed();
		}
	}
}
