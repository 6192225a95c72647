/*
 * Lists operators by display name with a check mark on the chosen one, and lets the caller choose
 * exactly one through selectOperator. The checked state is kept on the operator objects
 * themselves, so getView just reads it back. Choosing clears every other operator whose yhdm
 * differs and then refreshes the list.
 */
package com.syrotro.gris.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.ViewFinder;
import com.syrotro.gris.R;
import com.syrotro.gris.module.DefaultOperator;

import java.util.ArrayList;
import java.util.List;

public class DefaultOperatorAdapter extends BaseAdapter {

	private Context context;
	private List<DefaultOperator> operators;
	
	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of throwing.
	 */
	public DefaultOperatorAdapter(Context context, List<DefaultOperator> operators){
		this.context = context;
		if(operators == null){
			this.operators = new ArrayList<DefaultOperator>();
		}else{
			this.operators = operators;
		}
		
	}

	@Override
	public int getCount() {
		return operators.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getOperator(position);
	}
	
	public DefaultOperator getOperator(int position){
		return operators.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DefaultOperator operator = this.getOperator(position);
		if(convertView == null){
			// Inflated with no parent, so layout params from the root of common_select_item are
			// not applied.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.common_select_item, null);
		}
		// ViewFinder.findCachedView looks up child views through a cache kept on the row, so
		// recycled rows skip repeated lookups.
		TextView operatorName = (TextView)ViewFinder.findCachedView(convertView, R.id.text_name);
		operatorName.setText(operator.getXsmc());
		ImageView is_check = (ImageView)ViewFinder.findCachedView(convertView, R.id.image_is_check);
		if(operator.isChecked()){
			is_check.setImageResource(R.drawable.contacts_item_box_checked_);
		}else{
			// Resource id 0 clears the image, so a recycled row does not keep the check mark of
			// the row it showed before.
			is_check.setImageResource(0);
		}
		return convertView;
	}
	
	/**
	 * Operators are matched by yhdm, not by object identity. If several share the chosen yhdm, all
	 * of them end up checked. getYhdm() must be non-null on every item.
	 */
	public void selectOperator(DefaultOperator operator){
		for(DefaultOperator item : operators){
			if(item.getYhdm().equals(operator.getYhdm())){
				item.setChecked(true);
			}else{
				item.setChecked(false);
			}
		}
		this.notifyDataSetChanged();
	}

}
