/*
 * Stand-in for LabelView (com.hzc.label), a label-flow view that no registry serves. A small working
 * replacement written from its callers: the adapter's items are laid out as tappable labels that wrap
 * onto new lines; one label at a time can be selected (tap again to clear), getSelected() returns its
 * item or null, and with delete enabled a long press removes a label.
 */
package com.hzc.label;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LabelView extends ViewGroup {

	private LabelAdapter<?> adapter;
	private boolean enableDelete = true;
	private int selectedIndex = -1;
	private final int spacing;

	public LabelView(Context context) {
		this(context, null);
	}

	public LabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
	}

	public void setEnableDelete(boolean enableDelete) {
		this.enableDelete = enableDelete;
	}

	public void setAdapter(LabelAdapter<?> adapter) {
		this.adapter = adapter;
		selectedIndex = -1;
		buildLabels();
	}

	/** The item of the selected label, or null when none is selected. */
	public Object getSelected() {
		if (adapter == null || selectedIndex < 0 || selectedIndex >= adapter.items.size()) {
			return null;
		}
		return adapter.items.get(selectedIndex);
	}

	private void buildLabels() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.items.size(); i++) {
			final int index = i;
			TextView label = new TextView(getContext());
			label.setText(adapter.textAt(i));
			label.setGravity(Gravity.CENTER);
			label.setPadding(spacing * 2, spacing, spacing * 2, spacing);
			label.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
				}
			});
			label.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!enableDelete) {
						return false;
					}
					adapter.deleteAt(index);
					return true;
				}
			});
			addView(label);
		}
		refreshStates();
	}

	private void select(int index) {
		int old = selectedIndex;
		selectedIndex = (old == index) ? -1 : index;
		if (old >= 0 && old != selectedIndex) {
			adapter.changedAt(old, false);
		}
		if (selectedIndex >= 0) {
			adapter.changedAt(selectedIndex, true);
		}
		refreshStates();
	}

	private void refreshStates() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView label = (TextView) getChildAt(i);
			boolean selected = (i == selectedIndex);
			label.setSelected(selected);
			label.setBackgroundColor(selected ? Color.parseColor("#01aef0") : Color.parseColor("#eeeeee"));
			label.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			if (!unbounded && x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			x += w + spacing;
			usedWidth = Math.max(usedWidth, x);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int width = unbounded ? usedWidth : resolveSize(usedWidth, widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(y + lineHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l;
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	/** Supplies the labels: the text of each item and the answers to selection and deletion. */
	public abstract class LabelAdapter<T> {
		private final List<T> items;

		public LabelAdapter(List<T> items) {
			this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
		}

		public abstract String getLabelText(T item);

		public abstract void onSelectChanged(T item, boolean selected);

		public abstract void onDelete(T item);

		String textAt(int index) {
			return getLabelText(items.get(index));
		}

		void changedAt(int index, boolean selected) {
			onSelectChanged(items.get(index), selected);
		}

		void deleteAt(int index) {
			T item = items.remove(index);
			if (selectedIndex == index) {
				selectedIndex = -1;
			} else if (selectedIndex > index) {
				selectedIndex--;
			}
			onDelete(item);
			buildLabels();
		}
	}
}
