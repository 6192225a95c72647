/*
 * Lists bill types with one row highlighted. The row at selectedIndex uses a separate layout and
 * shows its tag view, while every other row hides it. Because two layouts are in play, each call
 * inflates a fresh row instead of reusing convertView.
 */
package com.syrotro.gris.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.module.BillType;
import com.syrotro.gris.module.BillTypeList;

public class BillTypeAdapter extends BaseListAdapter {
	private Context context;
	private BillTypeList billTypeList;
	/**
	 * Row to highlight; the two-argument constructor leaves it at 0, so the first row starts out
	 * selected.
	 */
	private int selectedIndex;

	public BillTypeAdapter(Context context, BillTypeList billTypeList) {
		super(billTypeList.getBillTypes());
		this.context = context;
		this.billTypeList = billTypeList;
	}

	public BillTypeAdapter(Context context, BillTypeList billTypeList,
			int selectIndex) {
		this(context, billTypeList);
		this.selectedIndex = selectIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		// Redraws the list so the old and the new selected rows swap layouts.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (this.selectedIndex == position) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bill_type_list_item_select, parent, false);
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bill_type_list_item, parent, false);
		}
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.idView = (TextView) convertView
				.findViewById(R.id.bill_type_id);
		viewHolder.nameView = (TextView) convertView
				.findViewById(R.id.bill_type_name);
		viewHolder.sumView = (TextView) convertView
				.findViewById(R.id.bill_type_sum);
		viewHolder.tagView = convertView.findViewById(R.id.bill_type_tagview);
		// Every item must be a BillType for this cast to succeed.
		BillType item = (BillType) getItem(position);
		viewHolder.idView.setText(item.getTypeId());
		viewHolder.nameView.setText(item.getTypeName());
		viewHolder.sumView.setText(item.getDjSum());
		if (this.selectedIndex == position) {
			viewHolder.tagView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the tag view's space in the layout, unlike GONE.
			viewHolder.tagView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView idView;
		TextView nameView;
		TextView sumView;
		View tagView;
	}
}
