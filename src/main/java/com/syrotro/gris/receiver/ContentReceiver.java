/*
 * Starts LoadingActitity for every broadcast received, whatever its action or extras.
 */
package com.syrotro.gris.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrotro.gris.ui.activity.LoadingActitity;

@SuppressWarnings("unused")
public class ContentReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, LoadingActitity.class);
		// A receiver's Context is not an activity, so launching one from it needs the new-task
		// flag.
		service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(service);
	}

}
