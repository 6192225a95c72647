/*
 * Plain serializable carrier for the identifiers of a workflow step (activity definition and
 * instance, work item, process instance), together with a claim number, post type, system code and
 * a BillTransferRequest. It only stores and returns values; nothing is validated or derived.
 */
package com.syrotro.gris.module;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape. Adding or
 * removing fields therefore stops previously serialized instances from being read back.
 */
public class SelectUnitPostAndPersonIntent  implements Serializable {
    private String activityDefId;
    private String activityInstId;
    private String workItemId;
    private String processInstId;
    /**
     * Serializing this object succeeds only if the referenced BillTransferRequest is itself
     * serializable, or is null.
     */
    private BillTransferRequest billTransferRequest;
    private String claimNo;
    private String postType;
    private String systemCode;

    public String getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getClaimNo() {
        return claimNo;
    }

    public void setClaimNo(String claimNo) {
        this.claimNo = claimNo;
    }

    public String getActivityDefId() {
        return activityDefId;
    }

    public void setActivityDefId(String activityDefId) {
        this.activityDefId = activityDefId;
    }

    public String getActivityInstId() {
        return activityInstId;
    }

    public void setActivityInstId(String activityInstId) {
        this.activityInstId = activityInstId;
    }

    public String getWorkItemId() {
        return workItemId;
    }

    public void setWorkItemId(String workItemId) {
        this.workItemId = workItemId;
    }

    public String getProcessInstId() {
        return processInstId;
    }

    public void setProcessInstId(String processInstId) {
        this.processInstId = processInstId;
    }

    public BillTransferRequest getBillTransferRequest() {
        return billTransferRequest;
    }

    public void setBillTransferRequest(BillTransferRequest billTransferRequest) {
        this.billTransferRequest = billTransferRequest;
    }
}
