package com.syrotro.gris.module;

import com.alibaba.fastjson.JSONObject;

import org.apache.commons.codec.binary.Base64;

/**
 * 用于集中审批时封装成功或失败信息
 * 
 */
public class BillCentralApprovalResult extends BaseModule{
    private static final long serialVersionUID = 3087923833024858875L;
    private String handleCode; // 处理代码 0-失败，其余为成功
    private String handleResultMsg; // 处理结果消息
    private String handleStackTrace; // 处理堆栈信息
    private String activityId; // 单据活动id
    private String billId; //单据Id
    private String flowName; // 流程名称
    
    public String getActivityId() {
        return activityId;
    }
    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
    public String getBillId() {
        return billId;
    }
    public void setBillId(String billId) {
        this.billId = billId;
    }
    public String getFlowName() {
        return flowName;
    }
    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }
    public String getHandleCode() {
        return handleCode;
    }
    
    public void setHandleCode(String handleCode) {
        this.handleCode = handleCode;
    }
    
    public String getHandleResultMsg() {
        return handleResultMsg;
    }
    
    public void setHandleResultMsg(String handleResultMsg) {
        this.handleResultMsg = handleResultMsg;
    }
    
    public String getHandleStackTrace() {
        return handleStackTrace;
    }
    
    public void setHandleStackTrace(String handleStackTrace) {
        this.handleStackTrace = handleStackTrace;
    }
    
    /**
     * 转换集中审批返回的结果数据
     * @param data
     * @return
     */
    public static BillCentralApprovalResult parse(String data) {
	// Any exception inside leaves a partly filled result instead of propagating. Fields set before
	// the failure keep their values, so a missing stackTrace still leaves activityId, code and
	// message set. A failure before the code is read marks the result failed, with code "0".
	BillCentralApprovalResult result = new BillCentralApprovalResult();
	try {
	    JSONObject object = JSONObject.parseObject(data);
	    result.setActivityId(object.getString("activityId"));
	    result.setHandleCode(object.getString("code"));
	    result.setHandleResultMsg(object.getString("message"));
	    // Both getBytes and new String use the platform default charset. billId and flowName are
	    // never set by this parser.
	    result.setHandleStackTrace(new String(Base64.decodeBase64(object.getString("stackTrace").getBytes()))); // base64解析堆栈信息
	} catch (Exception e) {
	    if (result.getHandleCode() == null) {
		result.setHandleCode("0");
		if (result.getHandleResultMsg() == null) {
		    result.setHandleResultMsg("集中审批结果数据解析失败");
		}
	    }
	}
	return result;
    }
}
