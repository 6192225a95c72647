/*
 * Parses a push-bill response whose outer JSON carries a "resultObject" that is parsed again. From
 * that nested object come the success, type and operator-choice flags, an optional related-bill
 * Param and the list of next-step operators. Callers then read the results through plain getters.
 * activityId is not filled by parse and stays null unless it is set.
 */
package com.syrotro.gris.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PushBillResult extends BaseModule implements Serializable {

    /**
     * Filled from "needChooseOpt"; false when that key is absent.
     */
    private boolean needChooseOpt;
    /**
     * 功能：下一步环节人员及单位、岗位信息
     * <p>
     * 实体构造：com.syrotro.gris.module.NextFlowInfo
     */
    private List<NextFlowInfo> operatorList;
    /**
     * 功能：关联单据信息
     * <p>
     * 实体构造：com.syrotro.gris.module.Param
     */
    private Param param;
    /**
     * 功能：请求是否成功
     */
    private boolean pushBillSuccess;
    /**
     * 功能：业务类型
     */
    private boolean pushBillType;
    /**
     * 功能：活动实例ID
     */
    private String activityId;

    /**
     * Works on two levels: the top level supplies only "resultObject", and every other key is read
     * from that nested object. If "resultObject" is missing, the nested lookup is null, the next
     * call fails, and the catch turns the failure into the fixed-message Exception.
     */
    public static PushBillResult parse(String data) throws Exception {
        PushBillResult result = new PushBillResult();

        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            // getString returns the nested value as JSON text, which is then parsed a second time
            // into its own JSONObject.
            JSONObject jsonObject2 = JSONObject.parseObject(jsonObject.getString("resultObject"));
            result.setNeedChooseOpt(jsonObject2.getBooleanValue("needChooseOpt"));
            result.setPushBillSuccess(jsonObject2.getBooleanValue("pushBillSuccess"));
            result.setPushBillType(jsonObject2.getBooleanValue("pushBillType"));

            JSONObject jsonObject3 = jsonObject2.getJSONObject("param");
            // param is set only when the key exists; otherwise getParam keeps returning null.
            if (jsonObject3 != null) {
                Param param = new Param();
                param.setPcid(jsonObject3.getString("pcid"));
                param.setYwid(jsonObject3.getString("ywid"));
                result.setParam(param);
            }

            JSONArray jsonArray = jsonObject2.getJSONArray("operatorList");
            // The list is created before the null check, so after a successful parse operatorList
            // is never null; a missing or empty "operatorList" gives an empty list.
            List<NextFlowInfo> operatorList = new ArrayList<NextFlowInfo>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject4 = jsonArray.getJSONObject(i);
                    NextFlowInfo nextFlowInfo = new NextFlowInfo();
                    nextFlowInfo.setFaid(jsonObject4.getString("faid"));
                    nextFlowInfo.setKey(jsonObject4.getString("key"));
                    nextFlowInfo.setNextActDwdh(jsonObject4.getString("nextActDwdh"));
                    nextFlowInfo.setNextActDwmc(jsonObject4.getString("nextActDwmc"));
                    nextFlowInfo.setNextActFlowId(jsonObject4.getString("nextActFlowId"));
                    nextFlowInfo.setNextActFlowName(jsonObject4.getString("nextActFlowName"));
                    nextFlowInfo.setNextActPostId(jsonObject4.getString("nextActPostId"));
                    nextFlowInfo.setNextActPostName(jsonObject4.getString("nextActPostName"));
                    nextFlowInfo.setNextActYhdm(jsonObject4.getString("nextActYhdm"));
                    operatorList.add(nextFlowInfo);
                }
            }
            result.setOperatorList(operatorList);
        } catch (Exception e) {
            // The wrapped exception passes on the caught exception's cause, not the exception
            // itself.
            throw new Exception("解析流程审批信息出错", e.getCause());
        }
        return result;
    }

    public boolean isNeedChooseOpt() {
        return needChooseOpt;
    }

    public void setNeedChooseOpt(boolean needChooseOpt) {
        this.needChooseOpt = needChooseOpt;
    }

    public List<NextFlowInfo> getOperatorList() {
        return operatorList;
    }

    public void setOperatorList(List<NextFlowInfo> operatorList) {
        this.operatorList = operatorList;
    }

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public boolean isPushBillSuccess() {
        return pushBillSuccess;
    }

    public void setPushBillSuccess(boolean pushBillSuccess) {
        this.pushBillSuccess = pushBillSuccess;
    }

    public boolean isPushBillType() {
        return pushBillType;
    }

    public void setPushBillType(boolean pushBillType) {
        this.pushBillType = pushBillType;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

}
