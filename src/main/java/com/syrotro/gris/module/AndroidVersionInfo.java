package com.syrotro.gris.module;

/**
 * One entry of the version file's android-info-list: a client version and its release notes.
 */
public class AndroidVersionInfo {

	private String versionNo;
	private String versionInfo;

	public String getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}
}
