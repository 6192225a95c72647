/*
 * A plain settings bean for one user's security options. It holds on/off switches for device
 * binding, device lock, reading and editing VPN and server details, saving the account and
 * password, and pattern lock, along with a list of per-device entries. There is no logic here, so
 * every value is exactly what a caller or a deserializer last set.
 */
package com.syrotro.android.tools.security.login;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 安全级别设置
 */
public class SecuritySettingInfo {
	//绑定设备
	private boolean bindDevice;
	//锁定设备
	private boolean deviceLock;
	//编辑vpn地址及服务器用户信息
	private boolean editVpnAndServerInfo;
	//读取VPN及服务器信息
	private boolean readVpnAndServerInfo;
	//保存账号
	private boolean saveAccount;
	//设备
	@JSONField(format = "com.syrotro.android.tools.security.login.UserDeviceSecurityInfo")
	private List<UserDeviceSecurityInfo> device;
	//手势锁定
	private boolean lockPattern;
	//保存密码
	private boolean savePassword;
	
	/**
	 * Boolean properties use the "is" getter prefix, which bean-style serializers such as fastjson
	 * map back to the plain field name, for example isBindDevice to bindDevice.
	 */
	public boolean isBindDevice() {
		return bindDevice;
	}
	public boolean isDeviceLock() {
		return deviceLock;
	}
	public void setDeviceLock(boolean deviceLock) {
		this.deviceLock = deviceLock;
	}
	public void setBindDevice(boolean bindDevice) {
		this.bindDevice = bindDevice;
	}
	public boolean isEditVpnAndServerInfo() {
		return editVpnAndServerInfo;
	}
	public void setEditVpnAndServerInfo(boolean editVpnAndServerInfo) {
		this.editVpnAndServerInfo = editVpnAndServerInfo;
	}
	public boolean isReadVpnAndServerInfo() {
		return readVpnAndServerInfo;
	}
	public void setReadVpnAndServerInfo(boolean readVpnAndServerInfo) {
		this.readVpnAndServerInfo = readVpnAndServerInfo;
	}
	public boolean isLockPattern() {
		return lockPattern;
	}
	public void setLockPattern(boolean lockPattern) {
		this.lockPattern = lockPattern;
	}
	public boolean isSaveAccount() {
		return saveAccount;
	}
	public void setSaveAccount(boolean saveAccount) {
		this.saveAccount = saveAccount;
	}
	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object. It
	 * is null until setDevice is called.
	 */
	public List<UserDeviceSecurityInfo> getDevice() {
		return device;
	}
	public void setDevice(List<UserDeviceSecurityInfo> device) {
		this.device = device;
	}
	public boolean isSavePassword() {
		return savePassword;
	}
	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}
	
}
