/*
 * Shows the line items of one bill in a list, one row per item holding its project name and a text
 * value. Rows come from the bill's item list in order. A text that contains the U+FFE5 character
 * is drawn in the money colour, and any other non-null text in black.
 */
package com.syrotro.gris.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.module.BillMainTable;
import com.syrotro.gris.module.BillMainTable.MainTableItem;

public class BillDetailAdapter extends BaseAdapter{
	
	private BillMainTable billMainTable;
	private Context context;
	
	/**
	 * A null bill is replaced by an empty one, so getCount returns 0 and the list shows no rows
	 * instead of throwing.
	 */
	public BillDetailAdapter(Context context, BillMainTable billMainTable){
		this.context = context;
		if(billMainTable == null){
			this.billMainTable = new BillMainTable();
		}else{
			this.billMainTable = billMainTable;
		}
	}

	@Override
	public int getCount() {
		return billMainTable.getMainTableItems().size();
	}

	@Override
	public Object getItem(int position) {
		return getMainTableItem(position);
	}
	
	public MainTableItem getMainTableItem(int position){
		// The item list is read again on every call, so position must lie in 0..getCount()-1 for
		// the current contents, or get throws.
		return (MainTableItem)billMainTable.getMainTableItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			// Passing parent with attachToRoot false lets the row keep its layout params from the
			// parent without being added to it twice.
			convertView = LayoutInflater.from(context).inflate(R.layout.bill_detail_list_item, parent,  false);
			holder = new ViewHolder();
			holder.projectNameView = (TextView)convertView.findViewById(R.id.bill_detail_item_xmmc);
			holder.textView = (TextView)convertView.findViewById(R.id.bill_detail_item_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		MainTableItem item = getMainTableItem(position);
		String projectName = item.getText();
		if(projectName != null){
			// Colour is set only when the text is non-null; a recycled row whose new text is null
			// keeps the colour of the row it showed before.
			if(projectName.indexOf("\uffe5")!=-1){
				holder.textView.setTextColor(context.getResources().getColor(R.color.money_color));
			}else{
				holder.textView.setTextColor(context.getResources().getColor(R.color.black));
			}
		}
		holder.textView.setText(item.getText());
		holder.projectNameView.setText(item.getXmmc());
		return convertView;
	}
	
	/**
	 * Caches the two text views on the row through setTag, so reused rows skip findViewById.
	 */
	static class ViewHolder{
		TextView textView;
		TextView projectNameView;
	}
}
