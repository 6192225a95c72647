/*
 * Holds the results of one batch approval along with two counters. setApprovalResults stores the
 * list and counts each result as failed when its handleCode is "0", and as succeeded otherwise.
 */
package com.syrotro.gris.module;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于封装集中审批成功或失败信息
 * 
 */
public class BillCentralApprovalProcessComplete extends BaseModule {
    private static final long serialVersionUID = 7530016054757283199L;
    private List<BillCentralApprovalResult> approvalResults = new ArrayList<BillCentralApprovalResult>(); // 返回的集中审批结果
    private int successsBillSum = 0; // 成功的单据数
    private int errorBillSum = 0; // 失败的单据数

    public List<BillCentralApprovalResult> getApprovalResults() {
	return approvalResults;
    }

    public void setApprovalResults(List<BillCentralApprovalResult> approvalResults) {
	this.approvalResults = approvalResults;
	// Counts are added to the current totals, not reset, so setting the same two results twice
	// gives a total of 4. A null handleCode is not "0" and therefore counts as a success.
	for (BillCentralApprovalResult approvalResult : approvalResults) {
	    if ("0".equals(approvalResult.getHandleCode())) // 说明失败了
		++errorBillSum;
	    else
		// 说明成功了
		++successsBillSum;
	}
    }

    public int getSuccesssBillSum() {
	return successsBillSum;
    }

    public void setSuccesssBillSum(int successsBillSum) {
	this.successsBillSum = successsBillSum;
    }

    public int getErrorBillSum() {
	return errorBillSum;
    }

    public void setErrorBillSum(int errorBillSum) {
	this.errorBillSum = errorBillSum;
    }
}
