package com.syrotro.gris.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 列表的搜索框：文字变化时回调 onQueryTextChange，变化完成后回调 afterQueryTextChange，
 * 按键盘上的搜索键回调 onQuerySubmit 并收起键盘。
 */
public class SearchEditText extends EditText {

	public interface SearchListener {
		/** 搜索文字变化，返回是否已处理 */
		boolean onQueryTextChange(String newText);

		/** 文字变化处理完之后，例如更新搜索结果条数 */
		void afterQueryTextChange(String newText);

		/** 按了搜索键 */
		void onQuerySubmit(String query);
	}

	private SearchListener searchListener;

	public SearchEditText(Context context) {
		super(context);
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (searchListener != null) {
					searchListener.onQueryTextChange(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (searchListener != null) {
					searchListener.afterQueryTextChange(s.toString());
				}
			}
		});
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					return true;
				}
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (searchListener != null) {
						searchListener.onQuerySubmit(getText().toString());
					}
					hideKeyboard();
					return true;
				}
				return false;
			}
		});
	}

	public void setSearchListenter(SearchListener searchListener) {
		this.searchListener = searchListener;
	}

	/** 清空搜索文字（会回调监听，列表随之取消筛选） */
	public void clearSearch() {
		setText("");
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
}
