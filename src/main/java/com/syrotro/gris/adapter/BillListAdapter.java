/*
 * Shows bills in rows of five text fields, reusing recycled row views through a ViewHolder kept in
 * each view's tag. setBillList swaps in a new list and redraws, but it leaves any filter snapshot
 * held by BaseListAdapter unchanged, so a later filter still searches the old bills.
 */
package com.syrotro.gris.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillList;

public class BillListAdapter extends BaseListAdapter {
	private Context context;

	public BillListAdapter(BillList billList, Context context) {
		super(billList.getBillList());
		this.context = context;
	}

	public void setBillList(BillList billList) {
		this.items = billList.getBillList();
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a newly inflated row looks up its TextViews; a recycled row gets them back from its
		// tag, so findViewById runs once per row view rather than once per bind.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.urge_bill_remind_list_item,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.idView = (TextView)convertView.findViewById(R.id.bill_list_bill_id);
			viewHolder.activityNameView =(TextView)convertView.findViewById(R.id.bill_list_activityName);
			viewHolder.flowNameView = (TextView)convertView.findViewById(R.id.bill_list_flowName);
			viewHolder.flowIdView = (TextView)convertView.findViewById(R.id.bill_list_flowId);
			viewHolder.xsmcView = (TextView)convertView.findViewById(R.id.bill_list_xsmc);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every item must be a Bill, or this cast throws ClassCastException.
		Bill item = (Bill)getItem(position);
		viewHolder.idView.setText(item.getBillId());
		viewHolder.activityNameView.setText(item.getActivityName());
		viewHolder.flowNameView.setText(item.getFlowName());
		viewHolder.flowIdView.setText(item.getFlowId());
		viewHolder.xsmcView.setText(item.getXsmc());
		return convertView;
	}
	
	static class ViewHolder{
		TextView idView;
		TextView activityNameView;
		TextView flowNameView;
		TextView flowIdView;
		TextView xsmcView;
	}
}
