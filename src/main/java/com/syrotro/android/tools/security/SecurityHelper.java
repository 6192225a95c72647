/*
 * Reads and writes per-user security settings and the server security configuration in preferences
 * through PrefsHelper, using keys taken from string resources. Per-user settings live in one
 * SettingInfoMap keyed by upper-cased user name. Every read loads the whole map, and every save
 * loads it, adds to it and rewrites it.
 */
package com.syrotro.android.tools.security;

import android.annotation.SuppressLint;

import com.syrotro.android.tools.R2;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.security.bing.SettingInfo;
import com.syrotro.android.tools.security.bing.SettingInfoMap;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.security.login.SecuritySettingInfo;

/**
 * 安全认证数据访问工具类
 */
public class SecurityHelper {
	
	/**
	 * 获取所有的设置
	 */
	public static SettingInfoMap getAllSeetingInfo() {
		return PrefsHelper.getInstance().getObject(ContextHolder.getString2(R2.String.setting_info), SettingInfoMap.class);
	}

	/**
	 * 获取某个用户的设置
	 */
	public static SettingInfo getSettingInfo(final String userName) {
		SettingInfoMap settingInfoMap = getAllSeetingInfo();
		if(settingInfoMap != null) {
			// The name is upper-cased before lookup, so admin and Admin find the same entry; null
			// is returned when no map has been saved yet.
			return settingInfoMap.getSettingInfo(userName.toUpperCase());
		}

		return null;
	}
	
	/**
	 * 获取当前用户的设置
	 */
	public static SettingInfo getCurrUserSettingInfo() {
		LoginUser loginUser = LoginHandle.getUser();
		if(loginUser != null) {
			// Returns null when nobody is logged in.
			return getSettingInfo(loginUser.getLoginUserName().toUpperCase());
		}

		return null;
	}

	/**
	 * 保存设置
	 */
	@SuppressLint("DefaultLocale")
	public static void saveSettingInfo(SettingInfo settingInfo) {
		PrefsHelper prefsHelper = PrefsHelper.getInstance();
		SettingInfoMap settingInfoMap = getAllSeetingInfo();
		if(settingInfoMap == null) {
			settingInfoMap = new SettingInfoMap();
		}

		LoginUser loginUser = LoginHandle.getUser();
		// The entry is keyed by the logged-in user's name when there is one, otherwise by the name
		// inside the settings, upper-cased either way; saving settings for admin while nobody is
		// logged in stores them under ADMIN.
		settingInfoMap.addSettingInfo(loginUser != null ? loginUser.getLoginUserName().toUpperCase() : settingInfo.getUserName().toUpperCase(), settingInfo);
		prefsHelper.put(ContextHolder.getString2(R2.String.setting_info), settingInfoMap);
	}

	public static SecuritySettingInfo getSecuritySettingInfo() {
		return PrefsHelper.getInstance().getObject(ContextHolder.getString2(R2.String.security_setting_info), SecuritySettingInfo.class);
	}
	
	public static void saveSecuritySettingInfo(SecuritySettingInfo securitySettingInfo) {
		PrefsHelper.getInstance().put(ContextHolder.getString2(R2.String.security_setting_info), securitySettingInfo);
	}

}
