/*
 * Holds one device binding's settings as a Serializable bean: the server address, the VPN
 * connection fields, the pattern-lock flags, a token string and a verification counter. Every
 * string starts as an empty string, so a fresh instance can be compared without null checks.
 * isSameSetting compares only the fields that decide how the server is reached, while equals
 * compares almost every field but leaves out remarkName and vpnType. Both call equals on the
 * argument's strings, so neither accepts a string field that was set to null through a setter.
 */
package com.syrotro.android.tools.security.bing;

import java.io.Serializable;

/**
 * 本地用户基本设置信息内容类
 */
public class SettingInfo implements Serializable {
    /**
     * Kept fixed so Java serialization can still read stored instances after compatible field
     * changes; changing it makes previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = -2708693885008582442L;
    private String remarkName = "";//设备备注，例如：安全锁-1，安全锁-2
    private String userName = "";//绑定的用户名
    private String httpUrl = "";//服务器地址与端口
    private boolean isUseVpn = false;//使用Vpn连接
    private String vpnHost = "";//vpn服务器地址
    private String vpnPort = "";//vpn服务器端口
    private String vpnUserName = "";//vpn池账号
    private String vpnPassword = "";//vpn密码
    private String timeToken = "";//令牌校验序列
    /**
     * 是否开启图案锁控制，若不开启将不再判断是否需要设置图案。
     */
    private boolean lockPattern = true;
    /**
     * 图案解锁轨迹
     */
    private String lockPatternLocus = "";
    /**
     * 是否启用图案解锁
     */
    private boolean siteLockPattern = false;
    /**
     * Part of equals, so two settings that differ only in this count are not equal.
     */
    private int verifyNo = 0;//校验失败序列
    private boolean saveAccount = true;//默认保存账户信息
    private boolean savePassword = false;//默认不保存密码
    /**
     * SecurityIdentify passes this as the VPN name. When it is exactly "l4ProxyVpn", the server
     * base URL comes from L4ProxyVpn instead of httpUrl; with this default, httpUrl is used.
     */
    private String vpnType = "sangVpn";//vpn服务器类型

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public boolean isUseVpn() {
        return isUseVpn;
    }

    public void setUseVpn(boolean userVpn) {
        this.isUseVpn = userVpn;
    }

    public String getVpnHost() {
        return vpnHost;
    }

    public void setVpnHost(String vpnHost) {
        this.vpnHost = vpnHost;
    }

    public String getVpnPort() {
        return vpnPort;
    }

    public void setVpnPort(String vpnPort) {
        this.vpnPort = vpnPort;
    }

    public String getVpnUserName() {
        return vpnUserName;
    }

    public void setVpnUserName(String vpnUserName) {
        this.vpnUserName = vpnUserName;
    }

    public String getVpnPassword() {
        return vpnPassword;
    }

    public void setVpnPassword(String vpnPassword) {
        this.vpnPassword = vpnPassword;
    }

    public String getTimeToken() {
        return timeToken;
    }

    public void setTimeToken(String timeToken) {
        this.timeToken = timeToken;
    }

    public boolean isLockPattern() {
        return lockPattern;
    }

    public void setLockPattern(boolean lockPattern) {
        this.lockPattern = lockPattern;
    }

    public String getLockPatternLocus() {
        return lockPatternLocus;
    }

    public void setLockPatternLocus(String lockPatternLocus) {
        this.lockPatternLocus = lockPatternLocus;
    }

    public boolean isSiteLockPattern() {
        return siteLockPattern;
    }

    public void setSiteLockPattern(boolean siteLockPattern) {
        this.siteLockPattern = siteLockPattern;
    }

    public int getVerifyNo() {
        return verifyNo;
    }

    public void setVerifyNo(int verifyNo) {
        this.verifyNo = verifyNo;
    }

    public boolean isSaveAccount() {
        return saveAccount;
    }

    public void setSaveAccount(boolean saveAccount) {
        this.saveAccount = saveAccount;
    }

    public boolean isSavePassword() {
        return savePassword;
    }

    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getVpnType() {
        return vpnType;
    }

    public void setVpnType(String vpnType) {
        this.vpnType = vpnType;
    }

    /**
     * Tells whether two settings reach the server the same way: httpUrl and the VPN flag must
     * match, and the four VPN fields are compared only when the argument uses a VPN. For example,
     * two settings with the same httpUrl and VPN off match even if their vpnHost values differ;
     * with VPN on, a different vpnPort makes them differ. A null argument gives false.
     */
    public boolean isSameSetting(SettingInfo settingInfo) {
        if (settingInfo != null) {
            return settingInfo.getHttpUrl().equals(getHttpUrl())
                    && settingInfo.isUseVpn() == isUseVpn()
                    && (!(settingInfo.isUseVpn) || (settingInfo.getVpnHost().equals(getVpnHost())
                    && settingInfo.getVpnPassword().equals(getVpnPassword())
                    && settingInfo.getVpnPort().equals(getVpnPort())
                    && settingInfo.getVpnUserName().equals(getVpnUserName())));
        } else {
            return false;
        }
    }

    /**
     * Compares the fields one by one. remarkName and vpnType are not compared, so two entries
     * stored under different remark names can still be equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof SettingInfo) {
                SettingInfo myInfo = (SettingInfo) obj;
                return myInfo.getHttpUrl().equals(getHttpUrl())
                        && myInfo.getLockPatternLocus().equals(getLockPatternLocus())
                        && myInfo.getTimeToken().equals(getTimeToken())
                        && myInfo.getUserName().equals(getUserName())
                        && myInfo.getVerifyNo() == getVerifyNo()
                        && myInfo.getVpnHost().equals(getVpnHost())
                        && myInfo.getVpnPassword().equals(getVpnPassword())
                        && myInfo.getVpnPort().equals(getVpnPort())
                        && myInfo.getVpnUserName().equals(getVpnUserName())
                        && myInfo.isUseVpn() == isUseVpn()
                        && myInfo.isLockPattern() == isLockPattern()
                        && myInfo.isSaveAccount() == isSaveAccount()
                        && myInfo.isSavePassword() == isSavePassword()
                        && myInfo.isSiteLockPattern() == isSiteLockPattern();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
