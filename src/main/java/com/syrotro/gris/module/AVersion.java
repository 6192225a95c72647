/*
 * Plain bean holding two version strings, android_version and server_version, each read and
 * written through its own getter and setter with no checks.
 */
package com.syrotro.gris.module;

/**
 * 项目Android客户端与服务器版本信息
 */
public class AVersion {

	private String android_version;
	private String server_version;

	public String getAndroid_version() {
		return android_version;
	}
	public void setAndroid_version(String android_version) {
		this.android_version = android_version;
	}
	public String getServer_version() {
		return server_version;
	}
	public void setServer_version(String server_version) {
		this.server_version = server_version;
	}
}
