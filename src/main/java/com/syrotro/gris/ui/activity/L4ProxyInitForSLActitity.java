/*
 * Logs a user in from a launch link. A user key is taken from the launching intent's data and
 * exchanged through AppContext for the account's user record, and that record's user name is used
 * for the 4A login. The work starts once per activity instance from onStart, after the permission
 * request resolves; without a key the activity opens a fresh LoginActivity instead. A successful
 * login stores a BillListRequest and opens MainFunctionActivity, while failures show a toast and
 * back out, which here exits the whole app.
 */
package com.syrotro.gris.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrotro.android.tools.helpers.ActivityStack;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DeviceInfoUtils;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.EmptyUtils;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.security.login.LoginIdentifyContext;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.HttpCallback;
import com.syrotro.gris.R;
import com.syrotro.gris.download.PermissionHelper;
import com.syrotro.gris.util.AppSession;
import com.syrotro.gris.module.BillListRequest;
import com.syrotro.gris.module.SLModelResponse;
import com.syrotro.gris.module.SLUserBean;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 深拉接口
 */
public class L4ProxyInitForSLActitity extends BaseActivity {
    private AppContext appContext;
    private String claimsUserName;
    private Gson gson;
    /**
     * Guards onStart so the lookup and login run only once, even though onStart fires again each
     * time the activity comes back to the foreground.
     */
    private boolean userInfoRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        //显示版本号
        String sysVersion = "V".concat("3.3.3.3");
        TextView textView = (TextView) findViewById(R.id.text_show_version);
        textView.setText(sysVersion);
        appContext = AppContext.getInstance();
        gson = new Gson();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (userInfoRequested) {
            return;
        }
        // Set before the permission request so that a later onStart returns early instead of
        // starting a second request.
        userInfoRequested = true;
        readClaimsUserName();

        PermissionHelper.requestPermissions(this, isGranted ->{
            if (isGranted){
                appContext.initLogger();
            }
            // readClaimsUserName leaves the field null when the intent has no data string, which
            // takes the LoginActivity branch.
            if (!EmptyUtils.isEmpty(claimsUserName)) {
                loadUserInfo();
            } else {
                LoginActivity.startFresh(this);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    private void loadUserInfo() {
        appContext.getSlUserName(this, claimsUserName, new HttpCallback<SLModelResponse>() {
            @Override
            public void onSuccess(final SLModelResponse slModelResponse) {
                // The response is handled on the main thread because it shows toasts and starts
                // the login, which opens a new activity.
                L4ProxyInitForSLActitity.this.runOnUiThread(() -> {
                    if (slModelResponse.getStatus().equals("success")) {
                        String body = slModelResponse.getBody().toString();
                        if (!EmptyUtils.isEmpty(body)) {
                            // The body's string form is parsed as JSON into SLUserBean; if parsing
                            // yields null, nothing further happens and no toast is shown.
                            SLUserBean userInfo = gson.fromJson(body, SLUserBean.class);
                            if (userInfo != null) {
                                String loginId = userInfo.getUsername();
                                loginWithUserName(loginId);
                            }
                        } else {
                            DialogUtils.showToast(L4ProxyInitForSLActitity.this, "用户信息为空");
                        }

                    } else {
                        DialogUtils.showToast(L4ProxyInitForSLActitity.this, "获取用户信息出错");
                    }
                });
            }
        });
    }

    /**
     * 深拉请求方式
     */
    private void loginWithUserName(String userName) {
        try {
            LoginIdentifyContext lic = new LoginIdentifyContext();
            lic.setDeviceId(DeviceInfoUtils.getDeviceId());
            lic.setUserName(userName);
            lic.setPassword("");
            Map<String, Object> careParams = new HashMap<>();
            // The user name is passed under the yhmc key, and the password stays empty.
            careParams.put("yhmc", userName);//用户名称
            LoginHandle.OnLoginListener listener = new LoginHandle.OnLoginListener() {
                @Override
                public void onLoginSuccess(LoginUser loginUser) {
                    // 登录成功
                    AppSession.startTime = 0;
                    BillListRequest billListRequest = new BillListRequest();
                    billListRequest.setUserName(loginUser.getYhmc());
                    // 将获取的数据暂存到AppContext中
                    appContext.putParam(ContextHolder.getString2(com.syrotro.gris.R.string.BILL_LIST_REQUEST), billListRequest);
                    Intent skipIntent = new Intent(L4ProxyInitForSLActitity.this, MainFunctionActivity.class);
                    startActivity(skipIntent);
                    overridePendingTransition(com.syrotro.gris.R.anim.right_to_in,
                            com.syrotro.gris.R.anim.in_to_left);
                }

                @Override
                public void onLoginError(LoginUser user) {
                    DialogUtils.showToast(L4ProxyInitForSLActitity.this,"登录失败");
                    onBackPressed();
                }
            };
            // loginFor4A reports through the listener; exceptions thrown while setting up the
            // login reach the catch below.
            appContext.loginFor4A(this, LoginHandle.getLoginHandler(lic, listener), careParams);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showToast(L4ProxyInitForSLActitity.this, "登录失败");
            onBackPressed();
        }
    }

    public void readClaimsUserName() {
        if (getIntent() != null && getIntent().getDataString() != null) {
            // String.replace removes the fixed scheme-and-query prefix wherever it occurs, leaving
            // the value after u=; a data string without that prefix is kept whole as the key.
            claimsUserName = getIntent().getDataString().replace("syrotro://com.syrotro.gris.claims?u=", "");
        }
    }

    @Override
    public void onBackPressed() {
        // Back exits the app through ActivityStack instead of closing only this screen, so every
        // failure path above that calls onBackPressed ends the app.
        ActivityStack.getInstance().exitApp((Context) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
