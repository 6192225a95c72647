/*
 * Lists companies by name, colours the one whose dh equals selectedDh blue, and filters by name
 * substring. allCompanies keeps the full list. displayedCompanies is what getCount, getItem and
 * getView read. The filter builds a new list from allCompanies and swaps it into
 * displayedCompanies when results are published.
 */
package com.syrotro.gris.uiextend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.EmptyUtils;
import com.syrotro.gris.R;
import com.syrotro.gris.module.Company;

import java.util.ArrayList;
import java.util.List;

public class CompanyAdapter extends BaseAdapter implements Filterable{
	private Context context;
	private List<Company> allCompanies;
	private List<Company> displayedCompanies;
	private String selectedDh;
	private CompanyFilter companyFilter;
	
	/**
	 * Both lists start as the same reference. Filtering never modifies allCompanies, so an empty
	 * query restores the full list. selectedDh must not be null because getView calls equals on
	 * it.
	 */
	public CompanyAdapter(Context context, List<Company> companies, String selectedDh){
		this.context = context;
		this.displayedCompanies = companies;
		this.allCompanies = companies;
		this.selectedDh = selectedDh;
	}
	
	@Override
	public int getCount() {
		return displayedCompanies.size();
	}

	@Override
	public Object getItem(int position) {
		return displayedCompanies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CompanyViewHolder holder = null;
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.extend_select_unit_layout_item, null);
			holder = new CompanyViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.select_unit_name);
			holder.alphaText = (TextView) convertView.findViewById(R.id.select_unit_alpha);
			holder.backgroundLayout =  (RelativeLayout) convertView.findViewById(R.id.select_item_backgroud_layout);
			convertView.setTag(holder);
		}else{
			holder = (CompanyViewHolder) convertView.getTag();
		}
		
		Company company = (Company) getItem(position);
		holder.nameText.setText(company.getMc());
		// Colour is set on both branches because a recycled row may still be blue.
		if(selectedDh.equals(company.getDh())) holder.nameText.setTextColor(context.getResources().getColor(R.color.blue));
		else holder.nameText.setTextColor(Color.BLACK);
		
		return convertView;
	}
	
	static class CompanyViewHolder{
		TextView nameText;
		TextView alphaText;
		RelativeLayout backgroundLayout;
	}

	@Override
	public Filter getFilter() {
		// Created once and reused for every filter call.
		if(companyFilter == null){
			companyFilter = new CompanyFilter();
		}
		return companyFilter;
	}
	
	class CompanyFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<Company> companyList;
			
			if(EmptyUtils.isEmpty(constraint.toString())){
				companyList = allCompanies;
			}else{
				companyList = new ArrayList<Company>();
				for(Company company : allCompanies){
					if(company.getMc().contains(constraint)) companyList.add(company);
				}
			}
			results.values = companyList;
			results.count = companyList.size();
			
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			displayedCompanies = (List<Company>) results.values;
			
			// An empty result invalidates the data set instead of just notifying a change.
			if(results.count > 0) notifyDataSetChanged();
			else notifyDataSetInvalidated();
		}
	}
}
