/*
 * Logs in with loginId, stamp and token extras handed over in the launching intent, showing only a
 * loading layout. After the permission request it records screen size, shows the version and
 * checks the extras: any missing value shows an exit dialog, otherwise the login starts after a
 * 1500 ms delay through appContext.thirdLoginWithUserName and a LoginHandle handler. lastUser is
 * captured just before that call so onLoginSuccess can stop push for a different previous user and
 * start it for the new one. onLoginError shows the message and closes the screen.
 */
package com.syrotro.gris.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.ActivityStack;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DeviceInfoUtils;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.security.login.LoginIdentifyContext;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.download.ScreenSize;
import com.syrotro.gris.download.PermissionHelper;
import com.syrotro.gris.module.BillListRequest;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.util.AppSession;
import com.syrotro.gris.util.UserSwitcher;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过第三方应用传入的凭据登录
 */
public class LoginForEmobileActivity extends BaseActivity implements LoginHandle.OnLoginListener {
    private PrefsHelper prefs;
    private AppContext appContext;
    private LoginUser lastUser;
    /**
     * Bound to the thread that creates the activity; onDestroy clears it so a pending delayed
     * login does not run after the screen is gone.
     */
    private final Handler loginHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        prefs = PrefsHelper.getInstance();
        appContext = getAppContext();
        // Leaves the sp_key_is_show_log_out preference stored as false; it defaults to true when
        // unset.
        if (prefs.getBoolean("sp_key_is_show_log_out", true)) {
            prefs.put("sp_key_is_show_log_out", Boolean.valueOf(false));
        }
        // initScreenAndVersion runs whether or not the permissions are granted; only logger setup
        // depends on the grant.
        PermissionHelper.requestPermissions(this, granted -> {
            if (granted) {
                // 初始化文件储存目录
                AppContext.getInstance().initLogger();
            }
            initScreenAndVersion();
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE
        );

    }

    private void initScreenAndVersion() {
        getGrisHelper().setApplication(getAppContext());

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size goes into static ScreenSize fields shared with other code.
        ScreenSize.screenWidth = dm.widthPixels;
        ScreenSize.screenHeight = dm.heightPixels;

        String versionNumber = "V" + "3.3.3.3";
        TextView versionTextView = (TextView) this
                .findViewById(R.id.text_show_version);
        versionTextView.setText(versionNumber);

        handleIntent();
    }

    /**
     * 处理第三方应用的调用，并获取登录参数
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            showExitDialog();
        } else {
            final String loginId = intent.getStringExtra("loginId");
            final String stamp = intent.getStringExtra("stamp");
            final String token = intent.getStringExtra("token");

            Log.d("login", "loginid：" + loginId);
            Log.d("login", "stamp：" + stamp);
            // The token value is never logged, only whether one was present.
            Log.d("login", "token：" + (TextUtils.isEmpty(token) ? "" : "***"));

            // All three extras are required; a launch without any of them is treated as not coming
            // from the other app.
            if (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(stamp) || TextUtils.isEmpty(token)) {
                // 不是第三方调用, 则给用户提示
                showExitDialog();
            } else {
                // The login starts 1500 ms after the check while the loading layout stays visible.
                loginHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 开始登录
                        loginWithToken(loginId, stamp, token);
                    }
                }, 1500);

            }
        }
    }

    /**
     * Only the positive button closes the activity; the negative handler does nothing.
     */
    private void showExitDialog() {
        DialogUtils.showViewDialog(this, null, getLayoutInflater().inflate(
                R.layout.exit_toast_layout, null), "退出", null,
                new DialogUtils.ButtonListener() {

                    @Override
                    public void onPositiveButtonClick(
                            DialogInterface dialogInterface, int which) {
                        finish();
                    }

                    @Override
                    public void onNegativeButtonClick(
                            DialogInterface dialogInterface, int which) {
                    }
                });

    }

    private void loginWithToken(String loginId, String stamp, String token) {
        Log.d("login", " enter fwlogin");
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("loginid", loginId);
        param.put("stamp", stamp);
        param.put("token", token);
        // 创建登录上下文对象
        LoginIdentifyContext context = new LoginIdentifyContext();
        context.setDeviceId(DeviceInfoUtils.getDeviceId());
        // The loginId serves as the user name; no password is set, since the stamp and token
        // travel in param.
        context.setUserName(loginId);
        // 登录前的用户，LoginHandle在回调前就保存了新用户
        lastUser = LoginHandle.getUser();
        // 开始登陆认证
        appContext.thirdLoginWithUserName(
                this,
                LoginHandle.getLoginHandler(context,
                        this), param);
    }

    @Override
    public void onLoginSuccess(LoginUser loginUser) {
        // 跳到home页面，模拟登录成功
        String lastUserCode = lastUser == null ? null : lastUser.getUserCode();
        // Missing values from a null lastUser skip the push stop below.
        String lastUserName = lastUser == null ? null : lastUser.getUserName();
        String currentUserCode = loginUser.getUserCode();
        String currentUserName = loginUser.getUserName();
        // Push for the previous user stops only if both its code and name are known and either
        // differs, e.g. previous "1001"/"a" and new "1002"/"b"; push for the new user is started
        // on every success.
        if (lastUserCode != null && lastUserName != null) {
            if (!lastUserCode.equals(currentUserCode)
                    || !lastUserName.equals(currentUserName)) {
                UserSwitcher.stopPush(this, lastUserCode, lastUserName);
            }
        }
        UserSwitcher.initPush(this, currentUserCode, currentUserName);
        AppSession.startTime = 0L;
        BillListRequest billListRequest = new BillListRequest();
        billListRequest.setUserName(loginUser.getYhmc());
        appContext.putParam(ContextHolder
                .getString2(R.string.BILL_LIST_REQUEST), billListRequest);
        startActivity(new Intent(this, MainFunctionActivity.class));
        super.overridePendingTransition(R.anim.right_to_in, R.anim.in_to_left);
    }

    @Override
    public void onLoginError(LoginUser loginUser) {
        // The failure message is logged and shown, and the activity finishes instead of retrying.
        Log.d("login", "登录失败！" + loginUser.getMessage());
        DialogUtils.showToast(this, "登录失败！" + loginUser.getMessage());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the app's activities rather than returning to the caller.
        ActivityStack.getInstance().exitApp((Context) this);
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed login Runnable if the activity ends before it fires.
        loginHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
