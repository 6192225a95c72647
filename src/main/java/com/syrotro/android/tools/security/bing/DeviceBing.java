/*
 * Turns a scanned, encrypted QR payload into server settings, records that server as the selected
 * entry in the stored server list, and registers this device with it. The public bind(String)
 * parses the payload and asks before overwriting an entry with the same URL. It then either brings
 * up the VPN through VpnHelper, whose success callback calls the private bind(SettingInfo), or
 * calls that private bind directly. The private bind posts the device details and reports the
 * outcome through OnScanListenter or through dialogs whose retry buttons rebind or reopen the
 * scanner.
 */
package com.syrotro.android.tools.security.bing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.R2;
import com.syrotro.android.tools.helpers.ActivityStack;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DeviceInfoUtils;
import com.syrotro.android.tools.helpers.DesUtils;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.JsonUtils;
import com.syrotro.android.tools.http.HttpExecutor;
import com.syrotro.android.tools.http.ProgressDialogHandler;
import com.syrotro.android.tools.http.RequestConfig;
import com.syrotro.android.tools.exception.ExceptionUtils;
import com.syrotro.android.tools.module.ServerConfigInfo;
import com.syrotro.android.tools.security.vpn.IVpn;
import com.syrotro.android.tools.security.vpn.VpnHelper;
import com.syrotro.android.tools.security.vpn.VpnParams;
import com.syrotro.android.tools.security.vpn.VpnResult;
import com.syrotro.android.tools.zxing.scan.ScanResultParser;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class DeviceBing {
	private Activity mActivity;
	private OnScanListenter myScanListenter;
	private String bingServiceUrl;
	//是否重新扫描二维码，false为重新绑定，true为重新扫描二维码
	boolean reScan = false;
	/**
	 * onScanSuccess fires after the server answers code 0; onScanFailure fires only when the user
	 * closes the parse-error dialog, and it receives the partly filled settings.
	 */
	public interface OnScanListenter {
		void onScanSuccess(SettingInfo settingInfo);
		void onScanFailure(SettingInfo settingInfo);
	}
	public DeviceBing(Activity activity) {
		this.mActivity = activity;
	}
	
	/**
	 * Starts the QR scanner for the held activity; the scanned text is what bind(String) expects.
	 */
	public void openQrScan() {
		ScanResultParser scanHelper = new ScanResultParser(this.mActivity);
		scanHelper.startScan();
	}
	
	public void setOnScanListenter(OnScanListenter listener) {
		this.myScanListenter = listener;
	}
	
	/**
	 * The binding service path is read first because the private bind appends it to the server
	 * URL, so it must be set before any path reaches that method.
	 */
	public void bind(String scanResult) {
		//获取设备绑定的服务URL
		this.bingServiceUrl = ContextHolder.getString2(R2.String.bing_device_url);
		
		// parse has already shown its own error dialog when it returns null, so nothing more is
		// done here.
		SettingInfo settingInfo = parse(scanResult);
		if(settingInfo == null) {
			return;
		}

		final ServerConfigInfoCtl serverConfigInfoCtl = new ServerConfigInfoCtl();
		final List<ServerConfigInfo> serverConfigInfos = serverConfigInfoCtl.get();
		final SettingInfo finalSettingInfo = settingInfo;
		
		int findServerIndex = -1;
		for(int i = 0; i < serverConfigInfos.size(); i ++) {
			String serverUrl = serverConfigInfos.get(i).getHttpUrl();
			if(serverUrl.equals(finalSettingInfo.getHttpUrl())) {
				findServerIndex = i;
				break;
			}
		}
		
		final int textServerIndex = findServerIndex;
		if(findServerIndex != -1) {
			final ServerConfigInfo modifyServerConfigInfo = serverConfigInfos.get(findServerIndex);
			// Only the positive button changes anything; cancelling leaves the stored list
			// untouched and no binding is attempted.
			DialogUtils.showConfirmDialog(mActivity, null, "此地址已存在，是否覆盖原有信息", "覆盖", "取消", new DialogUtils.ButtonListener() {
				@Override
				public void onPositiveButtonClick(DialogInterface dialog, int which) {
					modifyServerConfigInfo.setName(finalSettingInfo.getRemarkName());
					modifyServerConfigInfo.setHttpUrl(finalSettingInfo.getHttpUrl());
					modifyServerConfigInfo.setUseVpn(finalSettingInfo.isUseVpn());
					modifyServerConfigInfo.setVpnHost(finalSettingInfo.getVpnHost());
					modifyServerConfigInfo.setVpnPort(finalSettingInfo.getVpnPort());
					modifyServerConfigInfo.setVpnUserName(finalSettingInfo.getVpnUserName());
					modifyServerConfigInfo.setVpnPassword(finalSettingInfo.getVpnPassword());
					modifyServerConfigInfo.setSelect(true);
					
					// save persists the edited list and stores its first selected entry as
					// current; setSelection by index then clears every other selected flag, so the
					// overwritten entry ends up the only selected one and is stored as current.
					serverConfigInfoCtl.save(serverConfigInfos);
					serverConfigInfoCtl.setSelection(textServerIndex);
					
					boolean nextLogin = finalSettingInfo.isUseVpn();
					// A VPN is started only when the scanned settings ask for one and VpnHelper
					// does not report status 2; binding then waits for the success callback set up
					// in initVpn. Otherwise the device is bound at once.
					if(VpnHelper.getInstance().vpnStatus() != 2 && nextLogin) {
						initVpn(finalSettingInfo);
						VpnHelper.getInstance().connect();
					} else {
						bind(finalSettingInfo);
					}
				}
				
				@Override
				public void onNegativeButtonClick(DialogInterface dialog, int which) {
				}
			});
			
		} else {
			ServerConfigInfo serverConfigInfo = new ServerConfigInfo();
			serverConfigInfo.setName(finalSettingInfo.getRemarkName());
			serverConfigInfo.setHttpUrl(finalSettingInfo.getHttpUrl());
			serverConfigInfo.setUseVpn(finalSettingInfo.isUseVpn());
			serverConfigInfo.setVpnHost(finalSettingInfo.getVpnHost());
			serverConfigInfo.setVpnPort(finalSettingInfo.getVpnPort());
			serverConfigInfo.setVpnUserName(finalSettingInfo.getVpnUserName());
			serverConfigInfo.setVpnPassword(finalSettingInfo.getVpnPassword());
			serverConfigInfo.setSelect(true);
			// add clears the other selections, appends the entry, persists the list and stores the
			// new entry as the current server.
			serverConfigInfoCtl.add(serverConfigInfo);
			
			boolean nextLogin = finalSettingInfo.isUseVpn();
			if(VpnHelper.getInstance().vpnStatus() != 2 && nextLogin) {
				initVpn(finalSettingInfo);
				VpnHelper.getInstance().connect();
			} else {
				bind(finalSettingInfo);
			}
		}
	}
	
	/**
	 * Posts the device details to the scanned server URL plus bingServiceUrl through HttpExecutor,
	 * with a progress dialog shown while it runs.
	 */
	private void bind(final SettingInfo settingInfo) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("yhdm", settingInfo.getUserName());
		params.put("deviceId", DeviceInfoUtils.getDeviceId());
		params.put("deviceName", DeviceInfoUtils.getDeviceName());
		params.put("deviceType", "Android");
		params.put("version", DeviceInfoUtils.getVersion());
		params.put("serialNumber", "");
		// The timeToken from the QR payload is passed back unchanged.
		params.put("timeToken", settingInfo.getTimeToken());
		
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setUrl(settingInfo.getHttpUrl() + bingServiceUrl);
		requestConfig.setParams(params);
		requestConfig.setListener(new ProgressDialogHandler(mActivity, 0, "设备绑定中，请稍后") {
			@Override
			public void onFailure(RequestConfig requestConfig) {
				String title = "提示";
				String message = "";
				int statusCode = requestConfig.getStatusCode();
				// With status 0 the thrown error is examined: either timeout keeps retry as a
				// rebind, while a refused host connection switches retry to a new scan.
				if(statusCode == 0) {
					Throwable error = requestConfig.getError();
					if (error instanceof SocketTimeoutException) {
						reScan = false;
						title = "设备绑定链接超时";
						message = "请检查移动设备网络是否正常，点击重试按钮重新绑定";
					} else if (error instanceof ConnectTimeoutException) {
						reScan = false;
						title = "设备绑定链接超时";
						message = "移动审批服务端响应超时，点击重试按钮重新绑定";
					} else if (error instanceof HttpHostConnectException) {
						//连接异常
						reScan = true;
						title = "移动审批服务异常";
						message = "移动审批服务被关闭";
					}
				} else if(statusCode >= 400 && statusCode < 600){
					//发生了服务端异常
					reScan = false;
					title = "服务异常";
					message = "移动审批服务端发生异常，请联系管理员";
				}
				
				// If no branch matched, the title stays 提示, the message is empty and reScan keeps
				// whatever value it had.
				DialogUtils.showConfirmDialog(mActivity, title, message, "关闭", "重试", new DialogUtils.ButtonListener() {
					@Override
					public void onPositiveButtonClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					@Override
					public void onNegativeButtonClick(DialogInterface dialog, int which) {
						// reScan is a field, so it carries over between failures of this
						// DeviceBing; true reopens the scanner, false repeats the same request
						// with the same settings.
						if(reScan) {
							openQrScan();
						} else {
							bind(settingInfo);
						}
					}
				});
			}
			
			@Override
			public void onSuccess(RequestConfig requestConfig) {
				// The handler's own success step runs before the response is read.
				super.onSuccess(requestConfig);
				String data = requestConfig.getData().toString();
				try {
					// Expects a JSON body with code and message; a body that fails to parse, or a
					// missing code that makes code.equals throw, lands in the catch and shows the
					// generic service-error dialog.
					JSONObject jsonObject = JSONObject.parseObject(data);
					
					//获取 code 和 message 的值
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					// Code 0 is the only success; any other code shows the server's message, where
					// closing restarts the app and retry reopens the scanner.
					if(code.equals("0")) {
						if(myScanListenter != null) {
							myScanListenter.onScanSuccess(settingInfo);
						}
					} else {
						//通知错误信息
						DialogUtils.showConfirmDialog(mActivity, "提示", message, "关闭", "重试", new DialogUtils.ButtonListener() {
							@Override
							public void onPositiveButtonClick(DialogInterface dialog, int which) {
								//退出重新启动
								ActivityStack.getInstance().restartApp((Context) mActivity);
							}
							@Override
							public void onNegativeButtonClick(DialogInterface dialog, int which) {
								openQrScan();
							}
						});
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), ExceptionUtils.getStackTraceString(e));
					DialogUtils.showDialog(mActivity, "服务异常", "移动审批服务端发生异常，请联系管理员", null);
				}
			}
		});
		
		HttpExecutor httpExecutor = new HttpExecutor(mActivity, requestConfig);
		httpExecutor.execute();
	}
	
	/**
	 * Decrypts the scanned text with DesUtils, parses it as JSON and fills a SettingInfo; when any
	 * step throws, a dialog is shown and null is returned.
	 */
	private SettingInfo parse(final String encodeValue) {
		final SettingInfo settingInfo = new SettingInfo();
		
		try {
			String decodeValue = DesUtils.decrypt(encodeValue, "YOUR_DES_KEY");
			JSONObject jsonObject = JSONObject.parseObject(decodeValue);
			// remarkName and userName arrive Base64-encoded and are decoded as UTF-8 text; the
			// URL, VPN fields and timeToken are used as they are.
			settingInfo.setRemarkName(new String(Base64.decodeBase64(JsonUtils.getString(jsonObject, "remarkName").getBytes("UTF-8")), "UTF-8"));
			settingInfo.setUserName(new String(Base64.decodeBase64(JsonUtils.getString(jsonObject, "userName").getBytes("UTF-8")), "UTF-8"));
			settingInfo.setHttpUrl(JsonUtils.getString(jsonObject, "httpUrl"));
			// Only the exact string YES turns VPN use on; yes or true leave it off.
			settingInfo.setUseVpn(JsonUtils.getString(jsonObject, "vpnSwitch").equals("YES"));
			settingInfo.setVpnHost(JsonUtils.getString(jsonObject, "vpnHost"));
			settingInfo.setVpnPort(JsonUtils.getString(jsonObject, "vpnPort"));
			settingInfo.setVpnUserName(JsonUtils.getString(jsonObject, "vpnUserName"));
			settingInfo.setVpnPassword(JsonUtils.getString(jsonObject, "vpnPassword"));
			settingInfo.setTimeToken(JsonUtils.getString(jsonObject, "timeToken"));
		} catch (Exception e) {
			// Closing reports the failure to the listener with the partly filled settings; retry
			// reopens the scanner.
			DialogUtils.showConfirmDialog(mActivity, "提示", "用户设置信息解析出错，请检查是否扫描正确编码的二维码", "关闭", "重试", new DialogUtils.ButtonListener() {
				@Override
				public void onPositiveButtonClick(DialogInterface dialog, int which) {
					if(myScanListenter != null) {
						myScanListenter.onScanFailure(settingInfo);
					}
					dialog.dismiss();
				}
				@Override
				public void onNegativeButtonClick(DialogInterface dialog, int which) {
					openQrScan();
				}
			});
			return null;
		}
		
		return settingInfo;
	}
	
	/**
	 * Hands the scanned VPN host, port, type and credentials to the VpnHelper singleton and
	 * registers the callback that continues the binding; the caller calls connect afterwards.
	 */
	private void initVpn(final SettingInfo settingInfo) {
		String vpnHost = settingInfo.getVpnHost();
		String vpnPort = settingInfo.getVpnPort();
		String vpnUserName = settingInfo.getVpnUserName();
		String vpnPassword = settingInfo.getVpnPassword();
		
		VpnParams vpnParams = new VpnParams();
		vpnParams.setVpnHost(vpnHost);
		vpnParams.setVpnPort(vpnPort);
		vpnParams.setVpnName(settingInfo.getVpnType()); //存VPN的类型
		vpnParams.setVpnUserName(vpnUserName);
		vpnParams.setVpnPassword(vpnPassword);
		
		VpnHelper.getInstance().initVpn(mActivity, vpnParams);
		
		VpnHelper.getInstance().setOnCallBackListener(new IVpn.VpnCallBackListener() {
			@Override
			public void onSuccess(VpnResult vpnResult) {
				// Both outcomes send a message with what set to 2 to VpnHelper; only the error
				// carries a msgInfo text, and only success goes on to bind the device.
				Message message = new Message();
				Bundle bundle = new Bundle();
				message.what = 2;
				message.setData(bundle);
				VpnHelper.getInstance().sendMessage(message);
				
				bind(settingInfo);
			}
			
			@Override
			public void onError(VpnResult vpnResult) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				message.what = 2;
				bundle.putString("msgInfo", "vpn连接失败：" + vpnResult.getMessage());
				message.setData(bundle);
				VpnHelper.getInstance().sendMessage(message);
			}
		});
	}

}
