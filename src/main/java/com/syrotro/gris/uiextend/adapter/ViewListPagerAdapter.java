/*
 * Serves a fixed list of prebuilt views as ViewPager pages; each page's key object is the view
 * itself, which isViewFromObject checks by identity.
 */
package com.syrotro.gris.uiextend.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
	
	List<View> pages;

	public ViewListPagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Any exception from addView is ignored, and the same page is still returned.
		try {
			((ViewPager) container).addView(pages.get(position), 0);
		} catch (Exception e) {
		}
		return pages.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Page 0 is never removed from the container; other pages are removed when the pager
		// releases them.
		if (position > 0) {
			((ViewPager) container).removeView(pages.get(position));
		}
	}
}
