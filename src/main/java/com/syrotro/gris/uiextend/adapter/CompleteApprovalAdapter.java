/*
 * Lists one result row per BillCentralApprovalResult, showing the bill id, the flow name and
 * either the result's own message or a fixed success text. Rows are recycled through a holder
 * stored in each row's tag.
 */
package com.syrotro.gris.uiextend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.module.BillCentralApprovalResult;

import java.util.ArrayList;
import java.util.List;

public class CompleteApprovalAdapter extends BaseAdapter {

	private Context context;
	private List<BillCentralApprovalResult> billResults;

	public CompleteApprovalAdapter(Context context,
			List<BillCentralApprovalResult> billResults) {
		this.context = context;
		this.billResults = billResults;
		// A null list becomes an empty one, so getCount returns 0 and no row is drawn.
		if (this.billResults == null) {
			this.billResults = new ArrayList<BillCentralApprovalResult>();
		}
	}

	@Override
	public int getCount() {
		return billResults.size();
	}

	public BillCentralApprovalResult getBillAt(int position) {
		return billResults.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getBillAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BillCentralApprovalResult result = getBillAt(position);
		CompleteViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new CompleteViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.central_approval_complete_list_item, parent,
					false);
			viewHolder.billIdView = ((TextView) convertView
					.findViewById(R.id.bill_id));
			viewHolder.flowNameView = ((TextView) convertView
					.findViewById(R.id.bill_flowname));
			viewHolder.resultView = ((TextView) convertView
					.findViewById(R.id.approval_result));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CompleteViewHolder) convertView.getTag();
		}
		viewHolder.billIdView.setText(result.getBillId());
		viewHolder.flowNameView.setText(result.getFlowName());
		// Handle code "0" shows the message carried by the result. Any other code, including null,
		// shows the central_approval_item_success string.
		String show = "0".equals(result.getHandleCode()) ? result
				.getHandleResultMsg() : context.getString(R.string.central_approval_item_success);
		viewHolder.resultView.setText(show);
		return convertView;
	}

	/**
	 * Inner holder that caches the three text views of a row.
	 */
	class CompleteViewHolder {
		TextView billIdView;
		TextView flowNameView;
		TextView resultView;
	}
}
