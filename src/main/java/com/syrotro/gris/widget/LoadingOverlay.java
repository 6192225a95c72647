/*
 * Inflates one loading view at construction and reuses it: show attaches it to the given parent
 * after removing any view found there by the _loading_view id, and hide removes it from the last
 * parent passed to show.
 */
package com.syrotro.gris.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrotro.gris.R;

public class LoadingOverlay {
	
	private ViewGroup parent;
	private View loadingView;
	
	public LoadingOverlay(Context context) {
		loadingView = LayoutInflater.from(context).inflate(R.layout.loading, null);
	}
	
	public void show(ViewGroup parentView) {
		this.parent = parentView;
		View loadingView = this.parent.findViewById(R.id._loading_view);
		if(loadingView != null) {
			this.parent.removeView(loadingView);
		}
		this.loadingView.setFocusable(true);
		this.parent.addView(this.loadingView);
	}
	
	public void hide() {
		if(parent != null) {
			parent.removeView(loadingView);
		}
	}
	
}
