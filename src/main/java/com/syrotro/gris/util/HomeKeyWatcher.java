package com.syrotro.gris.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the home key through the system's ACTION_CLOSE_SYSTEM_DIALOGS broadcast: reason
 * "homekey" is a short press, "recentapps" or "assist" a long press.
 */
public class HomeKeyWatcher {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

	private Context context;
	private IntentFilter filter;
	private HomeKeyListener listener;
	private BroadcastReceiver receiver;

	public interface HomeKeyListener {
		void onHomeKey();

		void onLongHomeKey();
	}

	public HomeKeyWatcher(Context context) {
		this.context = context;
		this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setListener(HomeKeyListener listener) {
		this.listener = listener;
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
					return;
				}
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason == null || HomeKeyWatcher.this.listener == null) {
					return;
				}
				if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					HomeKeyWatcher.this.listener.onHomeKey();
				} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS) || reason.equals(SYSTEM_DIALOG_REASON_ASSIST)) {
					HomeKeyWatcher.this.listener.onLongHomeKey();
				}
			}
		};
	}

	public void start() {
		if (receiver != null) {
			context.registerReceiver(receiver, filter);
		}
	}

	public void stop() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}
}
