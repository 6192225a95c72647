/*
 * Serializable base bean carrying sort data (sortLetters, sortTimeSign, sortTime) and a
 * systemCode. The fields are protected, so subclasses can write them directly; BillDetail.parse,
 * for instance, fills systemCode without the setter.
 */
package com.syrotro.gris.module;

import java.io.Serializable;

/**
 * 基础类
 */
public class BaseModule implements Serializable {
	private static final long serialVersionUID = -4639990823074660824L;
	protected String sortLetters; // 显示数据拼音的首字母
	protected String sortTimeSign;
	protected int sortTime;
	protected String systemCode;
	
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public String getSortTimeSign() {
		return sortTimeSign;
	}
	public void setSortTimeSign(String sortTimeSign) {
		this.sortTimeSign = sortTimeSign;
	}
	public int getSortTime() {
		return sortTime;
	}
	public void setSortTime(int sortTime) {
		this.sortTime = sortTime;
	}
	public String getSystemCode() {
		return systemCode;
	}
	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}
}
