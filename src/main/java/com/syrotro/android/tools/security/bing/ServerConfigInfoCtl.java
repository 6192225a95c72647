/*
 * Keeps the list of configured servers and the currently selected server in preferences under two
 * fixed keys. The constructor loads the list once and starts empty if none is stored. add, save
 * and setSelection change that in-memory list, write it back and update the current-server key, so
 * separate instances do not see each other's changes. getSelectionServerConfigInfo reads only the
 * current-server key and fills in the VPN type from the proxy status.
 */
package com.syrotro.android.tools.security.bing;

import android.content.Context;
import android.util.Log;

import com.syrotro.android.tools.exception.ExceptionUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.helpers.ProxyActivityUtils;
import com.syrotro.android.tools.module.ServerConfigInfo;

import java.util.ArrayList;
import java.util.List;

public class ServerConfigInfoCtl {
	public static final String TAG = ServerConfigInfoCtl.class.getSimpleName();
	public static final String CURR_SERVER_CONFIG_INFO = "com.syrotro.android.tools.security.bing.currServerConfig";
	public static final String GRIS_SERVER_CONFIG_INFO_LIST = "com.syrotro.android.tools.security.bing.serverConfigInfos";
	private PrefsHelper prefsHelper = PrefsHelper.getInstance();
	private List<ServerConfigInfo> serverConfigInfos;
	
	public ServerConfigInfoCtl() {
		serverConfigInfos = prefsHelper.getList(GRIS_SERVER_CONFIG_INFO_LIST, ServerConfigInfo.class);
		if(serverConfigInfos == null) {
			serverConfigInfos = new ArrayList<ServerConfigInfo>();
		}
	}
	
	public boolean add(final ServerConfigInfo param) {
		try {
			// A selected new entry first clears the flag on every existing one, so only the new
			// entry stays selected.
			if(param.isSelect() == true) {
				for(ServerConfigInfo serverConfigInfo : serverConfigInfos) {
					serverConfigInfo.setSelect(false);
				}
			}
			
			serverConfigInfos.add(param);
			prefsHelper.put(GRIS_SERVER_CONFIG_INFO_LIST, serverConfigInfos);
			if(param.isSelect()) {
				setSelection(param);
			}
			
			return true;
		} catch (Exception e) {
			Log.e(TAG, ExceptionUtils.getStackTraceString(e));
			return false;
		}
	}
	
	/**
	 * Replaces the held list with the caller's list and stores its first selected entry as
	 * current, or an empty string when none is selected.
	 */
	public boolean save(final List<ServerConfigInfo> params) {
		try {
			this.serverConfigInfos = params;
			prefsHelper.put(GRIS_SERVER_CONFIG_INFO_LIST, this.serverConfigInfos);
			ServerConfigInfo currServerConfigInfo = null;
			for(ServerConfigInfo serverConfigInfo : serverConfigInfos) {
				if(serverConfigInfo.isSelect()) {
					currServerConfigInfo = serverConfigInfo;
					break;
				}
			}
			setSelection(currServerConfigInfo);
			
			return true;
		} catch (Exception e) {
			Log.e(TAG, ExceptionUtils.getStackTraceString(e));
			return false;
		}
	}
	
	public List<ServerConfigInfo> get() {
		return this.serverConfigInfos;
	}

	/**
	 * An index outside the list is ignored with no write; otherwise entry i becomes the only
	 * selected one and is stored as current before the list is saved.
	 */
	public void setSelection(int i) {
		if(i < 0 || i >= serverConfigInfos.size()) {
			return;
		}
		
		for(int j = 0; j < serverConfigInfos.size(); j ++) {
			ServerConfigInfo serverConfigInfo = serverConfigInfos.get(j);
			if(j == i) {
				serverConfigInfo.setSelect(true);
				setSelection(serverConfigInfo);
			} else {
				serverConfigInfo.setSelect(false);
			}
		}
		
		prefsHelper.put(GRIS_SERVER_CONFIG_INFO_LIST, serverConfigInfos);
	}

	/**
	 * A null entry clears the current-server key by writing an empty string.
	 */
	private void setSelection(final ServerConfigInfo serverConfigInfo) {
		if(serverConfigInfo == null) {
			prefsHelper.put(CURR_SERVER_CONFIG_INFO, "");
			return;
		}
		
		prefsHelper.put(CURR_SERVER_CONFIG_INFO, serverConfigInfo);
	}
	
	/**
	 * The VPN type depends on the proxy status: 1 gives sangVpn, 2 gives l4ProxyVpn, and anything
	 * else keeps the stored value; the change is not written back to preferences.
	 */
	public static ServerConfigInfo getSelectionServerConfigInfo(final Context context) {
		ServerConfigInfo serverConfigInfo = PrefsHelper.getInstance().getObject(ServerConfigInfoCtl.CURR_SERVER_CONFIG_INFO, ServerConfigInfo.class);
		if(serverConfigInfo != null) {
			switch (ProxyActivityUtils.getProxyStatus(context)) {
			case 1:
				serverConfigInfo.setVpnType("sangVpn");
				break;
			case 2:
				serverConfigInfo.setVpnType("l4ProxyVpn");
				break;
			default:
				break;
			}
		}

		return serverConfigInfo;
	}
}
