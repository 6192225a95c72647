/*
 * Base for screens that register themselves in the shared ActivityStack from onCreate until
 * onDestroy, and that check for a session timeout on every resume. It gives subclasses the
 * context, preferences and application. The three abstract init hooks are never called here; each
 * subclass calls them from its own onCreate or leaves them empty.
 */
package com.syrotro.gris.uiextend.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.syrotro.android.tools.helpers.ActivityStack;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.util.AppSession;

public abstract class BaseActivity extends FragmentActivity{
	protected Context context;
	protected PrefsHelper prefs;
	protected AppContext appContext;
	protected ActivityStack activityManager;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.context = this;
        this.prefs = PrefsHelper.getInstance();
        // The same cast as getAppContext, kept in a field once per creation.
        this.appContext = (AppContext) getApplication();
        this.activityManager = ActivityStack.getInstance();
        this.activityManager.push(this);

    }
	@Override
	protected void onDestroy() {
		this.activityManager.pop(this);
		super.onDestroy();
	}
	protected AppContext getAppContext(){
		return (AppContext)getApplication();
	}
	@Override  
	protected void onResume() {  
		//检查会话是否超时
		AppSession.checkRestart(this);
	    // AppSession checks the session age before super.onResume runs.
	    super.onResume();  
	}
    protected abstract void initViews();
    protected abstract void initListeners();
    protected abstract void initData();
}
