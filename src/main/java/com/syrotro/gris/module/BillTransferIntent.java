/*
 * Serializable carrier for the data a bill transfer needs. It holds identifiers for the bill type,
 * to-do item, flow, process, activity and work item, along with the user, post, next checker and
 * claim number, the approval submission list and a sign rule. Every field is plain state set and
 * read through its own getter and setter pair, and nothing is derived or validated, so any value,
 * null included, passes through unchanged. Serializing an instance only succeeds if the nested
 * BillCentralApprovalList is serializable too whenever it is set.
 */
package com.syrotro.gris.module;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit no-argument one leaves every String and the approval
 * list null, transferType at 0 and isCooperateConfirm false.
 */
public class BillTransferIntent implements Serializable {

	/**
	 * A plain int that defaults to 0 when never set; the code here gives no meaning to its values
	 * and does not range-check them.
	 */
	private int transferType;
	//单据类型编号
	private String typeId;
	//待办ID
	private String activityId;
	//用户名
	private String userName;
	//单据名称
    private String transferBillName;
    //系统代码
    private String systemCode;
	//审签投转提交数据
	private BillCentralApprovalList billCentralApprovalTransList;
	//流程ID
	private String flowId;
	//流程定义ID
	private String processDefId;
	//流程实例ID
	private String processInstId;
	//活动定义ID
	private String activityDefId;
	//活动实例ID
	private String activityInstId;
	
	public String getActivityInstId() {
		return activityInstId;
	}

	public void setActivityInstId(String activityInstId) {
		this.activityInstId = activityInstId;
	}

	//下一审核人
	private String nextChecker;
	//案件号
	private String claimNo;
	//岗位
	private String postName;
	//岗位类型
	private String postType;
	/**
	 * The setter is named setCooperateConfirm, the bean name derived from the isCooperateConfirm
	 * getter rather than from the field name.
	 */
	private boolean isCooperateConfirm;
	
	//记录一下工作项的返签规则
	private String signRule;
	

	public boolean isCooperateConfirm() {
		return isCooperateConfirm;
	}

	public void setCooperateConfirm(boolean isCooperateConfirm) {
		this.isCooperateConfirm = isCooperateConfirm;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getTransferType() {
		return transferType;
	}

	public void setTransferType(int transferType) {
		this.transferType = transferType;
	}

	public String getPostType() {
		return postType;
	}

	public void setPostType(String postType) {
		this.postType = postType;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTransferBillName() {
		return transferBillName;
	}

	public void setTransferBillName(String transferBillName) {
		this.transferBillName = transferBillName;
	}

	public String getSystemCode() {
		return systemCode;
	}

	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}

	public BillCentralApprovalList getBillCentralApprovalTransList() {
		return billCentralApprovalTransList;
	}

	public void setBillCentralApprovalTransList(
			BillCentralApprovalList billCentralApprovalTransList) {
		this.billCentralApprovalTransList = billCentralApprovalTransList;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getNextChecker() {
		return nextChecker;
	}

	public void setNextChecker(String nextChecker) {
		this.nextChecker = nextChecker;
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

	public String getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getActivityDefId() {
		return activityDefId;
	}

	public void setActivityDefId(String activityDefId) {
		this.activityDefId = activityDefId;
	}

	public String getWorkItemId() {
		return workItemId;
	}

	public void setWorkItemId(String workItemId) {
		this.workItemId = workItemId;
	}

	/**
	 * Declared after its accessors; field placement has no effect on access or on serialization,
	 * which covers it like the other fields.
	 */
	private String workItemId;
	
	public String getSignRule() {
		return signRule;
	}

	public void setSignRule(String signRule) {
		this.signRule = signRule;
	}
	
}
