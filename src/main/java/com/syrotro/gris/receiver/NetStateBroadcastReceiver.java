/*
 * Reacts to connectivity-change broadcasts by checking whether the selected server configuration's
 * network rule still fits the current network and, if not, finding another stored configuration
 * whose rule fits. The chosen one is applied by switchServer, after a confirmation dialog when the
 * app is in the foreground or at once in the background. The static lastNetValue, shared by every
 * instance in the process, holds the last network value acted on, so a repeat for the same network
 * does nothing.
 */
package com.syrotro.gris.receiver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import com.syrotro.android.tools.helpers.NetworkUtil;
import com.syrotro.android.tools.module.NetType;
import com.syrotro.android.tools.module.ServerConfigInfo;
import com.syrotro.android.tools.security.bing.ServerConfigInfoCtl;
import com.syrotro.android.tools.security.vpn.IVpn;
import com.syrotro.android.tools.security.vpn.VpnHelper;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.ui.activity.LoginActivity;
import com.syrotro.gris.util.AppSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NetStateBroadcastReceiver extends BroadcastReceiver {
	private static String lastNetValue = "";
	private Logger log = Logger.getLogger(NetStateBroadcastReceiver.class);
	private final String logTag = "NetStateBroadcastReceiver";
	private ServerConfigInfoCtl serverConfigCtl = new ServerConfigInfoCtl();

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
			ServerConfigInfo serverConfigInfo = ServerConfigInfoCtl.getSelectionServerConfigInfo(context);
			NetType sncNetType = serverConfigInfo.getSelectNetType();
			int type = NetworkUtil.getNetworkType(context);

			String netValue = "";
			if (sncNetType != null) {
				// An "anyNet" rule accepts every network, so no switch is looked for.
				if (sncNetType.getNetValue().equals("anyNet")) {
					return;
				}
				// Type 1 is matched by Wi-Fi SSID, types 2 and 3 by mobile operator, and any other
				// type ends the check.
				switch (type) {
					case 1:
						String wifiName = NetworkUtil.getWifiSsid(context);
						log.debug("WIFI:" + wifiName);
						// The current server stays when the rule is "allWifi" or names the current
						// SSID; otherwise the SSID becomes the value to match.
						if (sncNetType.getNetValue().equals("allWifi") || sncNetType.getNetValue().equals(wifiName))
							return;

						netValue = NetworkUtil.getWifiSsid(context);
						break;
					case 2:
					case 3:
						log.debug("移动网络:" + NetworkUtil.getMobileOperator(context));
						netValue = "";
						// Operator codes 1, 2 and 3 map to "cmcc", "cucc" and "ctcc", and any
						// other code leaves the value empty; e.g. code 2 gives "cucc", and a
						// selected rule of "cucc" keeps the current server.
						switch(NetworkUtil.getMobileOperator(context))
						{
							case 1:
								netValue = "cmcc";
								break;
							case 2:
								netValue = "cucc";
								break;
							case 3:
								netValue = "ctcc";
								break;
						}
						if (sncNetType.getNetValue().equals(netValue))
							return;
						break;
					default:
						log.debug("网络关闭");
						return;
				}
			}

			if (!netValue.equals(lastNetValue)) {
				// Updated before the search, so even when no configuration matches, the same
				// network value is not searched again.
				lastNetValue = netValue;
				NetType allWifiType = null;
				NetType anyNetType = null;
				ServerConfigInfo curSCI = null;
				ServerConfigInfo anySCI = null;

				List<ServerConfigInfo> serverConfigs = serverConfigCtl.get();
				// 取最后一个allWifi配置和最后一个anyNet配置
				for (ServerConfigInfo sci : serverConfigs) {
					NetType nt = sci.getSelectNetType();
					if (nt != null) {
						if (nt.getNetValue().equals(netValue)) {
							log.debug("切换到:" + nt.getNetName());

							// The first configuration whose rule equals the network value wins and
							// ends the search.
							showSwitchDialog(context, sci);
							return;
						}

						if (nt.getNetValue().equals("anyNet")) {
							anySCI = sci;
							anyNetType = nt;
						}

						if (nt.getNetValue().equals("allWifi")) {
							curSCI = sci;
							allWifiType = nt;
						}
					}
				}

				// With no exact match, type 1 falls back to the allWifi configuration and every
				// other type to the anyNet one; with no such configuration nothing changes.
				if (type == 1) {
					if (allWifiType == null)
						return;
					log.debug("切换到:" + allWifiType.getNetName());

					showSwitchDialog(context, curSCI);
				} else {
					if (anyNetType == null)
						return;
					log.debug("切换到:" + anyNetType.getNetName());

					showSwitchDialog(context, anySCI);
				}
			}
		}
	}

	private void showSwitchDialog(final Context context, final ServerConfigInfo info) {
		if (isAppInForeground(context)) {
			Log.d(logTag, "前台");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("网络发生改变，是否切换网络，重新初始化系统");
			AlertDialog dialog = builder.create();
			// The system-alert window type lets the dialog show from a receiver's Context, which
			// has no activity window of its own.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switchServer(info);

					List<Integer> flags = new ArrayList<Integer>();
					flags.add(Intent.FLAG_ACTIVITY_NEW_TASK);
					flags.add(Intent.FLAG_ACTIVITY_NO_HISTORY);

					LoginActivity.start(context, flags);
					dialog.cancel();
				}
			});

			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog.show();
		} else {
			Log.d(logTag, "后台");
			switchServer(info);

			// In the background no dialog is shown, and the shared AppSession.startTime is moved
			// back by the fixed 1800000.
			AppSession.startTime -= 1800000L;
		}
	}

	/**
	 * Logs the VPN out and destroys it when the logout callback fires, then records the
	 * configuration's position in the stored list as the selection and makes it the app's server
	 * configuration; the position comes from indexOf, so it relies on the configuration's equals.
	 */
	private void switchServer(final ServerConfigInfo info) {
		VpnHelper.getInstance().logout(new IVpn.VpnLogoutListener() {
			@Override
			public void onLogout(String logCode) {
				VpnHelper.getInstance().destroyVpn();
			}
		});
		AppContext app = AppContext.getInstance();
		int position = serverConfigCtl.get().indexOf(info);
		serverConfigCtl.setSelection(position);
		app.setServerConfig(info);
	}

	/**
	 * Returns true only when the top activity of the most recent running task belongs to this
	 * app's package; an empty task list gives false.
	 */
	public boolean isAppInForeground(Context context) {
		boolean isForeground = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTask = am.getRunningTasks(1);
		if (runningTask.size() > 0 && context.getPackageName().equals(runningTask.get(0).topActivity.getPackageName())) {
			isForeground = true;
		}
		return isForeground;
	}
}
