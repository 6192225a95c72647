/*
 * Shows the network types from the server configuration as a list in which some entries act as
 * group headings. A name listed in the config's tags makes that row a disabled heading with its
 * own layout. Other rows are choices, and one of them is marked selected. A selected row that is
 * not a choose-type shows an editable value; clicking it opens a dialog that changes the value and
 * saves it under "netTypeSpecifyWifi". Selection lives on the NetType objects and is changed
 * through selectItem or selectNetType. onClick depends on selectedPosition, which getView records
 * while binding the selected row.
 */
package com.syrotro.gris.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.module.NetType;
import com.syrotro.android.tools.module.ServerConfigInfo;
import com.syrotro.gris.R;

import java.util.List;

public class NetTypeAdapter extends BaseAdapter  implements OnClickListener{
	private Context context;
	/**
	 * Names that appear here turn the matching rows into heading rows, which are not clickable.
	 */
	private List<String> disabledTags;
	private List<NetType> netTypes;
	/**
	 * Stays -1 until getView binds a selected row. onClick reads it to find which entry to edit.
	 */
	private int selectedPosition;
	private PrefsHelper settings;
	
	public NetTypeAdapter(Context context, ServerConfigInfo serverConfigInfo){
		this.context = context;
		this.disabledTags = serverConfigInfo.getNetList().getTags();
		this.netTypes = serverConfigInfo.getNetList().getNetTypes();
		this.selectedPosition = -1;
		this.settings = PrefsHelper.getInstance();
	}

	@Override
	public int getCount() {
		return netTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getNetType(position);
	}
	
	public NetType getNetType(int position){
		return netTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		if(disabledTags.contains(this.getNetType(position).getNetName())){
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public int getViewTypeCount() { return 2; }

	@Override
	public int getItemViewType(int position) { return this.isEnabled(position) ? 0 : 1; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetType netType = this.getNetType(position);
		ViewHolder holder = null;
		// Only the fields for the inflated layout are set; a heading holder has just
		// groupTitleView, and a choice holder has the other three.
		if(convertView == null){
			holder = new ViewHolder();
			if(this.isEnabled(position)){
				convertView = LayoutInflater.from(context).inflate(R.layout.net_type_list_item, parent,  false);
				holder.titleView = (TextView)convertView.findViewById(R.id.item_title);
				holder.selectView = (ImageView)convertView.findViewById(R.id.item_image_select);
				holder.valueView = (TextView)convertView.findViewById(R.id.item_value_tv);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.net_list_group_title, parent,  false);
				holder.groupTitleView = (TextView)convertView.findViewById(R.id.group_title);
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		if(this.isEnabled(position)){
			holder.titleView.setText(netType.getNetName());
			holder.valueView.setText(netType.getNetValue());
			
			// The value is hidden first and then shown only for rows that are not choose-type, so
			// recycled rows never keep the wrong visibility.
			holder.valueView.setVisibility(View.GONE);
			if(!netType.isChooseType()){
				
				holder.valueView.setVisibility(View.VISIBLE);

			}
			if(netType.isSelect()){
				// Recorded during bind so a later click on the value view knows which entry to
				// edit.
				this.selectedPosition = position;
				holder.titleView.setTextColor(context.getResources().getColor(R.color.extend_font_mainpressed_color));
				if(netType.isChooseType()){
					holder.selectView.setVisibility(View.VISIBLE);
				}else{
					holder.selectView.setVisibility(View.GONE);
					holder.valueView.setTextColor(context.getResources().getColor(R.color.extend_font_mainpressed_color));
					// The adapter itself handles the click, and onClick dispatches it by the view
					// id item_value_tv.
					holder.valueView.setOnClickListener(this);
				}
				
			}else{
				holder.valueView.setTextColor(context.getResources().getColor(R.color.gray));
				holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
				holder.selectView.setVisibility(View.GONE);
				// An unselected row makes its value view not clickable.
				holder.valueView.setClickable(false);
			}
		}else{
			holder.groupTitleView.setText(netType.getNetName());
		}
		return convertView;
	}
	
	/**
	 * Positions outside 0..size-1 are ignored.
	 */
	public void selectItem(int position){
		if(position >= 0 && position < netTypes.size()){
			this.selectNetType(this.getNetType(position));
		}
		
	}
	
	/**
	 * Entries are compared with equals, and every equal entry is selected. A null argument changes
	 * nothing but still refreshes the list.
	 */
	public void selectNetType(NetType netType){
		if(netType!=null){
			for(NetType item : netTypes){
				if(item.equals(netType)){
					item.setSelect(true);
				}else{
					item.setSelect(false);
				}
			}
		}
		this.notifyDataSetChanged();
				
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_value_tv:
			// Uses the position recorded by the last bind of a selected row, not the row that was
			// clicked.
			final NetType netType = this.getNetType(selectedPosition);
			LinearLayout layout = new LinearLayout(context);
			final EditText editText = new EditText(context);
			layout.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			editText.setText(netType.getNetValue());
			DialogUtils.showViewDialog(context, "wifi名称", layout, "确定", "取消", new DialogUtils.ButtonListener() {
				
				@Override
				public void onPositiveButtonClick(DialogInterface dialog, int which) {
					// The new value is written to the entry and saved to preferences, then the
					// list is refreshed to show it.
					netType.setNetValue(editText.getText().toString());
			    	settings.put("netTypeSpecifyWifi", editText.getText().toString());
					NetTypeAdapter.this.notifyDataSetChanged();
				}
				
				@Override
				public void onNegativeButtonClick(DialogInterface dialog, int which) {
					
				}
			});
			break;

		default:
			break;
		}
		
	}
	
	class ViewHolder{
		TextView titleView;
		TextView groupTitleView;
		ImageView selectView;
		TextView valueView;
	}
}
