/*
 * Splash screen that waits for permissions and a 1.5-second delay, then picks the next screen. The
 * choice depends on the saved login, the security settings, the session age and any pending push
 * notification. onStart requests permissions and calls navigateNext, which reads the screen size,
 * push flags and session age on the main thread. navigateNext then schedules a TimerTask on a
 * background Timer thread that makes the routing decision. onStop cancels the timer, so stopping
 * the screen before the delay ends drops the navigation until the next onStart, and the push
 * plugin's start and stop calls are paired with the activity's.
 */
package com.syrotro.gris.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import cn.jpush.android.api.JPluginPlatformInterface;

import com.syrotro.android.tools.helpers.ActivityStack;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.security.SecurityHelper;
import com.syrotro.android.tools.security.bing.SettingInfo;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.security.login.SecuritySettingInfo;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.download.PermissionHelper;
import com.syrotro.gris.download.ScreenSize;
import com.syrotro.gris.util.AppSession;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActitity extends BaseActivity {

    private JPluginPlatformInterface pushInterface;
    private PrefsHelper preferences;
    /**
     * Pending navigation task; it is replaced on each navigateNext call and cleared in onStop.
     */
    private Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        pushInterface = new JPluginPlatformInterface(this);
        preferences = PrefsHelper.getInstance();
        //显示版本号
        String sysVersion = "V".concat("3.3.3.3");
        TextView textView = (TextView) findViewById(R.id.text_show_version);
        textView.setText(sysVersion);
    }


    @Override
    protected void onStart() {
        super.onStart();
        pushInterface.onStart(this);
        PermissionHelper.requestPermissions(this, isGranted ->{
            if (isGranted){
                AppContext.getInstance().initLogger();
            }
            navigateNext();
        }, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);

    }

    private void navigateNext() {
        getGrisHelper().setApplication(getAppContext());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenSize.screenWidth = dm.widthPixels;
        ScreenSize.screenHeight = dm.heightPixels;
        preferences.getBoolean("isShowGuidePage", true);
        // 推送相关
        final boolean pushIsOpenBroadcast = preferences.getBoolean("isOpenBroadcast", false);
        boolean isTimeout=false;
        // A startTime of 0, which the login screens set, leaves isTimeout false. Example: a gap of
        // 1,800,001 ms counts as expired, while exactly 1,800,000 ms does not.
        if (AppSession.startTime > 0) {
            long newTime = new Date().getTime();
            long temp = newTime - AppSession.startTime;
            // 超过30分钟视为超时
            isTimeout = (temp > 1800000L);
        }
        final BillDetailIntent pushCurrentBillDetailIntent = preferences.getObject("curBroadcastBIll", BillDetailIntent.class);
        final boolean expired = isTimeout;

        // onStart can run again while a task is still pending, so the old timer is cancelled first
        // to avoid two navigations.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The task runs on the Timer's own thread after 1500 ms, not on the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 如果有安全设置但未超时，显示手势登陆界面，否则跳转到登陆界面。
                SettingInfo currentSettingInfo = getAppContext().getCurrentSettingInfo();
                SecuritySettingInfo securitySettingInfo = SecurityHelper.getSecuritySettingInfo();
                LoginUser loginUser = LoginHandle.getUser();
                // All three conditions must hold for the returning-user paths; otherwise the plain
                // LoginActivity is opened.
                if (!expired && securitySettingInfo != null && loginUser != null) {
                    //推送相关
                    if (pushIsOpenBroadcast && pushCurrentBillDetailIntent != null) {
                        // The saved bill is opened only if it has an activity id and its user code
                        // matches the user now logged in; otherwise the main screen is shown.
                        if (pushCurrentBillDetailIntent.getActivityId() != null && pushCurrentBillDetailIntent.getUserCode().equals(LoginHandle.getUser().getUserCode())) {
                            BillDetailActivity.startBillDetailReturningHome(LoadingActitity.this, pushCurrentBillDetailIntent);
                        } else {
                            Intent skipIntent = new Intent(LoadingActitity.this,
                                    MainFunctionActivity.class);
                            startActivity(skipIntent);
                        }
                        // The saved bill and the flag are cleared after routing, so one
                        // notification leads to one navigation.
                        preferences.put("curBroadcastBIll", null);
                        preferences.put("isOpenBroadcast", false);
                    } else if (securitySettingInfo.isLockPattern() && currentSettingInfo.isLockPattern()) {
                        Intent intent = new Intent(LoadingActitity.this, LockPatternActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.putExtra("operatePattern", 3);
                        startActivity(intent);
                    } else {
                        LoginActivity.startFresh(LoadingActitity.this);
                    }
                } else {
                    Intent intent = new Intent(LoadingActitity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }, 1500);
    }


    @Override
    protected void onStop() {
        super.onStop();
        pushInterface.onStop(this);
        // Cancelling here stops a pending task from opening a screen after this one is no longer
        // visible.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    public void onBackPressed() {
        // Back exits the app through ActivityStack rather than going to a previous screen.
        ActivityStack.getInstance().exitApp((Context) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
