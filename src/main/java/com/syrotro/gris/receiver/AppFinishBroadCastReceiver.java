/*
 * Clears the shared AppSession and logs it when a broadcast with the app-finish action arrives; a
 * broadcast with any other action is ignored.
 */
package com.syrotro.gris.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrotro.gris.util.AppSession;

@SuppressWarnings("unused")
public class AppFinishBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.syrotro.android_APP_FINISH")){
			Log.d("app_finish","finish");
			AppSession.clear();
		}
	}

}
