/*
 * Started service that keeps a static reference to itself from onCreate, so other code can reach
 * reportError through getInstance(). getInstance() returns null until start() has run and the
 * service has been created. onBind returns null, so the service cannot be bound.
 */
package com.syrotro.android.tools.exception;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.syrotro.android.tools.module.ErrorInfo;

public class ExceptionService extends Service {

	private static ExceptionService instance = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void reportError(ErrorInfo errorInfo) {
		ExceptionUtils.startErrorActivity(this, errorInfo);
	}

	public static ExceptionService getInstance() {
		return instance;
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, ExceptionService.class);
		context.startService(intent);
	}
}
