/*
 * Turns a JSON array of bill records into a BillList, one Bill per element in array order, and
 * otherwise holds that list plus the name of the selected bill type. parse copies each element's
 * fields into a new Bill, fills its default-operator groups from a nested array, and appends it
 * through addBill. Flag fields arrive as strings, and only the exact text "true" counts as true.
 * Optional text fields are copied only when non-empty, so otherwise Bill keeps its own defaults.
 */
package com.syrotro.gris.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.helpers.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单据列表
 * 
 */
 public class BillList extends BaseListModule {

	private static final long serialVersionUID = -557176984101242425L;
	/**
	 * Starts empty and non-null. setBillList replaces the list object itself, and addBill then
	 * appends to whatever list was set.
	 */
	private List<Bill> billList = new ArrayList<Bill>();
	private String billTypeName;	// 选中的单据类型
	
	public List<Bill> getBillList() {
		return billList;
	}

	public void setBillList(List<Bill> billList) {
		this.billList = billList;
	}

	
	public void addBill(Bill bill) {
		this.billList.add(bill);
	}

	public String getBillTypeName() {
		return billTypeName;
	}

	public void setBillTypeName(String billTypeName) {
		this.billTypeName = billTypeName;
	}

	public static BillList parse(String text) throws Exception {
        BillList list = new BillList();
        try {
            // If parseArray yields null, the array != null guard stops the loop at once and an
            // empty BillList is returned.
            JSONArray array = JSONArray.parseArray(text);

            for (int i = 0; array != null && i < array.size(); i++) {

                JSONObject obj = array.getJSONObject(i);
                Bill bill = new Bill();

                bill.setSystemCode(JsonUtils.getString(obj, "systemCode"));
                bill.setWorkItemId(JsonUtils.getString(obj, "workItemId"));
                bill.setActivityDefId(JsonUtils.getString(obj, "activityDefId"));
                bill.setActivityInstId(JsonUtils.getString(obj, "activityInstID"));
                bill.setProcessDefId(JsonUtils.getString(obj, "processDefId"));
                bill.setProcessInstId(JsonUtils.getString(obj, "processInstID"));
                bill.setComplete(JsonUtils.getBoolean(obj, "complete"));

                // A missing billId becomes the string "0", so every parsed bill has a non-null id.
                bill.setBillId(obj.getString("billId") == null ? "0" : obj.getString("billId"));
                bill.setActivityId(obj.getString("activityId"));
                bill.setDwmc(obj.getString("dwmc"));
                bill.setFlowName(obj.getString("flowName"));
                bill.setFlowId(obj.getString("flowId"));
                bill.setActType(obj.getIntValue("actType"));

                // 是否有默认处理人
                String isRepeatPost = obj.getString("hasDefaultOperator");
                // Only the exact, case-sensitive text "true" sets the flag, so "TRUE" or "1" set
                // it false. A missing or empty value leaves Bill's default untouched, and the same
                // rule applies to hasRebackDefaultOperator and sendBack below.
                if (!TextUtils.isEmpty(isRepeatPost)) {
                    bill.setHasDefaultOperator(isRepeatPost.equals("true"));
                }

                // Each element of defaultOperatorList becomes one DefaultOperatorGroup appended to
                // the bill's group list. When the key is absent nothing is added.
                JSONArray defaultOperatorArray = obj.getJSONArray("defaultOperatorList");

                if (defaultOperatorArray != null) {
                    for (int j = 0; j < defaultOperatorArray.size(); j++) {
                        JSONObject operatorObj = defaultOperatorArray.getJSONObject(j);
                        DefaultOperatorGroup defaultOperatorGroups = new DefaultOperatorGroup();

                        defaultOperatorGroups.setActId(operatorObj.getString("actId"));
                        defaultOperatorGroups.setDefaultOperator(operatorObj.getString("defaultOperator"));
                        defaultOperatorGroups.setDefaultOperatorName(operatorObj.getString("defaultOperatorName"));

                        bill.getDefaultOperatorGroups().add(defaultOperatorGroups);
                    }
                }

                // 是否有退回默认处理人
                String isBackPost = obj.getString("hasRebackDefaultOperator");
                if (!TextUtils.isEmpty(isBackPost)) {
                    bill.setHasRebackDefaultOperator(isBackPost.equals("true"));
                }

                // getBooleanValue yields false for a missing key, just as getIntValue above yields
                // 0 for a missing actType.
                bill.setUrgeBill(obj.getBooleanValue("urgeBill"));
                bill.setFirstActivity(obj.getBooleanValue("firstActivity"));

                // These checks read flags parsed earlier, so the default operator ids are copied
                // only when the matching flag was exactly "true". Moving them above the flag
                // parsing would skip them every time.
                if (bill.isHasDefaultOperator()) {
                    bill.setDefaultOperator(obj.getString("defaultOperator"));
                }

                if (bill.isHasRebackDefaultOperator()) {
                    bill.setDefaultRebackOperator(obj.getString("defaultRebackOperator"));
                }

                // 是否是回退件
                String isSendBack = obj.getString("sendBack");
                if (!TextUtils.isEmpty(isSendBack)) {
                    bill.setSendBack(isSendBack.equals("true"));
                }
                
                if (!TextUtils.isEmpty(obj.getString("stime"))) {
                    bill.setStime(obj.getString("stime"));
                }
                // The JSON key spelled "summey" feeds the bill's money field, while "summary"
                // below feeds its summary.
                if (!TextUtils.isEmpty(obj.getString("summey"))) {
                    bill.setMoney(obj.getString("summey"));
                }
                if (!TextUtils.isEmpty(obj.getString("typeName"))) {
                    bill.setTypeName(obj.getString("typeName"));
                }
                // The JSON key userId is stored as the bill's user code.
                bill.setUserCode(JsonUtils.getString(obj, "userId"));

                bill.setXsmc(JsonUtils.getString(obj, "xsmc"));
                if (!TextUtils.isEmpty(obj.getString("summary"))) {
                    bill.setSummary(obj.getString("summary"));
                }
                if (!TextUtils.isEmpty(obj.getString("prePostUser"))) {
                    bill.setPrePostUser(obj.getString("prePostUser"));
                }
                if (!TextUtils.isEmpty(obj.getString("postName"))) {
                    bill.setPostName(obj.getString("postName"));
                }
                if (!TextUtils.isEmpty(obj.getString("postId"))) {
                    bill.setPostId(obj.getString("postId"));
                }
                if (!TextUtils.isEmpty(obj.getString("state"))) {
                    bill.setState(obj.getString("state"));
                }
                if (!TextUtils.isEmpty(obj.getString("ttime"))) {
                    bill.setTtime(obj.getString("ttime"));
                }
                if (!TextUtils.isEmpty(obj.getString("typeId"))) {
                    bill.setTypeId(obj.getString("typeId"));
                }
                if (!TextUtils.isEmpty(obj.getString("year"))) {
                    bill.setYear(obj.getString("year"));
                }
                if (!TextUtils.isEmpty(obj.getString("ywid"))) {
                    bill.setYwid(obj.getString("ywid"));
                }
                bill.setStateCode(JsonUtils.getString(obj, "stateCode"));

                bill.setCreater(JsonUtils.getString(obj, "creater"));
                bill.setTimeOrder(JsonUtils.getLong(obj, "timeOrder"));

                list.addBill(bill);
            }
        } catch (JSONException e) {
            throw new Exception("解析列表数据出错", e.getCause());
        }
        return list;

    }
}
