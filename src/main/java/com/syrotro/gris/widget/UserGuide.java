/*
 * A FrameLayout that stacks a ViewPager under a bottom-centred row of radio buttons, one per page.
 * setAdapter builds the buttons with ids 257 plus the page index and maps ids and indices both
 * ways; selecting a page checks its button and checking a button moves the pager, so the two stay
 * in step.
 */
package com.syrotro.gris.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class UserGuide extends FrameLayout {
	
	private final int guideId = 1;
	private ViewPager pager;
	private RadioGroup indicatorGroup;
	private List<Integer> pageIds;
	private Map<Integer, Integer> pageIndexById;
	private OnPageSelectedListener pageChangeListener;
	/**
	 * Read only in setAdapter, so setShowSelectBar must come before it; when false no buttons are
	 * made and pageIds stays empty, so page changes check nothing.
	 */
	private boolean selectBarEnabled = true;

	public UserGuide(Context context) { this(context, null); }
	public UserGuide(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		pager.setId(guideId);
		addView(pager);
		
		LinearLayout selectBar = new LinearLayout(context);
		selectBar.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		// The bar fills the frame and, added after the pager, is drawn over it with its content at
		// the bottom centre.
		LinearLayout.LayoutParams selectBarLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		selectBar.setLayoutParams(selectBarLp);
		addView(selectBar);
		
		indicatorGroup = new RadioGroup(context);
		indicatorGroup.setOrientation(RadioGroup.HORIZONTAL);
		indicatorGroup.setGravity(Gravity.CENTER);
		RadioGroup.LayoutParams indicatorGroupLp = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		indicatorGroup.setLayoutParams(indicatorGroupLp);
		selectBar.addView(indicatorGroup);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(pageIds.size() != 0) {
					// Positions index pageIds directly, so page 2 checks button id 259.
					int selectId = pageIds.get(position);
					indicatorGroup.check(selectId);
				}
				if(pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int pos) {
				
			}
		});
		indicatorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// pageIndexById turns the checked id back into a position, for example 259 into 2.
				pager.setCurrentItem(pageIndexById.get(checkedId));
			}
		});
	}
	
	
	public void setShowSelectBar(boolean enable) {
		this.selectBarEnabled = enable;
	}
	public void setAdapter(PagerAdapter adapter) {
		indicatorGroup.removeAllViews();
		pageIds = new ArrayList<Integer>();
		pageIndexById = new HashMap<Integer, Integer>();
		if(selectBarEnabled) {
			for(int i = 0; i < adapter.getCount(); i++) {
				RadioButton rb = new RadioButton(getContext());
				// Ids count up from 257, and the first button starts checked to match page 0.
				int id = 257 + i;
				rb.setId(id);
				pageIds.add(id);
				pageIndexById.put(id, i);
				if(i == 0) {
					rb.setChecked(true);
				}
				indicatorGroup.addView(rb);
			}
		}
		pager.setAdapter(adapter);
		// The offscreen limit equals the page count, so every page stays loaded beside the current
		// one.
		pager.setOffscreenPageLimit(adapter.getCount());
	}
	
	public void setOnPageChangeListener(OnPageSelectedListener listener) {
		this.pageChangeListener = listener;
	}
	
	public interface OnPageSelectedListener {
		public void onPageSelected(int position);
	}
	
	/**
	 * Fragment for one page: its view is a vertical LinearLayout filling the parent, into which
	 * contentView is added in onViewCreated.
	 */
	public static class UserGuidePager extends Fragment {
		private View contentView;
		private LinearLayout container;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The container parameter shadows the field, so this. is needed to store the new
			// layout.
			this.container = new LinearLayout(container.getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			this.container.setLayoutParams(lp);
			this.container.setOrientation(LinearLayout.VERTICAL);
			return this.container;
		}
		

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// contentView is added only here, once the container view exists, so it must be set
			// before the view is created; if it is still null the page stays empty.
			if(contentView != null) {
				container.addView(contentView);
			}
		}
	}
}
