package com.syrotro.android.tools.security.login;

/**
 * One entry of the device list in the server's security policy (SecuritySettingInfo.device). No
 * field of it is read by the app.
 */
public class UserDeviceSecurityInfo {
}
