/*
 * Lists bills grouped under letter headers, each with a read-only checkbox for multiple selection.
 * The selection lives in the static checkedBills map keyed by Bill. The constructor rebuilds that
 * map with every bill of the list set to false, so all instances share it and a new adapter resets
 * it. selectAll, uncheckBill and applyFilter write to the map, getView reads it to set each
 * checkbox, and countChecked totals it.
 */
package com.syrotro.gris.uiextend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillCheckAdapter extends BillLetterAdapter {

	private BillList billList;

	/**
	 * Because it is static, any code can read the selection, and a new BillCheckAdapter replaces
	 * the map and drops earlier choices.
	 */
	public static Map<Bill, Boolean> checkedBills;

	private int filterType;

	public BillCheckAdapter(BillList billList, Context context, int filterType) {
		super(billList, context);
		this.billList = billList;
		// 不管怎样，首先初始化 所有的东西，将所有数据都置为false;
		checkedBills = new HashMap<Bill, Boolean>();
		List<Bill> bills = billList.getBillList();
		for (Bill bill : bills) {
			checkedBills.put(bill, false);
		}
		this.filterType = filterType;
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
		notifyDataSetChanged();
	}

	/**
	 * Stores the filter first, then sets the rows counted by getCount to check, then redraws.
	 */
	public void applyFilter(int filterType, boolean check) {
		this.filterType = filterType;
		selectAll(check);
		notifyDataSetChanged();
	}

	/**
	 * Only touches the bills at positions below getCount(). Entries for other bills keep their
	 * current value. First-step bills are never checked, as a single tap refuses them too.
	 */
	public void selectAll(boolean value) {
		for (int i = 0; i < getCount(); i++) {
			Bill thisBill = (Bill) items.get(i);
			checkedBills.put(thisBill, value && !thisBill.isFirstActivity());
		}
	}
	
	public void uncheckBill(Bill itemBill){
		// Matches by activity id against the full BillList, not by object identity, and changes
		// only the first match.
		for (int i = 0; i < billList.getBillList().size(); i++){
			if (itemBill.getActivityId().equals(
					billList.getBillList().get(i).getActivityId())) {
				checkedBills.put(billList.getBillList().get(i),false);
				break;
			}
		}
		
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BillViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.extend_central_approval_by_create_person_item,
					parent, false);

			holder = new BillViewHolder();
			// 首字母
			holder.alphaView = (TextView) convertView
					.findViewById(R.id.todolist_create_person_alpha);
			holder.billIdView = (TextView) convertView
					.findViewById(R.id.bill_list_bill_id);
			holder.activityNameView = (TextView) convertView
					.findViewById(R.id.bill_list_activityName);
			holder.summaryView = (TextView) convertView
					.findViewById(R.id.bill_list_summary);
			holder.flowNameView = (TextView) convertView
					.findViewById(R.id.bill_list_flowName);
			holder.flowIdView = (TextView) convertView
					.findViewById(R.id.bill_list_flowId);
			holder.xsmcView = (TextView) convertView
					.findViewById(R.id.bill_list_xsmc);
			holder.dwmcView = (TextView) convertView
					.findViewById(R.id.bill_list_dwmc);
			holder.moneyView = (TextView) convertView
					.findViewById(R.id.bill_list_money);
			holder.typeNameView = (TextView) convertView
					.findViewById(R.id.bill_list_type_name);
			holder.sendBackView = (ImageView) convertView
					.findViewById(R.id.bill_list_send_back);
			holder.timeView = (TextView) convertView.findViewById(R.id.bill_list_time);
			holder.checkLayout=(LinearLayout) convertView.findViewById(R.id.central_approval_check_layout);
			// 多选
			holder.selectCheckBox = (CheckBox) convertView
					.findViewById(R.id.select_matter);
			// The checkbox only mirrors checkedBills; disabling it stops a tap from toggling it
			// apart from the map.
			holder.selectCheckBox.setEnabled(false);
			convertView.setTag(holder);
		} else {
			holder = (BillViewHolder) convertView.getTag();
		}

		Bill bill = (Bill) getItem(position);
		// 根据position获取首字母作为目录catalog

		int catalog = getLetterAt(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为该位置为标题位置
		if (position == getPositionForLetter(catalog)) {
			holder.alphaView.setVisibility(View.VISIBLE);
			holder.alphaView.setText(bill.getSortLetters());
		} else {
			holder.alphaView.setVisibility(View.GONE);
		}
		holder.billIdView.setText(bill.getBillId());
		holder.activityNameView.setText(bill.getActivityName());
		holder.flowNameView.setText(bill.getFlowName());
		holder.flowIdView.setText(bill.getFlowId());
		holder.xsmcView.setText(bill.getXsmc());
		holder.dwmcView.setText(bill.getDwmc());
		if (!TextUtils.isEmpty(bill.getMoney())) {
			// More than 12 characters drops the amount to 14sp. The else branches set 18sp again
			// because a recycled row may still carry 14sp.
			if (bill.getMoney().length() > 12) {
				holder.moneyView.setTextSize(14.0f);
			} else {
				holder.moneyView.setTextSize(18.0f);
			}
			holder.moneyView.setText("￥" + bill.getMoney());
		} else {
			holder.moneyView.setTextSize(18.0f);
			holder.moneyView.setText("￥0.00");
		}

		holder.typeNameView.setText(bill.getTypeName());
		holder.timeView.setText(bill.getStime());
		holder.summaryView.setText("摘要:" + bill.getSummary());
		if (bill.isSendBack()) {
			holder.sendBackView.setVisibility(View.VISIBLE);
		} else holder.sendBackView.setVisibility(View.GONE);
		// Boolean.TRUE.equals treats a bill missing from the map as unchecked, such as one added
		// after the constructor filled the map.
		if (Boolean.TRUE.equals(checkedBills.get(bill))) {
			holder.selectCheckBox.setChecked(true);
		} else {
			holder.selectCheckBox.setChecked(false);
		}
		
		return convertView;

	}

	public int countChecked() {
		int count = 0;
		// Counts every entry in the map, including bills that are not among the rows getCount
		// reports.
		for (Bill bill : checkedBills.keySet()) {
			if (checkedBills.get(bill)) {
				count++;
			}

		}
		return count;
	}

	/**
	 * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById.
	 */
	static class BillViewHolder {
		
		TextView alphaView;
		TextView timeView;
		TextView billIdView;
		TextView activityNameView;
		TextView flowNameView;
		TextView flowIdView;
		TextView xsmcView;
		TextView dwmcView;
		TextView moneyView;
		TextView typeNameView;
		ImageView sendBackView;	//退回单据
		TextView summaryView;	//事项摘要
		
		LinearLayout checkLayout; //待办单据列表自定义控件
		CheckBox selectCheckBox; //多选
	}

}
