/*
 * Wraps the approval request for one bill. submit passes the manager's current params to the
 * application context, with this task as the reply handler. The reply's result is tagged with the
 * bill and handed back to the manager.
 */
package com.syrotro.gris.process.central;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.syrotro.gris.AppContext;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillCentralApprovalResult;

public class ApprovalTask extends Handler {
	
	private Context context;
	private CentralApprovalManager manager;
	private Bill bill;
	
	public ApprovalTask(CentralApprovalManager manager, Bill bill) {
		this.manager = manager;
		this.context = manager.getContext();
		this.bill = bill;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// The reply is expected to carry a BillCentralApprovalResult in msg.obj; any other payload
		// fails this cast.
		BillCentralApprovalResult result = (BillCentralApprovalResult) msg.obj;
		result.setBillId(bill.getBillId());
		result.setFlowName(bill.getFlowName());
		
		manager.addResult(result);
		/* 通知审批结果 */
		manager.postTaskResult(this);
		manager.scheduleNext();
	}
	
	public void submit() {
		AppContext appContext = (AppContext) context.getApplicationContext();
		appContext.getBillForCentralApproval(context, this, manager.getParams());
	}
	
	public Bill getBill() {
		return bill;
	}
}
