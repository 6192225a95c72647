/*
 * Lists the possible next steps of a flow, showing each step's flow name, unit, post and user
 * name. Items are read in list order from the list given to the constructor. Views are looked up
 * again on every bind, since no view holder is used.
 */
package com.syrotro.gris.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.module.NextFlowInfo;

import java.util.ArrayList;
import java.util.List;

public class NextFlowAdapter extends BaseAdapter {
	
	private Context context;
	private List<NextFlowInfo> flows;
	
	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of throwing.
	 */
	public NextFlowAdapter(Context context, List<NextFlowInfo> flows){
		this.context = context;
		if(flows == null){
			this.flows = new ArrayList<NextFlowInfo>();
		}else{
			this.flows = flows;
		}
	}

	@Override
	public int getCount() {
		return flows.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getFlow(position);
	}
	
	public NextFlowInfo getFlow(int position){
		return flows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Inflated with no parent, so layout params from the root of next_post_info_item are
			// not applied.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.next_post_info_item, null);
		}
		// The four views are found again on every bind, since nothing caches them on the row.
		TextView flowName = (TextView)convertView.findViewById(R.id.flow_name);
		TextView orgName = (TextView)convertView.findViewById(R.id.org_name);
		TextView postName = (TextView)convertView.findViewById(R.id.post_name);
		TextView userName = (TextView)convertView.findViewById(R.id.operator_name);
		NextFlowInfo flowInfo = this.getFlow(position);
		flowName.setText(flowInfo.getNextActFlowName());
		orgName.setText(flowInfo.getNextActDwmc());
		postName.setText(flowInfo.getNextActPostName());
		userName.setText(flowInfo.getNextActYhmc());
		return convertView;
	}

}
