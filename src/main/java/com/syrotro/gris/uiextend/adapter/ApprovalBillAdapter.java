/*
 * Shows a list of Bill objects as approval rows and lets the user delete a row in place. getView
 * fills a recycled or newly inflated row from the bill at that position. A tap on the row's delete
 * icon removes that bill from the list, refreshes the view and reports the removal to the
 * OnBillDeleteListener given to setOnDeleteListener.
 */
package com.syrotro.gris.uiextend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.ViewFinder;
import com.syrotro.gris.R;
import com.syrotro.gris.module.Bill;

import java.util.List;

public class ApprovalBillAdapter extends BaseAdapter {


	private Context context;
	
	private List<Bill> bills;
	
	private OnBillDeleteListener deleteListener;

	public ApprovalBillAdapter(Context context, List<Bill> bills) {
		this.context = context;
		// The list is kept by reference, not copied, so deletions made here also change the
		// caller's list.
		this.bills = bills;
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	public Bill getBillAt(int position){
		return bills.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getBillAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they shift when an earlier bill is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Bill bill = getBillAt(position);
		
		// A row is inflated only when the list view has none to recycle. A reused row keeps its
		// old content until each field below is overwritten.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_approval_bill, parent, false);
		}
		
		ImageView imageDelete = (ImageView) ViewFinder.findCachedView(convertView, R.id.image_delete);
		TextView xsmcView = (TextView) ViewFinder.findCachedView(convertView, R.id.bill_list_xsmc);
		TextView idView = (TextView) ViewFinder.findCachedView(convertView, R.id.bill_list_bill_id);
		TextView flowNameView = (TextView) ViewFinder.findCachedView(convertView, R.id.bill_list_flowName);
		TextView timeView = (TextView) ViewFinder.findCachedView(convertView, R.id.bill_list_time);
		TextView moneyView = (TextView) ViewFinder.findCachedView(convertView, R.id.bill_list_money);
		TextView summaryView = (TextView) ViewFinder.findCachedView(convertView, R.id.bill_list_dwmc);
		ImageView backView = (ImageView) ViewFinder.findCachedView(convertView, R.id.bill_list_send_back);
		
		xsmcView.setText(bill.getXsmc());
		idView.setText(bill.getBillId());
		flowNameView.setText(bill.getFlowName());
        summaryView.setText("摘要:" + bill.getSummary());
        timeView.setText(bill.getStime());
        
        if (!TextUtils.isEmpty(bill.getMoney())) {
			// Long amounts get a smaller text size: "1234567890.00" has 13 characters, so it is
			// drawn at 14sp instead of 18sp.
			if(bill.getMoney().length()>12){
				moneyView.setTextSize(14.0f);
			}else{
				moneyView.setTextSize(18.0f);
			}
			moneyView.setText("￥" + bill.getMoney());
		} else {
			// The size is set here too because a recycled row may still carry the 14sp size of a
			// long amount.
			moneyView.setTextSize(18.0f);
			moneyView.setText("￥0.00");
		}
        
		if(bill.isSendBack()){
			backView.setVisibility(View.VISIBLE);
		}else{
			backView.setVisibility(View.GONE);
		}
		
		imageDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bill captured for this row is removed, not a position, so the right entry
				// goes even after earlier rows were deleted. The listener must be set before the
				// first tap.
				bills.remove(bill);
				notifyDataSetChanged();
				deleteListener.onBillRemoved(bill);
			}
		});
		
		return convertView;
	}

	public void setOnDeleteListener(OnBillDeleteListener deleteListener){
		this.deleteListener = deleteListener;
	}
	
	public interface OnBillDeleteListener{
		public void onBillRemoved(Bill bill);
	}
}
