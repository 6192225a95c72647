/*
 * Serializable holder bundling a bill's activity id, claim number, system code and done flag with
 * its BillDetailIntent and BillDetail objects. Fields are only stored and returned, and
 * serializing an instance requires both nested objects to be serializable whenever they are set.
 */
package com.syrotro.gris.module;

import java.io.Serializable;

public class LocusViewIntentParam implements Serializable {
	private String activityId;
	private String claimNo;
	private BillDetailIntent billDetailIntent;
	private BillDetail billDetail;
	/**
	 * Defaults to false until setIsDoneBill is called.
	 */
	private boolean isDoneBill;
	private String systemCode;
	
	public BillDetailIntent getBillDetailIntent() {
		return billDetailIntent;
	}
	public void setBillDetailIntent(BillDetailIntent billDetailIntent) {
		this.billDetailIntent = billDetailIntent;
	}
	public BillDetail getBillDetail() {
		return billDetail;
	}
	public void setBillDetail(BillDetail billDetail) {
		this.billDetail = billDetail;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public String getClaimNo() {
		return claimNo;
	}
	public void setClaimNo(String claimNo) {
		this.claimNo = claimNo;
	}
	public String getSystemCode() {
		return systemCode;
	}
	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}
	public boolean isDoneBill() {
		return isDoneBill;
	}
	public void setIsDoneBill(boolean isDoneBill) {
		this.isDoneBill = isDoneBill;
	}
	
}
