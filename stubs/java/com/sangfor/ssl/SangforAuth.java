// Stand-in for the Sangfor SSL VPN SDK, which no registry serves. There is no tunnel here: the
// gateway is reached directly, so init and login succeed and are reported to the delegate on the
// main thread the way the SDK reports them (init ok -> login -> auth ok with AUTH_TYPE_NONE).
package com.sangfor.ssl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SangforAuth {
    public static final int VPN_STATUS_INIT_OK = 2;
    public static final int VPN_STATUS_OK = 5;

    private static SangforAuth instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> loginParams = new HashMap<>();
    private IVpnDelegate delegate;
    private int status;
    private String error = "";

    public static synchronized SangforAuth getInstance() {
        if (instance == null) {
            instance = new SangforAuth();
        }
        return instance;
    }

    public void init(Context context, IVpnDelegate delegate, int mode) throws SFException {
        if (delegate == null) {
            throw new SFException("delegate is null");
        }
        this.delegate = delegate;
    }

    public boolean vpnInit(long ip, int port) {
        if (ip == 0 || port <= 0 || port > 65535) {
            error = "invalid vpn address";
            return false;
        }
        error = "";
        status = VPN_STATUS_INIT_OK;
        callback(IVpnDelegate.RESULT_VPN_INIT_SUCCESS, 0);
        return true;
    }

    public String vpnGeterr() {
        return error;
    }

    public void setLoginParam(String key, String value) {
        loginParams.put(key, value);
    }

    /** authType 0 cert, 1 name/password, 2 SMS code, 3 resend the SMS code. */
    public boolean vpnLogin(int authType) {
        if (status < VPN_STATUS_INIT_OK) {
            error = "vpn not initialised";
            return false;
        }
        if (authType == 3) {
            return true;
        }
        status = VPN_STATUS_OK;
        error = "";
        callback(IVpnDelegate.RESULT_VPN_AUTH_SUCCESS, IVpnDelegate.AUTH_TYPE_NONE);
        return true;
    }

    public boolean vpnLogout() {
        status = status == 0 ? 0 : VPN_STATUS_INIT_OK;
        callback(IVpnDelegate.RESULT_VPN_AUTH_LOGOUT, 0);
        return true;
    }

    public void vpnQuit() {
        status = 0;
        loginParams.clear();
    }

    public int vpnQueryStatus() {
        return status;
    }

    private void callback(final int result, final int authType) {
        final IVpnDelegate d = delegate;
        if (d == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                d.vpnCallback(result, authType);
            }
        });
    }
}
