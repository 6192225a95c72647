// Stand-in for the Sangfor SSL VPN SDK, which no registry serves: the callback interface the app
// implements. Result codes as the app reads them: -2 init failed, -1 auth failed, 1 init ok,
// 2 auth ok, 3 logged out.
package com.sangfor.ssl;

public interface IVpnDelegate {
    int RESULT_VPN_INIT_FAIL = -2;
    int RESULT_VPN_AUTH_FAIL = -1;
    int RESULT_VPN_INIT_SUCCESS = 1;
    int RESULT_VPN_AUTH_SUCCESS = 2;
    int RESULT_VPN_AUTH_LOGOUT = 3;
    int AUTH_TYPE_NONE = 17;

    void vpnCallback(int vpnResult, int authType);

    void vpnRndCodeCallback(byte[] rndCode);

    void reloginCallback(int reloginResult, int authType);
}
