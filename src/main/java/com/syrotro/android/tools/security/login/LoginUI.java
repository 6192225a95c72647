/*
 * Abstract login Activity whose subclasses supply the request and the success step. It registers
 * itself with ActivityStack on create and removes itself on destroy. As the login listener, it
 * forwards success to loginSuccess and turns error code -5 into an offer to bind the device.
 * Binding runs a QR scan through DeviceBing; the result returns in onActivityResult and goes to
 * DeviceBing.bind, and a successful bind saves the settings and calls bingDeviceed.
 */
package com.syrotro.android.tools.security.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syrotro.android.tools.helpers.ActivityStack;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.security.SecurityHelper;
import com.syrotro.android.tools.security.bing.DeviceBing;
import com.syrotro.android.tools.security.bing.SettingInfo;
import com.syrotro.android.tools.security.pattern.LockPatternUI;
import com.syrotro.android.tools.zxing.scan.ScanResult;
import com.syrotro.android.tools.zxing.scan.ScanResultParser;

public abstract class LoginUI extends Activity implements LoginHandle.OnLoginListener {
    private LoginIdentifyContext loginIdentifyContext;
    private SettingInfo settingInfo;
    private DeviceBing deviceBing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
    }

    /**
     * Stores the context and its settings in fields before the subclass starts the request.
     */
    final protected void login(LoginIdentifyContext loginIdentifyContext) {
        this.loginIdentifyContext = loginIdentifyContext;
        this.settingInfo = loginIdentifyContext.getSettingInfo();
        loginHander(loginIdentifyContext);
    }

    final protected void bingDevice() {
        deviceBing = new DeviceBing(this);
        deviceBing.setOnScanListenter(new DeviceBing.OnScanListenter() {
            @Override
            public void onScanSuccess(SettingInfo settingInfo) {
                SecuritySettingInfo securitySettingInfo = SecurityHelper.getSecuritySettingInfo();
                // Pattern lock is switched on for the new binding when no server security settings
                // are saved yet or the saved ones enable it.
                if (securitySettingInfo == null || securitySettingInfo.isLockPattern()) {
                    settingInfo.setSiteLockPattern(true);
                }
                SecurityHelper.saveSettingInfo(settingInfo);
                DialogUtils.showToast(LoginUI.this, "设备绑定成功");
                bingDeviceed(settingInfo);
            }

            @Override
            public void onScanFailure(SettingInfo settingInfo) {

            }
        });
        deviceBing.openQrScan();
    }


    /**
     * Does nothing by default; subclasses override it to react to a finished binding.
     */
    public void bingDeviceed(SettingInfo settingInfo) {

    }

    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().exitApp(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().pop(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // deviceBing is set only by bingDevice, so a scan result that arrives before any
        // bingDevice call throws here. Null scan content is passed on as an empty string.
        ScanResult scanResult = ScanResultParser.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            String result = scanResult.getContents();
            if (result == null) {
                result = "";
            }
            deviceBing.bind(result);
        }
    }

    @Override
    public void onLoginSuccess(LoginUser loginUser) {
        loginSuccess(loginUser);
        // The pattern verification count is reset only when no password change is flagged: an
        // empty value or "0" resets it, while "1" leaves it as it is.
        if (TextUtils.isEmpty(loginUser.getIsneedchgpwd()) || loginUser.getIsneedchgpwd().equalsIgnoreCase("0")) {
            LockPatternUI.restVerifyNo();
        }
    }

    @Override
    public void onLoginError(LoginUser loginUser) {
        // Only code -5 is handled; other error codes give no feedback here.
        if (loginUser.getCode() == -5) {
            DialogUtils.showConfirmDialog(this, "提示", "该设备没有绑定此用户，请绑定后重新登录", "立刻绑定", "关闭", new DialogUtils.ButtonListener() {
                @Override
                public void onPositiveButtonClick(DialogInterface dialog, int which) {
                    bingDevice();
                }

                @Override
                public void onNegativeButtonClick(DialogInterface dialog, int which) {
                }
            });
        }
    }

    protected abstract void loginHander(LoginIdentifyContext loginIdentifyContext);

    protected abstract void loginSuccess(LoginUser loginUser);
}
