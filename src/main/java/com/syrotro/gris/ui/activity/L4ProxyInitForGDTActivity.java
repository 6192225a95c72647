/*
 * Connects the L4 proxy tunnel and starts a local forwarding service to the proxy host named in
 * server_config.json. It then asks the proxy library for a string and logs the user in as a
 * third-party user with that string as the user name. Everything from connecting to fetching the
 * name runs on a worker thread, which hands the name to loginHandler on the main thread; a null or
 * empty name leads to a failure toast. A successful login stores a BillListRequest in AppContext
 * and opens MainFunctionActivity, and any failure shows a toast and backs out. appContext is set
 * before the worker starts because connectVpn and the login both read it.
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
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DeviceInfoUtils;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.JsonUtils;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.module.ServerConfigInfo;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.security.login.LoginIdentifyContext;
import com.syrotro.android.tools.security.vpn.l4proxy.L4ProxyVpn;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.download.JsonAssetReader;
import com.syrotro.gris.download.PermissionHelper;
import com.syrotro.gris.util.AppSession;
import com.syrotro.gris.module.BillListRequest;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import java.util.HashMap;
import java.util.Map;

import net.allato.L4Proxy.L4ProxyArd;

public class L4ProxyInitForGDTActivity extends BaseActivity {
    private AppContext appContext;
    private final String logTag = "L4ProxyInitForGDT..";
    /**
     * Port of the local forwarding service; it is registered with L4ProxyVpn only after a
     * non-empty name has been fetched.
     */
    private int vpnPort = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);

        // The connect starts regardless of the permission result; only logger setup depends on the
        // grant.
        PermissionHelper.requestPermissions(this, isGranted -> {
            if (isGranted) {
                AppContext.getInstance().initLogger();
            }
            startVpnConnect();
        }, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    private void startVpnConnect() {
         appContext = getAppContext();
        Thread mLoadThread = new Thread() {
            @Override
            public void run() {
                if (connectVpn()) {
                    // Despite the variable name, the value is used as a user name: loginHandler
                    // passes it to loginWithUserName.
                    String accessToken = fetchSsoTitle();
                    if (TextUtils.isEmpty(accessToken)) {
                        // An empty message carries a null obj, which loginHandler treats as the
                        // failure case.
                        loginHandler.sendEmptyMessage(0);
                    } else {
                        L4ProxyVpn.setVpnPort(vpnPort);
                        Message msg = new Message();
                        msg.obj = accessToken;
                        loginHandler.sendMessage(msg);
                    }

                } else {
                    DialogUtils.showToast(L4ProxyInitForGDTActivity.this, "连接vpn失败");
                    // onBackPressed is posted with runOnUiThread because this code runs on the
                    // worker thread.
                    runOnUiThread(() -> onBackPressed());
                }
            }
        };
        mLoadThread.start();
    }


    private boolean connectVpn() {
        Log.i(logTag, "开始连接vpn...");
        boolean L4PConnectRes = L4ProxyArd.getInstance().L4ProxyConnectVPN();
        if (L4PConnectRes) {
            Log.i(logTag, "vpn连接成功");
            String defaultGrisHost = "";
            // The last l4ProxyVpn entry in the array supplies the host, since each match
            // overwrites the earlier one.
            JSONArray array = JSONObject.parseArray(JsonAssetReader.readAsset(this, "server_config.json"));
            for (int i = 0; i < array.size(); i++) {
                JSONObject o = array.getJSONObject(i);
                String vpnType = JsonUtils.getString(o, "defult_server_config_vpn_type");
                // The null checks skip the server config update when no app context or config
                // exists yet, while the host lookup below still runs.
                if ("l4ProxyVpn".equals(vpnType)&&appContext!=null&&appContext.getServerConfig()!=null){
                    ServerConfigInfo serverConfig = appContext.getServerConfig();
                    serverConfig.setVpnType(vpnType);
                    appContext.setServerConfig(serverConfig);
                }
                if (vpnType.equals("l4ProxyVpn")) {
                    defaultGrisHost = JsonUtils.getString(o, "defult_server_config_gris_host");
                }
            }
            if (TextUtils.isEmpty(defaultGrisHost)) {
                DialogUtils.showToast(this, "请配置管控地址");
                return false;
            }
            if (defaultGrisHost.startsWith("http://")) {
                defaultGrisHost = defaultGrisHost.replace("http://", "");
            }
            String[] split = defaultGrisHost.split(":");
            vpnPort = startL4ProxyService(split[0], split.length == 2 ? split[1] : "80");
            Log.d(logTag, "vpn端口" + vpnPort);
        } else {
            Log.i(logTag, "vpn连接失败");
            return false;
        }
        return true;
    }

    private String fetchSsoTitle() {
        // A null result means the library returned no single sign-on info; the caller treats null
        // and empty the same way.
        String result = L4ProxyArd.getInstance().getTitle();
        if (result == null) {
            Log.i(logTag, "获取单点登录信息失败");
        } else {
            Log.i(logTag, "获取单点登录信息成功，result=" + result);
        }
        return result;
    }

    /**
     * Created during construction on the main thread, so it is bound to that thread's looper and
     * can show toasts and start the login.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String userName = (String) msg.obj;
            if (!TextUtils.isEmpty(userName)) {
                loginWithUserName(userName);
            } else {
                DialogUtils.showToast(L4ProxyInitForGDTActivity.this, "获取单点登录信息失败");
                onBackPressed();
            }
        }
    };

    private int startL4ProxyService(String host, String port) {
        String targetUrl = host + ":" + port;
        int localPort = L4ProxyArd.getInstance().L4ProxyServiceRun(targetUrl);
        return localPort;
    }

    private void loginWithUserName(final String userName) {
        try {
            LoginIdentifyContext lic = new LoginIdentifyContext();
            lic.setDeviceId(DeviceInfoUtils.getDeviceId());
            lic.setUserName(userName);
            // The password is left empty, and the name is also sent in careParams under
            // thirdUserName.
            lic.setPassword("");
            Map<String, Object> careParams = new HashMap<>();
            careParams.put("thirdUserName", userName);//用户名称
            LoginHandle.OnLoginListener listener = new LoginHandle.OnLoginListener() {
                @Override
                public void onLoginSuccess(LoginUser loginUser) {
                    // 登录成功
                    AppSession.startTime = 0;
                    // The request takes the name the server returned in LoginUser, not the name
                    // passed in; the zero AppSession.startTime set just above keeps
                    // LoadingActitity from treating the session as timed out.
                    BillListRequest billListRequest = new BillListRequest();
                    billListRequest.setUserName(loginUser.getYhmc());
                    // 将获取的数据暂存到AppContext中
                    appContext.putParam(ContextHolder.getString2(com.syrotro.gris.R.string.BILL_LIST_REQUEST), billListRequest);
                    Intent skipIntent = new Intent(L4ProxyInitForGDTActivity.this, MainFunctionActivity.class);
                    startActivity(skipIntent);
                    overridePendingTransition(com.syrotro.gris.R.anim.right_to_in,
                            com.syrotro.gris.R.anim.in_to_left);
                }

                @Override
                public void onLoginError(LoginUser user) {
                    DialogUtils.showToast(L4ProxyInitForGDTActivity.this,"登录失败");
                    onBackPressed();
                }
            };
            // thirdLogin reports through the listener; any exception thrown while building the
            // login context lands in the catch below and gets the same toast and back-out as
            // onLoginError.
            appContext.thirdLogin(this, LoginHandle.getLoginHandler(lic, listener), careParams);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showToast(L4ProxyInitForGDTActivity.this,"登录失败");
            onBackPressed();
        }
    }

}
