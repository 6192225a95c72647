/*
 * A plain holder for the values a VPN connection needs. vpnName selects the implementation in
 * VpnHelper.initVpn and must be a key of VpnHelper.vpnNames, while the other fields are passed
 * unchanged to the chosen VPN's constructor.
 */
package com.syrotro.android.tools.security.vpn;

public class VpnParams {
	//vpn连接需要的字段
	
	private String vpnName;
	
	private String vpnUserName;
	
	private String vpnHost;
	
	/**
	 * The port is kept as text, and this class does no parsing or range check.
	 */
	private String vpnPort;
	
	private String serverUrl;
	
	private String vpnPassword;

	public String getVpnHost() {
		return vpnHost;
	}

	public void setVpnHost(String vpnHost) {
		this.vpnHost = vpnHost;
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

	/**
	 * Expected to be VpnHelper.SANG_VPN or VpnHelper.L4PROXY_VPN. Any other value fails in
	 * initVpn.
	 */
	public String getVpnName() {
		return vpnName;
	}

	public void setVpnName(String vpnName) {
		this.vpnName = vpnName;
	}

	public String getVpnPort() {
		return vpnPort;
	}

	public void setVpnPort(String vpnPort) {
		this.vpnPort = vpnPort;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
}
