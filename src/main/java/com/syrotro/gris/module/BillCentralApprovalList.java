/*
 * Collects bills for a batch approval. putTransList queues a bill for forwarding and putRebackList
 * queues one for sending back; each adds an activity/operator entry, an "xsmc_flowName" label and
 * the bill itself. After each add, the matching entry list is serialized again with fastjson into
 * transData or rebackData, which the getters expose together with postType and notice. billList is
 * shared by both paths, and only clear() empties it. clearTransLists and clearRebackLists leave
 * the last JSON string in place.
 */
package com.syrotro.gris.module;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的代办的集中审批
 * 
 */
public class BillCentralApprovalList extends BaseModule {
    // 用于提交时给后台的数据
    private String postType; // 岗位类型
    private String notice; // 处理意见
    private List<TranDataList> transLists = new ArrayList<BillCentralApprovalList.TranDataList>();

    private String transData; // 根据transLists返回的json字符串

    public class TranDataList implements Serializable {
	private String activityId; // 活动id
	private String defaultOperator; // 处理岗位

	public String getActivityId() {
	    return activityId;
	}

	public void setActivityId(String activityId) {
	    this.activityId = activityId;
	}

	public String getDefaultOperator() {
	    return defaultOperator;
	}

	public void setDefaultOperator(String defaultOperator) {
	    this.defaultOperator = defaultOperator;
	}
    }

    /******************** 退回 *********************/
    private List<RebackList> rebackLists = new ArrayList<BillCentralApprovalList.RebackList>();
    private String rebackData; // 根据rebackLists返回的json字符串

    public class RebackList implements Serializable {
	private String activityId; // 活动id
	private String defaultRebackOperator; // 处理岗位

	public String getActivityId() {
	    return activityId;
	}

	public void setActivityId(String activityId) {
	    this.activityId = activityId;
	}

	public String getDefaultRebackOperator() {
	    return defaultRebackOperator;
	}

	public void setDefaultRebackOperator(String defaultRebackOperator) {
	    this.defaultRebackOperator = defaultRebackOperator;
	}

    }

    /*
     * 根据列表进行集中转发和集中退回操作
     */
    // 要处理的流程岗位 eg: xxx_xxx 工程项目名称与流程名称拼接
    private List<String> billTransNameList = new ArrayList<String>();

    private List<String> billRebackNameList = new ArrayList<String>();
    private List<Bill> billList = new ArrayList<Bill>(); // 要处理的单据对象

    public String getPostType() {
	return postType;
    }

    public void setPostType(String postType) {
	this.postType = postType;
    }

    public String getTransData() {
	return transData;
    }

    public String getRebackData() {
	return rebackData;
    }

    public String getNotice() {
	return notice;
    }

    public void setNotice(String notice) {
	this.notice = notice;
    }

    /**
     * 这个只是用在集中转发时
     * 
     * @param bill
     */
    public void putTransList(Bill bill) {
	TranDataList dataList = new TranDataList();
	dataList.setActivityId(bill.getActivityId());
	dataList.setDefaultOperator(getDefaultOperator(bill));
	transLists.add(dataList);
	// Label is xsmc and flowName joined by an underscore: xsmc "A" and flowName "Pay" give
	// "A_Pay"; null parts appear as "null".
	billTransNameList.add(bill.getXsmc() + "_" + bill.getFlowName());
	billList.add(bill);
	// The whole list is serialized again on every add, so transData always reflects every entry
	// queued so far.
	transDataTojson();
    }

    private void transDataTojson() {
	// With an empty list, transData keeps its previous value, which is null before the first add.
	if (transLists.size() != 0)
	    transData = JSON.toJSONString(transLists);
    }

    /**
     * 获取最终的默认处理人
     * 
     * @param bill
     * @return
     */
    private String getDefaultOperator(Bill bill) {
	// A single group yields its operator alone. With two or more groups, each becomes
	// "actId-operator" and they are joined by ";", so groups (a1, p1) and (a2, p2) give
	// "a1-p1;a2-p2". No groups yields "".
	String defaultOperator = "";
	List<DefaultOperatorGroup> defaultOperatorGroups = bill.getDefaultOperatorGroups();
	if (defaultOperatorGroups.size() == 1) {
	    defaultOperator = defaultOperatorGroups.get(0).getDefaultOperator();
	} else {
	    for (int i = 0; i < defaultOperatorGroups.size(); i++) {
		DefaultOperatorGroup defaultOperatorGroup = defaultOperatorGroups.get(i);
		// The separator goes only before the second and later entries, so the result never starts
		// with ";".
		if (!defaultOperator.equals("")) {
		    defaultOperator += ";";
		}
		defaultOperator += defaultOperatorGroup.getActId() + "-"
			+ defaultOperatorGroup.getDefaultOperator();
	    }
	}
	return defaultOperator;
    }

    /**
     * billList and transData are left untouched; clear() is needed to empty billList as well.
     */
    public void clearTransLists() {
	transLists.clear();
	billTransNameList.clear();
    }

    public void putRebackList(Bill bill) {
	RebackList rebackList = new RebackList();
	rebackList.setActivityId(bill.getActivityId());
	rebackList.setDefaultRebackOperator(bill.getDefaultRebackOperator());
	rebackLists.add(rebackList);

	billList.add(bill);
	billRebackNameList.add(bill.getXsmc() + "_" + bill.getFlowName());
	reBackDataToJson();
    }

    public void clearRebackLists() {
	rebackLists.clear();
	billRebackNameList.clear();
    }

    private void reBackDataToJson() {
	if (rebackLists.size() != 0)
	    rebackData = JSON.toJSONString(rebackLists);
    }

    /**
     * Empties the shared billList, then both entry and label lists; transData and rebackData keep
     * their last JSON.
     */
    public void clear() {
	billList.clear();
	clearRebackLists();
	clearTransLists();
    }

    public List<String> getBillTransNameList() {
	return billTransNameList;
    }

    public List<String> getBillRebackNameList() {
	return billRebackNameList;
    }

    public List<Bill> getBillList() {
	return billList;
    }
}
