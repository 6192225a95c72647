/*
 * A single shared helper that picks a VPN implementation by name, forwards connect, logout,
 * destroy and status calls to it, and shows connection progress on a Handler. initVpn must run
 * first, because setOnCallBackListener, connect and sendMessage use vpn and vpnHandler without
 * null checks. logout, destroyVpn and vpnStatus do cope with no VPN. connect posts a begin message
 * that shows a progress dialog. An end message, with optional text stored under MESSAGE_INFO_TIP,
 * shows that text as a toast and closes the dialog.
 */
package com.syrotro.android.tools.security.vpn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.syrotro.android.tools.security.vpn.l4proxy.L4ProxyVpn;
import com.syrotro.android.tools.security.vpn.sang.SangVpn;

import java.util.HashMap;
import java.util.Map;

public class VpnHelper {

	private static final int VPN_TYPE_SANG = 1;
	private static final int VPN_TYPE_L4PROXY = 2;
	/**
	 * Maps the names accepted in VpnParams to the internal type codes. It is filled in by the
	 * static block below.
	 */
	public static Map<String, Integer> vpnNames = new HashMap<String, Integer>();
	

	public static final String tag = "VpnHelper";
	public static final int MESSAGE_CONNECT_BEGIN = 1;
	public static final int MESSAGE_CONNECT_END = 2;

	public static final String MESSAGE_INFO_TIP = "msgInfo";

	public static final String SANG_VPN = "sangVpn";
	public static final String L4PROXY_VPN = "l4ProxyVpn";

	static {
		vpnNames.put(SANG_VPN, VPN_TYPE_SANG);
		vpnNames.put(L4PROXY_VPN, VPN_TYPE_L4PROXY);
	}

	private IVpn vpn = null;

	private Context context;

	private static VpnHelper vpnHelper;
	private Handler vpnHandler;

	private VpnHelper() {

	}

	/**
	 * The instance is created lazily on the first call and shared from then on.
	 */
	public static VpnHelper getInstance() {
		if (vpnHelper == null)
			vpnHelper = new VpnHelper();
		return vpnHelper;
	}

	// 打开VPN
	public void initVpn(Context context, VpnParams vpnParam) {
		Log.d(tag, "正在连接VPN：" + vpnParam.getVpnName());
		// An unknown name makes get return null, and unboxing it in the switch throws
		// NullPointerException.
		switch (vpnNames.get(vpnParam.getVpnName())) {
		case VPN_TYPE_SANG:
			vpn = new SangVpn(context, vpnParam);
			break;
		case VPN_TYPE_L4PROXY:
			vpn = new L4ProxyVpn(context, vpnParam);
			break;
		}
		// The context and the handler are replaced on every initVpn call. The no-argument Handler
		// binds to the calling thread's Looper, so this should run on a thread that has one,
		// typically the main thread.
		this.context = context;
		createHander();
	}

	public void setOnCallBackListener(IVpn.VpnCallBackListener callBackListener) {
		vpn.setOnCallBackListener(callBackListener);
	}

	public void connect() {
		Message msg = new Message();
		msg.what = MESSAGE_CONNECT_BEGIN;
		// Queued before vpn.connect starts, so the progress dialog is requested first.
		sendMessage(msg);
		vpn.connect();
	}

	/**
	 * Lets a caller post MESSAGE_CONNECT_END with an info text in its data Bundle to close the
	 * dialog.
	 */
	public void sendMessage(Message msg) {
		vpnHandler.sendMessage(msg);
	}

	public void logout(IVpn.VpnLogoutListener logoutListener) {
		if (vpn != null) {
			vpn.logout(logoutListener);
		} else if (logoutListener != null) {
			// No VPN was started, so there is nothing to log out of.
			logoutListener.onLogout(null);
		}
	}

	public void destroyVpn() {
		if (vpn != null) {
			vpn.destroyVpn();
		}
	}

	// 提示
	private void showTip(String title) {
		Toast.makeText(context, title, Toast.LENGTH_LONG).show();
	}

	private void createHander() {
		vpnHandler = new Handler() {
			// Created once per handler, so the begin and end messages act on the same dialog.
			ProgressDialog dialog = new ProgressDialog(context);

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_CONNECT_BEGIN:
					dialog.setTitle("VPN");
					dialog.setMessage("系统正在连接VPN服务器,请稍后.....");
					dialog.setIndeterminate(true);
					dialog.setCancelable(false);
					dialog.show();
					break;
				case MESSAGE_CONNECT_END:
					String msgInfo = msg.getData().getString(MESSAGE_INFO_TIP);
					// Blank or whitespace-only text skips the toast, but the dialog is still
					// cancelled.
					if (msgInfo != null && !msgInfo.trim().equals("")) {
						showTip(msgInfo);
					}
					dialog.cancel();
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		};
	}

	
	/**
	 * vpn的状态
	 * 
	 * */
	public int vpnStatus() {
		// 0 equals IVpn.VPN_STATUS_UNSTART when no VPN has been initialised.
		return vpn==null?0:vpn.vpnStatus();
	}
	
}
