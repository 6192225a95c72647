package com.syrotro.gris.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.syrotro.android.tools.module.NetType;
import com.syrotro.android.tools.module.ServerConfigInfo;
import com.syrotro.android.tools.security.bing.ServerConfigInfoCtl;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.LoginActivity;
import com.syrotro.gris.util.AppSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Network changes reach the watcher registered at the app's start, which picks the server bound to the new network. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void endSession() throws InterruptedException {
        TestApp.settle();
        AppSession.startTime = 0;
    }

    private static ServerConfigInfo config(String name, String netName, String netValue, boolean selected) {
        ServerConfigInfo info = new ServerConfigInfo();
        info.setName(name);
        info.setHttpUrl("http://127.0.0.1:18080/");
        info.setVpnHost("");
        info.setVpnPort("");
        info.setVpnUserName("");
        info.setVpnPassword(""); // equals() compares these
        NetType type = new NetType(netName, netValue);
        if (!info.getNetList().getNetTypes().contains(type)) info.getNetList().getNetTypes().add(type);
        info.setSelectNetType(type);
        info.setSelect(selected);
        return info;
    }

    /** Servers: one bound to China Mobile (selected), one to the office Wi-Fi, one to any Wi-Fi, one to any network. */
    private void saveServers() {
        List<ServerConfigInfo> list = new ArrayList<>();
        list.add(config("移动专网", "中国移动", "cmcc", true));
        list.add(config("办公室", "GRIS-OFFICE", "GRIS-OFFICE", false));
        list.add(config("无线", "所有wifi", "allWifi", false));
        list.add(config("公网", "未指定", "anyNet", false));
        new ServerConfigInfoCtl().save(list);
    }

    /** Connects to Wi-Fi (ssid) or to a mobile network (sim operator code) and announces the change. */
    private void connect(String ssid, String simOperator) {
        boolean wifi = ssid != null;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, wifi ? ConnectivityManager.TYPE_WIFI
                        : ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (wifi) shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The server the app uses, checked to be the stored selection. */
    private static String selectedServer() {
        String name = AppContext.getInstance().getServerConfig().getName();
        assertEquals(name, ServerConfigInfoCtl.getSelectionServerConfigInfo(AppContext.getInstance()).getName());
        return name;
    }

    @Test
    public void inForegroundAskedThenSwitchesToTheNetworksServerAndGoesBackToLogin() throws Exception {
        TestApp.startApp();
        saveServers();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, LoginActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        while (shadowOf(app).getNextStartedActivity() != null) { }

        connect("GRIS-OFFICE", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络发生改变，是否切换网络，重新初始化系统", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("办公室", selectedServer());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void inBackgroundUnboundNetworksFallBackToAnyWifiOrAnyNetServer() throws Exception {
        saveServers();
        AppSession.startTime = System.currentTimeMillis();
        long before = AppSession.startTime;
        connect("Guest", null);
        assertEquals("an unknown Wi-Fi takes the all-Wi-Fi server", "无线", selectedServer());
        assertEquals("the session is aged by 30 minutes", before - 1800000L, AppSession.startTime);

        connect(null, "46003");
        assertEquals("China Telecom, bound to none, takes the any-network server", "公网", selectedServer());

        connect(null, "46000");
        assertEquals("a server bound to any network is kept", "公网", selectedServer());
    }

    @Test
    public void aWifiNoStoredServerTakesKeepsTheSelectedServer() throws Exception {
        List<ServerConfigInfo> list = new ArrayList<>();
        list.add(config("移动专网", "中国移动", "cmcc", true));
        list.add(config("办公室", "GRIS-OFFICE", "GRIS-OFFICE", false));
        new ServerConfigInfoCtl().save(list);
        connect("Cafe", null);
        assertEquals("移动专网", ServerConfigInfoCtl.getSelectionServerConfigInfo(app).getName());
    }
}
