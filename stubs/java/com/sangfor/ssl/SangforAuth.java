// Stand-in for the Sangfor SSL VPN SDK, which no registry serves. There is no tunnel here: the
// gateway is reached directly. vpnInit checks that the gateway host answers; logins are sent to it
// over HTTP (sslvpn/login, sslvpn/sms, sslvpn/sms/resend, sslvpn/logout, form fields) and its answer
// ("ok", "sms" when it wants the SMS code next, "fail" with a message) is reported to the delegate on
// the main thread the way the SDK reports it (auth ok with AUTH_TYPE_NONE when done, auth ok with
// authType 2 when an SMS code is wanted, auth failed otherwise).
package com.sangfor.ssl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SangforAuth {
    public static final int VPN_STATUS_INIT_OK = 2;
    public static final int VPN_STATUS_OK = 5;
    private static final int AUTH_TYPE_SMS = 2;

    private static SangforAuth instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> loginParams = new HashMap<>();
    private IVpnDelegate delegate;
    private volatile int status;
    private volatile String error = "";
    private String gateway;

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
        final String host = ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
        gateway = "http://" + host + ":" + port;
        final int gatewayPort = port;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket probe = new Socket()) {
                    probe.connect(new InetSocketAddress(host, gatewayPort), 10000);
                    error = "";
                    status = VPN_STATUS_INIT_OK;
                    callback(IVpnDelegate.RESULT_VPN_INIT_SUCCESS, 0);
                } catch (Exception e) {
                    error = "无法连接VPN服务器 " + host + ":" + gatewayPort;
                    callback(IVpnDelegate.RESULT_VPN_INIT_FAIL, 0);
                }
            }
        }).start();
        return true;
    }

    public String vpnGeterr() {
        return error;
    }

    public void setLoginParam(String key, String value) {
        loginParams.put(key, value);
    }

    /** authType 0 cert, 1 name/password, 2 SMS code, 3 resend the SMS code. */
    public boolean vpnLogin(final int authType) {
        if (status < VPN_STATUS_INIT_OK) {
            error = "vpn not initialised";
            return false;
        }
        final String name = loginParams.get("NamePasswordAuth.name");
        if (authType == 0) {
            // No certificate store here: the certificate is taken as presented.
            status = VPN_STATUS_OK;
            callback(IVpnDelegate.RESULT_VPN_AUTH_SUCCESS, IVpnDelegate.AUTH_TYPE_NONE);
            return true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                if (authType == 1) {
                    answer = post("/sslvpn/login", "name", name, "password", loginParams.get("NamePasswordAuth.password"));
                } else if (authType == AUTH_TYPE_SMS) {
                    answer = post("/sslvpn/sms", "name", name, "code", loginParams.get("Message.Auth.Code"));
                } else {
                    post("/sslvpn/sms/resend", "name", name);
                    return;
                }
                String result = answer == null ? "fail" : answer.optString("result");
                error = answer == null ? "VPN服务器无响应" : answer.optString("message", "");
                if ("ok".equals(result)) {
                    status = VPN_STATUS_OK;
                    callback(IVpnDelegate.RESULT_VPN_AUTH_SUCCESS, IVpnDelegate.AUTH_TYPE_NONE);
                } else if ("sms".equals(result)) {
                    callback(IVpnDelegate.RESULT_VPN_AUTH_SUCCESS, AUTH_TYPE_SMS);
                } else {
                    callback(IVpnDelegate.RESULT_VPN_AUTH_FAIL, authType);
                }
            }
        }).start();
        return true;
    }

    public boolean vpnLogout() {
        final String name = loginParams.get("NamePasswordAuth.name");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (status == VPN_STATUS_OK) {
                    post("/sslvpn/logout", "name", name);
                }
                status = status == 0 ? 0 : VPN_STATUS_INIT_OK;
                callback(IVpnDelegate.RESULT_VPN_AUTH_LOGOUT, 0);
            }
        }).start();
        return true;
    }

    public void vpnQuit() {
        status = 0;
        loginParams.clear();
    }

    public int vpnQueryStatus() {
        return status;
    }

    /** Posts form fields (name, value, ...) to the gateway; its JSON answer, or null. */
    private JSONObject post(String path, String... fields) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(gateway + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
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
