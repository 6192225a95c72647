/*
 * Stores one server profile: name, HTTP URL, optional VPN settings and a list of network types, of
 * which at most one is marked selected by setSelectNetType. Each new instance gets its own default
 * NetList, and the selection helpers walk its netTypes list directly.
 */
package com.syrotro.android.tools.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerConfigInfo implements Serializable {
	private static final long serialVersionUID = 1606036965272298108L;
	
	private String name;
	private boolean isSelect;
	private String httpUrl;
	private boolean isUseVpn;
	private String vpnHost;
	private String vpnPort;
	private String vpnUserName;
	private String vpnPassword;
	private String vpnType;
	private NetList netList;
	
	public ServerConfigInfo() {
		netList = new NetList();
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
	public void setUseVpn(boolean isUseVpn) {
		this.isUseVpn = isUseVpn;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public NetList getNetList() {
		return netList;
	}

	public void setNetList(NetList netList) {
		this.netList = netList;
	}

	public String getVpnType() {
		return vpnType;
	}

	public void setVpnType(String vpnType) {
		this.vpnType = vpnType;
	}

	/**
	 * Returns the first entry marked selected, or null when none is, as in a fresh NetList.
	 */
	public NetType getSelectNetType() {
		for(NetType netType : netList.netTypes){
			if(netType.isSelect()){
				return netType;
			}
		}
		return null;
	}
	
	/**
	 * Every entry equal to the argument is selected and all others are cleared. A null argument
	 * matches nothing, so it clears the whole selection.
	 */
	public void setSelectNetType(NetType netType) {
		for(NetType _netType : netList.netTypes){
			if(_netType.equals(netType)){
				_netType.setSelect(true);
			}else{
				_netType.setSelect(false);
			}
		}
	}

	/**
	 * Compares name, URL, the VPN flag, host, password, port and user name. vpnType, isSelect and
	 * the network list do not affect equality.
	 */
	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof ServerConfigInfo)){
			return false;
		}else{
			ServerConfigInfo configInfo = (ServerConfigInfo)o;
			return this.getName().equals(configInfo.getName()) 
					&& this.getHttpUrl().equals(configInfo.getHttpUrl()) 
					&& this.isUseVpn() == configInfo.isUseVpn()
					&& this.getVpnHost().equals(configInfo.getVpnHost()) 
					&& this.getVpnPassword().equals(configInfo.getVpnPassword()) 
					&& this.getVpnPort().equals(configInfo.getVpnPort()) 
					&& this.getVpnUserName().equals(configInfo.getVpnUserName());
		}
	}
	
	/**
	 * Default network choices grouped under three tags. Each tag string also appears as an entry
	 * whose name and value equal the tag, placed before the entries that follow it, giving 3 tags
	 * and 9 entries. Only the last entry is built with isChooseType false.
	 */
	public static class NetList implements Serializable{

		private static final long serialVersionUID = 7222999060987339862L;
		private List<String> tags;
		private List<NetType> netTypes;
		
		public NetList(){
			tags = new ArrayList<String>();
			netTypes = new ArrayList<NetType>();
			tags.add(" ");
			netTypes.add(new NetType(" ", " "));
			netTypes.add(new NetType("未指定", "anyNet"));
			tags.add("运营商");
			netTypes.add(new NetType("运营商", "运营商"));
			netTypes.add(new NetType("中国移动", "cmcc"));
			netTypes.add(new NetType("中国联通", "cucc"));
			netTypes.add(new NetType("中国电信", "ctcc"));
			tags.add("wifi");
			netTypes.add(new NetType("wifi", "wifi"));
			netTypes.add(new NetType("所有wifi", "allWifi"));
			netTypes.add(new NetType("指定wifi", "未指定", false));
		}
		
		public List<String> getTags() {
			return tags;
		}
		public void setTags(List<String> tags) {
			this.tags = tags;
		}
		public List<NetType> getNetTypes() {
			return netTypes;
		}
		public void setNetTypes(List<NetType> netTypes) {
			this.netTypes = netTypes;
		}
	}
}
