/*
 * Picks the urgent bills out of a BillList on a background thread and hands them to a Handler.
 * loadData copies each bill whose isUrgeBill is true into urgeBills, keeping their order. onResult
 * then runs on the main thread and sends urgeBills as the obj of a new Message to the given
 * handler.
 */
package com.syrotro.gris.uiextend.urge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillList;

public class UrgeBillFilterTask extends BillLoadTask {

	@Override
	protected Boolean doInBackground(Void... params) {
		return loadData(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}

	private BillList billList;
	private Handler handler;
	BillList urgeBills = new BillList();

	public UrgeBillFilterTask(Context context, int mode, Handler handler,
			BillList billList) {
		super(context, mode);
		this.handler = handler;
		this.billList = billList;
	}

	@Override
	protected Boolean loadData(Void... params) {
		for (int i = 0; i < billList.getBillList().size(); i++) {
			Bill bill = billList.getBillList().get(i);
			if (bill.isUrgeBill()) {
				urgeBills.addBill(bill);
			}
		}
		return true;
	}

	@Override
	protected void onResult(Boolean result) {
		// The message keeps the default what value, so the receiving handler can tell it apart
		// only by its obj.
		android.os.Message msg = new android.os.Message();
		msg.obj = urgeBills;
		handler.sendMessage(msg);
		super.onResult(result);
	}

}
