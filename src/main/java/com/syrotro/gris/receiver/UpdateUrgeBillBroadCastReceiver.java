/*
 * On the UPDATE_URGE_BILL action, asks AppContext to refresh urge bills for the logged-in user,
 * then opens MainFunctionActivity with mainGotoWhere 3 when the isOpenUrgeBill extra is true.
 */
package com.syrotro.gris.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import java.util.HashMap;
import java.util.Map;

public class UpdateUrgeBillBroadCastReceiver extends BroadcastReceiver {
	/**
	 * Holds the flag from the last handled broadcast; it is false when the extra is absent.
	 */
	public boolean urgeBillOpened;
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("com.syrotro.gris.UPDATE_URGE_BILL")) {
			refreshUrgeBill(context);
			urgeBillOpened = intent.getBooleanExtra("isOpenUrgeBill",false);//未打开前是false
			Log.d("isOpenUrgeBill", urgeBillOpened+"");
			if(urgeBillOpened){
				Intent intent1 = new Intent(context,
					MainFunctionActivity.class);
				intent1.putExtra("mainGotoWhere", 3);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent1);
			}
		}
	}

	private void refreshUrgeBill(Context context) {
		// The application object must be an AppContext, and LoginHandle.getUser() must return a
		// user for its code to be read.
		AppContext appContext = (AppContext) context.getApplicationContext();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userCode", LoginHandle.getUser().getUserCode());
		appContext.updateUrgeBill(context, params);
	}
}
