/*
 * Collects what is sent when a bill is acted on: current and next activity ids, target users,
 * submitter details, notice text, post type and serial/parallel flags. Target users sit in a map
 * and are joined into one string on read.
 */
package com.syrotro.gris.module;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 单据处理
 */
public class BillProcessRequest extends BaseModule {

	private static final long serialVersionUID = 4254056029737834181L;
	// 流程节点
	private String curActivityID;	// 当前节点id
	private String nextActID;		// 下一节点id
	// 人员相关
	private Map<String, String> toYhdm = new HashMap<String, String>();
	private String userName;
	private String dwdh;
	// 事项
	private String billId;
	private String billDetailTitle;
	// 提示信息和附加选择
	private String notice;
	private String isSend;
	// 批办类型
	public static final String POST_TYPE_TRANSFER = "0";//批办
	public static final String POST_TYPE_BACK = "1"; // 退回
	private String postType;
	// 串行或者并行
	private boolean isParallel = false;	
	private boolean isLastPost = false;
	
	
	public String getCurActivityID() {
		return curActivityID;
	}
	public void setCurActivityID(String curActivityID) {
		this.curActivityID = curActivityID;
	}
	public String getNextActID() {
		return nextActID;
	}
	public void setNextActID(String nextActID) {
		// If isParallel is already true, the next id is stored as null, so setParallel(true) must
		// come before this call to take effect. Setting parallel afterwards leaves the stored id
		// unchanged.
		if(isParallel) {
			this.nextActID = null;
		} else {
			this.nextActID = nextActID;
		}
	}
	/**
	 * Joins the values with ";" in HashMap iteration order, which need not match insertion order.
	 * For example, values "a" and "b" give "a;b" or "b;a", and an empty map gives "".
	 */
	public String getToYhdm() {
		Set<String> key = toYhdm.keySet();
		String str = "";
		for(String k : key) {
			if(!str.equals("")) { str += ";";}
			str += toYhdm.get(k);
		}
		return str;
	}
	/**
	 * A second value under an existing key replaces the first, so each key contributes one user.
	 */
	public void setToYhdm(String key, String toYhdm) {
		this.toYhdm.put(key, toYhdm);
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public String getPostType() {
		return postType;
	}
	public void setPostType(String postType) {
		this.postType = postType;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getDwdh() {
		return dwdh;
	}
	public void setDwdh(String dwdh) {
		this.dwdh = dwdh;
	}
	public String getIsSend() {
		return isSend;
	}
	public void setIsSend(String isSend) {
		this.isSend = isSend;
	}
	public String getBillDetailTitle() {
		return billDetailTitle;
	}
	public void setBillDetailTitle(String billDetailTitle) {
		this.billDetailTitle = billDetailTitle;
	}
	public String getBillId() {
		return billId;
	}
	public void setBillId(String billId) {
		this.billId = billId;
	}
	public boolean isParallel() {
		return isParallel;
	}
	public void setParallel(boolean isParallel) {
		this.isParallel = isParallel;
	}
	public boolean isLastPost() {
		return isLastPost;
	}
	public void setLastPost(boolean isLastPost) {
		this.isLastPost = isLastPost;
	}

	
	
}
