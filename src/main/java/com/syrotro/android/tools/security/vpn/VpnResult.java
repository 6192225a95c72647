package com.syrotro.android.tools.security.vpn;

/**
 * Outcome of a VPN step: which VPN reports it and the text to show.
 */
public class VpnResult {
    private String vpnName;
    private String message;

    public VpnResult(String vpnName) {
        this.vpnName = vpnName;
    }

    public String getVpnName() {
        return vpnName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
