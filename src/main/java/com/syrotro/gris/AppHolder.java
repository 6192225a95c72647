/*
 * Holds one process-wide instance that keeps the application context from the first getInstance
 * call and the Application cast to AppContext.
 */
package com.syrotro.gris;

import android.app.Application;
import android.content.Context;

public class AppHolder {
	private static AppHolder instance;
	private Context context;
	private AppContext appContext;

	public static AppHolder getInstance(Context context) {
		if (instance == null) {
			instance = new AppHolder();
			instance.context = context.getApplicationContext();
		}
		return instance;
	}
	
	public void setApplication(Application application){
		this.appContext = (AppContext) application;
	}

}
