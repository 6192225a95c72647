/*
 * Holds one approval item as read from JSON: workflow ids, display texts, default-operator data
 * and status flags. Its ordering is chosen per instance. compareTo reads this bill's sortTypeName
 * and sorts by type name, by numeric billId descending, or by stime through DateUtils. toString
 * joins the display fields into one string, with commas stripped from money.
 * BillCentralApprovalList reads activityId, xsmc, flowName, defaultOperatorGroups and
 * defaultRebackOperator from these objects to build its batch requests.
 */
package com.syrotro.gris.module;

import com.google.gson.annotations.SerializedName;
import com.syrotro.android.tools.helpers.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class Bill extends BaseModule implements Comparable<Bill> {
	private static final long serialVersionUID = 8434486251410142441L;

	/**
	 * compareTo matches sortTypeName against these three values with equals, so a bill whose
	 * sortTypeName holds any other value sorts as equal to every other bill.
	 */
	public static String BILL_TYPE = "bill_type";
	public static String BILL_TIME = "bill_time";
	public static String BILL_CREATE_PERSON = "bill_create_person";

	private boolean complete;
	private boolean isFirstActivity;
	private int actType;
	/**
	 * Gson fills this field from the JSON key "sendBack" rather than from the field name; the same
	 * mapping applies to urgeBill below.
	 */
	@SerializedName("sendBack")
	private boolean isSendBack;
	private boolean hasDefaultOperator;
	@SerializedName("urgeBill")
	private boolean isUrgeBill;
	private boolean hasRebackDefaultOperator;
	
	private long timeOrder; // 按时间排序
	private String summary;
	private String prePostUser; // 发送过来的人
	private String postName; // 岗位名称
	private String postId; // 岗位Id
	private String typeName; // 单据类型
	private String xsmc; // 工程项目名称
	private String dwmc; // 单位名称
	private String money; // 金额
	private String flowName; // 流程名称
	private String stime; // 业务时间
	private String ttime; // 到达时间
	private String creater;

	private String state;
	private String stateCode;
	private String billId;
	private String activityId;
	private String activityName;
	private String flowId;
	private String typeId;
	private String year; // 年
	private String ywid;// 业务Id
	// 通用对象属性
	private String processInstId; // 流程实例Id
	private String workItemId; // 工作项Id
	private String processDefId; // 流程定义Id
	private String activityDefId; // 流程节点定义Id
	private String userCode; // 人员编号
	private String activityInstId; // 工作项已办ID
	private String sortTypeName; // 排序方式
	private String defaultOperator; // 默认处理人
	private String defaultRebackOperator; // 默认被退岗位id
	
	/**
	 * Starts as an empty list, so callers such as BillCentralApprovalList.getDefaultOperator can
	 * call size() without a null check unless the setter is given null.
	 */
	private List<DefaultOperatorGroup> defaultOperatorGroups = new ArrayList<DefaultOperatorGroup>();

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public boolean isFirstActivity() {
		return isFirstActivity;
	}

	public void setFirstActivity(boolean isFirstActivity) {
		this.isFirstActivity = isFirstActivity;
	}

	public int getActType() {
		return actType;
	}

	public void setActType(int actType) {
		this.actType = actType;
	}

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String getXsmc() {
		return xsmc;
	}

	public void setXsmc(String xsmc) {
		this.xsmc = xsmc;
	}

	public String getDwmc() {
		return dwmc;
	}

	public void setDwmc(String dwmc) {
		this.dwmc = dwmc;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public boolean isSendBack() {
		return isSendBack;
	}

	public void setSendBack(boolean isSendBack) {
		this.isSendBack = isSendBack;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public boolean isHasDefaultOperator() {
		return hasDefaultOperator;
	}

	public void setHasDefaultOperator(boolean hasDefaultOperator) {
		this.hasDefaultOperator = hasDefaultOperator;
	}

	public String getSortTypeName() {
		return sortTypeName;
	}

	public void setSortTypeName(String sortTypeName) {
		this.sortTypeName = sortTypeName;
	}

	public String getDefaultOperator() {
		return defaultOperator;
	}

	public void setDefaultOperator(String defaultOperator) {
		this.defaultOperator = defaultOperator;
	}

	public boolean isHasRebackDefaultOperator() {
		return hasRebackDefaultOperator;
	}

	public void setHasRebackDefaultOperator(boolean hasRebackDefaultOperator) {
		this.hasRebackDefaultOperator = hasRebackDefaultOperator;
	}

	public String getDefaultRebackOperator() {
		return defaultRebackOperator;
	}

	public void setDefaultRebackOperator(String defaultRebackOperator) {
		this.defaultRebackOperator = defaultRebackOperator;
	}

	public boolean isUrgeBill() {
		return isUrgeBill;
	}

	public void setUrgeBill(boolean isUrgeBill) {
		this.isUrgeBill = isUrgeBill;
	}

	public List<DefaultOperatorGroup> getDefaultOperatorGroups() {
		return defaultOperatorGroups;
	}

	public void setDefaultOperatorGroups(List<DefaultOperatorGroup> defaultOperatorGroups) {
		this.defaultOperatorGroups = defaultOperatorGroups;
	}

	public String getSummary() {
		// A null or empty summary is replaced by "无" and stored back, so the getter has a side
		// effect. Until it is first called, toString still sees the raw field, and a null summary
		// prints as "null" there.
		if(this.summary == null || this.summary.equals("")){
			this.summary = "无";
		}
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPrePostUser() {
		return prePostUser;
	}

	public void setPrePostUser(String prePostUser) {
		this.prePostUser = prePostUser;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTtime() {
		return ttime;
	}

	public void setTtime(String ttime) {
		this.ttime = ttime;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getYwid() {
		return ywid;
	}

	public void setYwid(String ywid) {
		this.ywid = ywid;
	}

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public long getTimeOrder() {
		return timeOrder;
	}

	public void setTimeOrder(long timeOrder) {
		this.timeOrder = timeOrder;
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

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getActivityInstId() {
		return activityInstId;
	}

	public void setActivityInstId(String activityInstId) {
		this.activityInstId = activityInstId;
	}

	@Override
	public String toString() {
		// 去除金额中的逗号，将所有文字合并成新字符串
		String money = this.money != null ? this.money.replace(",", "") : "";
		return this.billId + this.xsmc + this.dwmc + money + this.typeName + this.stime
				+ this.ttime + this.flowName + this.creater + this.summary;
	}

	@Override
	public int compareTo(Bill another) {
		// Stays 0 when no sort type matches or the time comparison fails, so those bills compare
		// as equal.
		int i = 0;
		// Only this bill's sortTypeName is consulted; the other bill's is ignored. A null
		// sortTypeName here throws NullPointerException.
		if (this.sortTypeName.equals(BILL_TYPE)) {
			// Plain String.compareTo, so type names order by UTF-16 code units and not by pinyin;
			// a null typeName on either side throws.
			i = this.typeName.compareTo(another.getTypeName());
		} else if (this.sortTypeName.equals(BILL_CREATE_PERSON)) {
			// billId must parse as an int, or NumberFormatException escapes compareTo. The order
			// is descending: billIds 12 and 7 give -1, so bill 12 sorts first.
			int thisBillId = Integer.valueOf(this.billId);
			int anotherBillId = Integer.valueOf(another.getBillId());
			if (thisBillId > anotherBillId) {
				i = -1;
			} else if (thisBillId < anotherBillId) {
				i = 1;
			}
		} else if (this.sortTypeName.equals(BILL_TIME)) {
			String thisTime = this.stime;
			String anotherTime = another.getStime();
			try {
				// If either stime cannot be parsed, the stack trace is printed and i stays 0, so
				// such bills count as equal in time.
				i = DateUtils.compareDates(thisTime, anotherTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return i;
	}
}
