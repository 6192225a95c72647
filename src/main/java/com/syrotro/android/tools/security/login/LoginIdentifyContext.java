package com.syrotro.android.tools.security.login;

import com.syrotro.android.tools.security.bing.SettingInfo;

/**
 * One login attempt: who signs in, from which device, with which local settings.
 */
public class LoginIdentifyContext {
    private String deviceId;
    private String userName;
    private String password;
    private SettingInfo settingInfo;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public SettingInfo getSettingInfo() {
        return settingInfo;
    }

    public void setSettingInfo(SettingInfo settingInfo) {
        this.settingInfo = settingInfo;
    }
}
