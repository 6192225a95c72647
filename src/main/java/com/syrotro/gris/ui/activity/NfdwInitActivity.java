/*
 * Performs single sign-on through the mobile portal SDK, then logs the user into the app with the
 * received token. onCreate requests storage and phone-state permissions, initialises the logger
 * only if they are granted, and starts SSO in either case. A token callback stores the token in
 * preferences and calls loginWithSsoUser, which passes this activity as the login listener, so
 * onLoginSuccess or onLoginError follows. On success, push registration is moved to the new user,
 * a bill list request is placed in the app context, and MainFunctionActivity is opened. Progress
 * and errors from each step are appended to the on-screen status text.
 */
package com.syrotro.gris.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.garvabex.eim.appstore.sso.SsoListener;
import com.garvabex.eim.appstore.sso.SsoManager;
import com.garvabex.eim.appstore.sso.SsoResult;
import com.garvabex.eim.appstore.sso.UserInfo;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DeviceInfoUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.security.login.LoginIdentifyContext;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.download.PermissionHelper;
import com.syrotro.gris.module.BillListRequest;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.util.AppSession;
import com.syrotro.gris.util.UserSwitcher;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过移动应用门户单点登录获取Token并完成登录
 */
public class NfdwInitActivity extends BaseActivity implements LoginHandle.OnLoginListener {

    private TextView loginResultView;
    private AppContext appContext;
    /**
     * Holds the user who was logged in before this SSO login. onLoginSuccess compares it with the
     * new user to decide whether push must be stopped for a different account.
     */
    private LoginUser lastUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        loginResultView = (TextView) findViewById(R.id.login_result);
        appContext = getAppContext();
        PermissionHelper.requestPermissions(this, granted -> {
            if (granted) {
                AppContext.getInstance().initLogger();
            }
            startSsoLogin();
        }, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    public AppContext getAppContext() {
        return (AppContext) getApplication();
    }

    private boolean isSsoAvailable(int limit) {
        return SsoManager.requestPermission(this, limit);
    }

    public void startSsoLogin() {
        // SSO starts only when SsoManager.requestPermission returns true; otherwise nothing
        // further happens on this screen.
        if (isSsoAvailable(1)) {
            SsoManager.start(this, new SsoListener() {
                @Override
                public void onResult(SsoResult result) {
                    String errorMsg = result.getMessage();
                    // The SDK's own message is shown as is. Only when it is empty is a local text
                    // chosen from the result code: code 3, for example, yields the
                    // portal-not-installed text, while code 4 and any unlisted code share the
                    // token-renewal failure text.
                    if (TextUtils.isEmpty(errorMsg)) {
                        switch (result.getCode()) {
                            case 1:
                                errorMsg = "用户取消操作";
                                break;
                            case 2:
                                errorMsg = "登录所需参数错误";
                                break;
                            case 3:
                                errorMsg = "没有安装移动应用门户";
                                break;
                            case 4:
                                errorMsg = "续期Token失败";
                                break;
                            default:
                                errorMsg = "续期Token失败";
                                break;
                        }
                    }
                    appendLoginResult(errorMsg);
                }

                @Override
                public void onToken(String token, UserInfo userInfo) {
                    Log.d("sso", "newToken received, userInfo: " + userInfo);
                    appendLoginResult("续期Token成功");
                    PrefsHelper.getInstance().put("nfdwToken", token);
                    loginWithSsoUser(token, userInfo);
                }
            });
        }
    }

    private void loginWithSsoUser(String token, UserInfo user) {
        Log.d("sso", " enter login");
        Map<String, Object> entity = new HashMap<>();
        // The login name is the kyy_username_pre resource string prefixed to the SSO account, and
        // systemId is fixed to "AP".
        entity.put("yhmc", getResources().getString(R.string.kyy_username_pre) + user.getAccount());
        entity.put("systemId", "AP");
        entity.put("token", token);
        LoginIdentifyContext identifyContext = new LoginIdentifyContext();
        identifyContext.setDeviceId(DeviceInfoUtils.getDeviceId());
        identifyContext.setUserName(user.getName());
        appendLoginResult(user.getName() + "开始登录...");
        // 登录前的用户，LoginHandle在回调前就保存了新用户
        lastUser = LoginHandle.getUser();
        getAppContext().thirdLogin(this, LoginHandle.getLoginHandler(identifyContext, this), entity);
    }

    @Override
    public void onLoginSuccess(LoginUser loginResult) {
        appendLoginResult("登录成功");
        //判断是否是切换用户登录，并保存当前登录用户信息
        String oldUserCode = lastUser == null ? null : lastUser.getUserCode();
        String oldUserName = lastUser == null ? null : lastUser.getUserName();
        String newUserCode = loginResult.getUserCode();
        String newUserName = loginResult.getUserName();
        // Push is stopped for the old user only when a previous user with both a code and a name
        // exists and either value differs. For example, old code A1 and new code B2 stop A1's
        // push, while the same user logging in again keeps it. initPush then runs for the new user
        // in every case.
        if (oldUserCode!=null && oldUserName!=null){
            if (!oldUserCode.equals(newUserCode) || !oldUserName.equals(newUserName)){
                UserSwitcher.stopPush(this, oldUserCode, oldUserName);
            }
        }
        UserSwitcher.initPush(this, newUserCode, newUserName);
        AppSession.startTime = 0;//登录时间置0
        //预先设置好请求参数
        BillListRequest billListRequest = new BillListRequest();
        billListRequest.setUserName(loginResult.getYhmc());
        // The request is stored in the app context under the string resource BILL_LIST_REQUEST as
        // its key, carrying the new user's yhmc as the user name.
        appContext.putParam(ContextHolder.getString2(R.string.BILL_LIST_REQUEST), billListRequest);
        Intent intent = new Intent(this, MainFunctionActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_in,R.anim.in_to_left);
    }

    @Override
    public void onLoginError(LoginUser errorResult) {
        appendLoginResult("登陆失败");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starting from length > 0 makes an empty result array count as not granted, so an
        // interrupted request also shows the dialog. A single denied entry has the same effect.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            return;
        }
        new AlertDialog.Builder(this).setTitle("权限提示")
                .setMessage("没有获取移动应用门户的用户信息权限")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                }).setNegativeButton("取消", null)
                .show();
    }

    private void openAppSettings() {
        // Opens the system app-details page for this package. NEW_TASK is added so the settings
        // screen starts in its own task.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    private void appendLoginResult(String text) {
        // Each message is appended after a ";" and the text is never cleared: an empty view
        // becomes ";msg1", then ";msg1;msg2".
        loginResultView.setText(loginResultView.getText().toString() + ";" + text);
    }
}
