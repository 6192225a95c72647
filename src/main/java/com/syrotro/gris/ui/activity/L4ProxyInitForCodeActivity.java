/*
 * Brings up the L4 proxy tunnel on a worker thread and reads the proxy host from the bundled
 * server_config.json asset. It then starts a local forwarding service to that host and points the
 * app's Retrofit client at the proxy URL. Permissions are requested first, but the connect runs
 * whether or not they are granted; only logger setup waits on the grant. The worker reports back
 * through resultHandler with what 0 for success or 1 for failure. On success the activity sets the
 * is_tt_gdt preference and opens LoadingActitity; on failure it shows a toast and backs out.
 */
package com.syrotro.gris.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.JsonUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.security.vpn.l4proxy.L4ProxyVpn;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.download.JsonAssetReader;
import com.syrotro.gris.download.PermissionHelper;

import net.allato.L4Proxy.L4ProxyArd;

public class L4ProxyInitForCodeActivity extends BaseActivity {
    private final String logTag = "L4ProxyInitForCodeActivity";
    private PrefsHelper preferences;
    private final String isTtGdtKey = "is_tt_gdt";
    /**
     * Local port returned by the proxy service; it stays 0 until connectVpn reaches the service
     * start.
     */
    private int vpnPort = 0;
    private AppContext appContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        preferences = PrefsHelper.getInstance();
        // The callback runs once the permission request resolves, and startVpnConnect is called on
        // both the granted and the denied path.
        PermissionHelper.requestPermissions(this, isGranted ->{
            if (isGranted){
                AppContext.getInstance().initLogger();
            }
            startVpnConnect();
        }, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);

    }

    private void startVpnConnect() {
        appContext = getAppContext();
        // connectVpn does blocking native and asset work, so it runs off the main thread, and its
        // result reaches the UI only through resultHandler.
        Thread mLoadThread = new Thread() {
            @Override
            public void run() {
                if (connectVpn()) {
                    L4ProxyVpn.setVpnPort(vpnPort);
                    resultHandler.sendEmptyMessage(0);
                } else {
                    resultHandler.sendEmptyMessage(1);
                }
            }
        };
        mLoadThread.start();
    }

    private boolean connectVpn() {
        boolean L4PConnectRes = L4ProxyArd.getInstance().L4ProxyConnectVPN();
        if (L4PConnectRes) {
            Log.i(logTag, "vpn连接成功");
            String defaultGrisHost = "";
            // Every entry whose vpn type is l4ProxyVpn overwrites defaultGrisHost, so the last
            // matching entry wins; with no match the host stays empty and the method returns false
            // below.
            JSONArray array = JSONObject.parseArray(JsonAssetReader.readAsset(this, "server_config.json"));
            for (int i = 0; i < array.size(); i++) {
                JSONObject o = array.getJSONObject(i);
                String vpnType = JsonUtils.getString(o, "defult_server_config_vpn_type");
                if (vpnType.equals("l4ProxyVpn")) {
                    defaultGrisHost = JsonUtils.getString(o, "defult_server_config_gris_host");
                }
            }
            Log.i(logTag, defaultGrisHost);
            if (TextUtils.isEmpty(defaultGrisHost)) {
                DialogUtils.showToast(this, "请配置管控地址");
                return false;
            }
            if (defaultGrisHost.startsWith("http://")) {
                defaultGrisHost = defaultGrisHost.replace("http://", "");
            }
            String[] split = defaultGrisHost.split(":");
            vpnPort = startL4ProxyService(split[0], split.length == 2 ? split[1] : "80");
            // The port is registered with L4ProxyVpn before its proxy URL is read, so the Retrofit
            // client is built after this run's port is set.
            L4ProxyVpn.setVpnPort(vpnPort);
            Log.i(logTag, String.valueOf(vpnPort));
            getAppContext().initRetrofit(L4ProxyVpn.getL4ProxyUrl());
        } else {
            Log.i(logTag, "vpn连接失败");
            return false;
        }
        return true;
    }

    private int startL4ProxyService(String host, String port) {
        String targetUrl = host + ":" + port;
        int localPort = L4ProxyArd.getInstance().L4ProxyServiceRun(targetUrl);
        return localPort;
    }

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so messages from the worker are handled on that thread and may touch the UI.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                preferences.put(isTtGdtKey, true);
                startActivity(new Intent(L4ProxyInitForCodeActivity.this, LoadingActitity.class));
            } else {
                DialogUtils.showToast(L4ProxyInitForCodeActivity.this, "连接vpn失败");
                onBackPressed();
            }
        }
    };
}
