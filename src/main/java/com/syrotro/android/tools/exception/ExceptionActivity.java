/*
 * Full-screen activity that shows an error message and a stack trace carried in its launching
 * Intent. createIntent stores an ErrorInfo under a key, and onCreate reads it back after binding
 * the views. A toggle button shows or hides the scrolling stack trace, and both the close button
 * and Back finish the activity.
 */
package com.syrotro.android.tools.exception;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrotro.android.tools.R2;
import com.syrotro.android.tools.module.ErrorInfo;

public class ExceptionActivity extends Activity {

	private TextView messageView;
	private TextView stackTraceView;
	private ScrollView stackTraceScroll;
	private Button closeButton;
	private ImageButton toggleButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before bindViews(), because findViewById searches it. Views must
		// be bound before setListeners() and showErrorInfo() use them.
		setContentView(R2.Layout.error_info_layout);
		bindViews();
		setListeners();
		showErrorInfo();
	}

	private void bindViews() {
		messageView = (TextView) findViewById(R2.Id.error_info_messgae);
		stackTraceScroll = (ScrollView) findViewById(R2.Id.error_info_stacktrace_sv);
		stackTraceView = (TextView) findViewById(R2.Id.error_info_stacktrace);
		closeButton = (Button) findViewById(R2.Id.close_btn);
		toggleButton = (ImageButton) findViewById(R2.Id.error_info_open_stacktrace_btn);
	}

	private void setListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only GONE and VISIBLE are flipped. If the scroll view starts INVISIBLE, the
				// button does nothing.
				if (stackTraceScroll.getVisibility() == View.GONE) {
					stackTraceScroll.setVisibility(View.VISIBLE);
				} else if (stackTraceScroll.getVisibility() == View.VISIBLE) {
					stackTraceScroll.setVisibility(View.GONE);
				}
			}
		});
	}

	private void showErrorInfo() {
		Intent intent = getIntent();
		// This key must match the one written in createIntent. If the extra is missing, the views
		// keep the text from the layout.
		ErrorInfo errorInfo = (ErrorInfo) intent
				.getSerializableExtra("bundleErrorInfo");
		if (errorInfo != null) {
			messageView.setText(errorInfo.getMessage());
			stackTraceView.setText(errorInfo.getStackTrace());
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Used by ExceptionUtils.startErrorActivity, which adds the flags needed when launching from a
	 * non-activity context.
	 */
	public static Intent createIntent(Context context, ErrorInfo errorInfo) {
		Intent intent = new Intent(context, ExceptionActivity.class);
		intent.putExtra("bundleErrorInfo", errorInfo);
		return intent;
	}

}
