/*
 * Base for plain activities that pushes each instance onto the shared ActivityStack on create and
 * pops it on destroy. It keeps the soft keyboard hidden when the window opens, hides it on touches
 * the activity receives, and asks AppSession to check for a restart before each resume. Subclasses
 * must call super in onCreate and onDestroy to keep the stack consistent.
 */
package com.syrotro.gris.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.syrotro.android.tools.helpers.ActivityStack;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.AppHolder;
import com.syrotro.gris.util.AppSession;

public class BaseActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().push(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onDestroy()
	{
		ActivityStack.getInstance().pop(this);
		super.onDestroy();
	}

	public AppContext getAppContext()
	{
		return (AppContext) getApplication();
	}
	
	public AppHolder getGrisHelper()
	{
		return AppHolder.getInstance(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when a focused view with a window token exists.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }
	
	
	@Override
	protected void onResume()
	{
		AppSession.checkRestart(this);
		super.onResume();
	}
}
