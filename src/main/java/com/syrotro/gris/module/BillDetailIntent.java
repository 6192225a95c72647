/*
 * Carries the identifiers a list screen hands to a bill detail screen: workflow ids for the
 * process, activity and work item, plus bill type, system code, next checker, flow and post ids,
 * an action type, several boolean flags and the user code. It is a plain mutable bean, and each
 * field is read back exactly as its setter stored it. The one exception is userCode, which the
 * constructor fills from the current login. Every field is a String, boolean or int, so the whole
 * object can be serialized as it stands.
 */
package com.syrotro.gris.module;

import com.syrotro.android.tools.security.login.LoginHandle;

import java.io.Serializable;

/**
 * 从列表到详情需要的参数
 *
 */
public class BillDetailIntent implements Serializable {
	/**
	 * 是不是从待办进去
	 */
	private boolean isDoneBill;
	/**
	 * 是否需要刷新
	 */
	private boolean refreshNow;
	
	// 流程/活动相关id
	private String activityId;
	private String claimNo;
	private String processInstId;
	private String activityInstId;
	private String processDefId;
	private String workItemId;
	private String currentActivDefId;
	/**
	 * Set to false explicitly. The other booleans rely on Java's default of false, and actType
	 * defaults to 0.
	 */
	private boolean isBroadcastBill = false;
	// 单据类型
    private String billTypeId;
    // 系统编码
    private String systemCode;
    private String nextChecker;
    private String postId;
    private String flowId;
    private int actType;
    
	public boolean isBroadcastBill() {
		return isBroadcastBill;
	}
	public void setBroadcastBill(boolean isBroadcastBill) {
		this.isBroadcastBill = isBroadcastBill;
	}
	public String getPostId() {
		return postId;
	}
	public void setPostId(String postId) {
		this.postId = postId;
	}
	/**
	 * Declared among the accessors but filled by the constructor. Every other field stays null,
	 * false or 0 until its setter runs.
	 */
	private String userCode;
	
	/**
	 * Reads the user code from LoginHandle.getUser() when the intent is built, so it reflects
	 * whoever is logged in at that moment. Construction therefore needs getUser() to return a
	 * user, and setUserCode can replace the value afterwards.
	 */
	public BillDetailIntent() {
		userCode = LoginHandle.getUser().getUserCode();
	}
	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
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
	public String getProcessInstId() {
		return processInstId;
	}
	public void setProcessInstId(String processInstId) {
		this.processInstId = processInstId;
	}
	public String getWorkItemId() {
		return workItemId;
	}
	public void setWorkItemId(String workItemId) {
		this.workItemId = workItemId;
	}
	public String getCurrentActivDefId() {
		return currentActivDefId;
	}
	public void setCurrentActivDefId(String currentActivDefId) {
		this.currentActivDefId = currentActivDefId;
	}
	public String getBillTypeId() {
		return billTypeId;
	}
	public void setBillTypeId(String billTypeId) {
		this.billTypeId = billTypeId;
	}
	public String getSystemCode() {
		return systemCode;
	}
	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}
	public int getActType() {
		return actType;
	}
	public void setActType(int actType) {
		this.actType = actType;
	}
	public boolean isRefreshNow() {
		return refreshNow;
	}
	public void setRefreshNow(boolean refreshNow) {
		this.refreshNow = refreshNow;
	}
	public boolean isDoneBill() {
		return isDoneBill;
	}
	public void setDoneBill(boolean isDoneBill) {
		this.isDoneBill = isDoneBill;
	}
	public String getNextChecker() {
		return nextChecker;
	}
	public void setNextChecker(String nextChecker) {
		this.nextChecker = nextChecker;
	}
	public String getFlowId() {
		return flowId;
	}
	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}
	public String getProcessDefId() {
		return processDefId;
	}
	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}
	public String getActivityInstId() {
		return activityInstId;
	}
	public void setActivityInstId(String activityInstId) {
		this.activityInstId = activityInstId;
	}
	
	
}
