/*
 * Backs list views with a list of BaseModule items and filters that list by text. The first filter
 * run copies the current items into originalItems, and every later run searches that copy, so
 * filtering again with a shorter or empty text can bring items back. performFiltering builds a new
 * list, and publishResults swaps it into items and stores its size in filteredCount. Subclasses
 * supply getView and read rows through getItem.
 */
package com.syrotro.gris.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.syrotro.gris.module.BaseModule;

import java.util.ArrayList;
import java.util.List;

public class BaseListAdapter extends BaseAdapter implements Filterable {
	protected List<? extends BaseModule> items;
	private Filter filter;
	/**
	 * Unfiltered snapshot that every filter run searches; it is taken on the first run, or
	 * supplied through setOriginalItems.
	 */
	private ArrayList<BaseModule> originalItems;
	private int filteredCount = 0;
	/**
	 * Guards each copy made from originalItems while a filter runs, because Filter runs
	 * performFiltering on its own worker thread.
	 */
	private final Object lock = new Object();
	/**
	 * An extra test an item must pass after its text matches; when it is null, the text match
	 * alone decides.
	 */
	private ItemMatcher matcher;
	
	public static interface ItemMatcher{
		public <T> boolean matches(T para);
	}
	
	public void setItems(List<? extends BaseModule> t) {
		this.items = t;
	}

	public void setOriginalItems(ArrayList<BaseModule> originalItems) {
		this.originalItems = originalItems;
	}

	public BaseListAdapter(List<? extends BaseModule> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ItemFilter();
		}
		return filter;
	}
	
	public int getFilteredCount(){
		return this.filteredCount;
	}

	private class ItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (originalItems == null) {
				synchronized (lock) {
					originalItems = new ArrayList<BaseModule>(items);
				}
			}

			// A null or empty text returns a full copy of the snapshot, which undoes any earlier
			// filter.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<BaseModule> list;
				synchronized (lock) {
					list = new ArrayList<BaseModule>(originalItems);
				}
				results.values = list;
				results.count = list.size();
			} else {
				// Both sides are lower-cased and compared as a substring of toString(), so "ab"
				// keeps an item whose text is "Cabin".
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<BaseModule> values;
				synchronized (lock) {
					values = new ArrayList<BaseModule>(originalItems);
				}

				int count = values.size();
				ArrayList<BaseModule> newValues = new ArrayList<BaseModule>();

				for (int i = 0; i < count; i++) {
					BaseModule item = values.get(i);
					String valueText = item.toString().toLowerCase();
					if (valueText.contains(prefixString)) {
						if (matcher != null) {
							if (matcher.matches(item)) {
								newValues.add(item);
							}
						} else {
							newValues.add(item);
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			if (results.values != null) {
				// The result list replaces items, so getCount and getItem now read the filtered
				// rows.
				items = (List<? extends BaseModule>) results.values;
			}
			// A zero count invalidates the data set instead of only reporting a change.
			if (results.count > 0) {
				filteredCount = results.count;
				notifyDataSetChanged();
			} else {
				filteredCount = 0;
				notifyDataSetInvalidated();
			}
		}

	}
	
	public List<? extends BaseModule> getItems() {
		return items;
	}
}
