/*
 * Holds the options for a bill-list request: user name, sort order, bill type id, a loading flag
 * and the labels for the chosen sort and type. The defaults sort by FLOWID with typeId "0".
 */
package com.syrotro.gris.module;

/**
 * 获取列表的请求实体
 * 
 */
 public class BillListRequest extends BaseModule {

	private static final long serialVersionUID = 1L;
	// 登录名称
	private String userName;
	// 排序类型
	public static enum SortType {
		FLOWID, STIME, BILLID
	}
	// 排序
	private SortType sortType = SortType.FLOWID;
	// 排序名称
	private String sortTypeName = "流程类型";
	// 单据类型id
	private String typeId = "0";
	// 是否显示进度条
	private boolean isShowLoading;
	// 单据类型名称
	private String billTypeName = "全部单据";
	
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Maps the enum to its constant name, so STIME gives "STIME". The local variable shadows the
	 * sortTypeName field, which this method neither reads nor changes, so the code and its label
	 * are set by separate calls.
	 */
	public String getSortType() {
		String sortTypeName = "FLOWID";
		switch(sortType) {
			case FLOWID:
				sortTypeName = "FLOWID";
				break;
			case STIME:
				sortTypeName = "STIME";
				break;
			case BILLID:
				sortTypeName = "BILLID";
				break;
		}
		return sortTypeName;
	}

	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public boolean isShowLoading() {
		return isShowLoading;
	}

	public void setShowLoading(boolean isShowLoading) {
		this.isShowLoading = isShowLoading;
	}

	public String getSortTypeName() {
		return sortTypeName;
	}

	public void setSortTypeName(String sortTypeName) {
		this.sortTypeName = sortTypeName;
	}

	public String getBillTypeName() {
		return billTypeName;
	}

	public void setBillTypeName(String billTypeName) {
		this.billTypeName = billTypeName;
	}

}
