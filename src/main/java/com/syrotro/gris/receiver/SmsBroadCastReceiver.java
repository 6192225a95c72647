/*
 * On an SMS_RECEIVED broadcast, rebuilds each SmsMessage from the "pdus" extra, logs every body
 * and sender, and opens an UrgeMatterDialog for each message whose sender equals the literal
 * checked in the loop.
 */
package com.syrotro.gris.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.syrotro.gris.dialog.UrgeMatterDialog;

public class SmsBroadCastReceiver extends BroadcastReceiver {
	

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			SmsMessage[] messages = null;
			Bundle extras = intent.getExtras();
			// A broadcast without extras is skipped; otherwise each PDU holds the raw bytes of one
			// message part.
			if (extras != null) {
				Object[] pdus = (Object[]) extras.get("pdus");
				messages = new SmsMessage[pdus.length];
				
				for (int i = 0; i < pdus.length; i++) {
					// 将接收到的字节转化为短信
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
				for (SmsMessage message : messages) {
					Log.i("ReceivingSMSReceiver", message.getMessageBody());
					String mobileNum = message.getOriginatingAddress();
					Log.i("ReceivingSMSReceiver", mobileNum);
					if (mobileNum.equals("")) {

						showSmsDialog(context);
					}
				}
			}
		}
	}

	private void showSmsDialog(Context context) {
		final UrgeMatterDialog dialog = new UrgeMatterDialog(context);
		// Either listener closes the dialog; the second uses cancel(), which also fires any cancel
		// listener before dismissing.
		dialog.setListeners(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
}
