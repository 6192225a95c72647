/*
 * Lists post infos under letter sections taken from the pinyin initial of each name, with a pinned
 * header and one highlighted row. initLetterViews labels every item with a letter and builds
 * sectionLetters, the ordered section keys with "#" last. getView shows a letter only on a
 * section's first row. getHeaderState uses sectionLetters to find where the next section begins,
 * so initLetterViews must run before headers are drawn. setSelectedIndex moves the highlight and
 * redraws.
 */
package com.syrotro.gris.uiextend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.module.BaseModule;
import com.syrotro.gris.module.PostInfo;
import com.syrotro.gris.module.PostInfoList;
import com.syrotro.gris.uiextend.view.pulltorefreshlistview.RefreshExpandableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostInfoAdapter extends SortedModuleAdapter implements RefreshExpandableList.PinnedHeaderAdapter {
	private Context context;
	/**
	 * Distinct section keys (sort-letter char codes) in display order; it stays null until
	 * initLetterViews runs.
	 */
	private List<Integer> sectionLetters;
	private int selectedIndex;
	
	public PostInfoAdapter(PostInfoList postInfoList, Context context) {
		super(postInfoList.getPostInfos());
		this.context = context;
		// Starting at the list size points past the last row, so no row is highlighted at first.
		this.selectedIndex = postInfoList.getPostInfos().size();
	}
	
	public void setSelectedIndex(int selectedIndex){
		this.selectedIndex = selectedIndex;
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostViewHolder holder = null;
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.extend_select_unit_layout_item, null);
			holder = new PostViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.select_unit_name);
			holder.alphaText = (TextView) convertView.findViewById(R.id.select_unit_alpha);
			holder.backgroundLayout =  (RelativeLayout) convertView.findViewById(R.id.select_item_backgroud_layout);
			convertView.setTag(holder);
		}else{
			holder = (PostViewHolder) convertView.getTag();
		}
		
		PostInfo postInfo = (PostInfo) getItem(position);
		
		// A row starts its section when it is the first position returned for its letter; only
		// then is the letter shown.
		if(position == getPositionForLetter(getLetterAt(position))){
			holder.alphaText.setVisibility(View.VISIBLE);
			holder.alphaText.setText(postInfo.getSortLetters());
		}else{
			holder.alphaText.setVisibility(View.GONE);
		}
		holder.nameText.setText(postInfo.getPostInfoName());
		
		// The selected row is drawn pressed with white text. Both branches set state because rows
		// are recycled.
		if(position == this.selectedIndex){
			holder.backgroundLayout.setPressed(true);
			holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			holder.backgroundLayout.setPressed(false);
			holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
		}
		
		return convertView;
	}
	
	@Override
	protected void initLetterViews() {
		sectionLetters = new ArrayList<Integer>();
		for (int i = 0; i < getCount(); i++) {
			 String postInfoName = ((PostInfo) getItem(i)).getPostInfoName();
			 String pinyinName = indexManager.toPinyin(postInfoName);
			 // An empty pinyin string or any first character outside A–Z is labelled "#".
			 String sortString = pinyinName.length() > 0 ? pinyinName.substring(0, 1).toUpperCase() : "#";
			 // For a name whose pinyin starts with "z" the letter is "Z"; a digit or symbol
			 // initial becomes "#".
			 if(sortString.matches("[A-Z]")) ((BaseModule) getItem(i)).setSortLetters(sortString.toUpperCase());
			 else ((BaseModule) getItem(i)).setSortLetters("#");
			 
			 // The sort letter's char code is stored as the section key. Sorting keeps
			 // sections in character order, and "#" is moved last below.
			 if(!sectionLetters.contains(getLetterAt(i))) sectionLetters.add(getLetterAt(i));
			 Collections.sort(sectionLetters);
		}
		moveHashSectionLast(sectionLetters);
	}
	
	
	@Override
	public int getHeaderState(int position) {
		// 0: no header, 1: header visible, 2: header pushed up by the next section
		if (position - 1 < 0) return 0;

		// Positions are one ahead of item indices. The following section is the next entry in
		// sectionLetters, which follows the row order ("#" last).
		int current = getLetterAt(position - 1);
		int next = -1;
		int nextIndex = sectionLetters.indexOf(current);
		// With sections [A, B, #], when the current row is in A the B section's first row is
		// looked up. In the last section nextIndex equals size-1, so next stays -1 and the header
		// stays at 1.
		if(nextIndex < sectionLetters.size() - 1){
			next = getPositionForLetter(sectionLetters.get(nextIndex + 1));
		}

		// If B starts at row 4, position 4 makes position-1 equal next-1 (3), so the header is
		// pushed up.
		if (next != -1 && position - 1 == next - 1) return 2;

		return 1;
	}

	@Override
    public void configureHeader(View header, int position, int alpha) {
		// The header always shows the letter of the section's first row; alpha is not used here.
		int zeroPosition = getPositionForLetter(getLetterAt(position - 1));
		PostInfo item = (PostInfo) getItem(zeroPosition);
		((TextView) header.findViewById(R.id.select_alpha_header)).setText(item.getSortLetters());
    }

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	static class PostViewHolder{
		TextView nameText;
		TextView alphaText;
		RelativeLayout backgroundLayout;
	}
}
