/*
 * Starts the store app for single sign-on, with a receiver for the token broadcast registered
 * first. When the activity resumes after a pause, such as on return from the store, it reports to
 * the current listener by permission state, clears the listener and finishes. If the store cannot
 * be launched, it reports code 3 and finishes, but only when a listener is set.
 */
package com.garvabex.eim.appstore.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

public class RenewSsoActivity extends Activity {
    /**
     * Set by onPause and reset at the end of onResume; the first onResume after onCreate therefore
     * does nothing.
     */
    private boolean paused = false;
    private SsoReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLaunchIntentForPackage gives null when the package is absent or has no launch
        // activity, which leads to the else branch.
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.garvabex.store.app");
        Log.i("", "find app: sso_flag_tp: " + intent);
        Log.i("", "listener: " + SsoManager.getListener());

        // The receiver is registered before the store starts, so a token it sends at once is not
        // missed.
        registerSsoReceiver();
        if (intent != null) {
            intent.putExtra("", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else {
            if (SsoManager.getListener() != null) {
                SsoManager.getListener().onResult(new SsoResult(3, ""));
                finish();
            }
        }
    }

    private void registerSsoReceiver() {
        receiver = new SsoReceiver();
        IntentFilter filter = new IntentFilter("com.garvabex.store.app.action.sso.token");
        // The token comes from the app-store app, so on Android 13+ the receiver must be exported;
        // only a sender that holds the store's SSO token permission reaches it.
        String permission = "com.garvabex.store.app.permission.RECEIVE_SSO_TOKEN";
        if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, permission, null, RECEIVER_EXPORTED);
        else registerReceiver(receiver, filter, permission, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (paused) {
            SsoListener listener = SsoManager.getListener();
            Log.i("", "onRestart: " + listener);
            if (listener != null) {
                if (!SsoManager.hasPermission(this)) {
                    // Code 5 is sent without the token permission, code 1 with it.
                    listener.onResult(new SsoResult(5, ""));
                }
                else {
                    listener.onResult(new SsoResult(1, ""));
                }
                // Passing nulls clears the shared listener and launches nothing, so later
                // callbacks reach no one.
                SsoManager.start(null, null);
            }

            // This runs even when no listener is set.
            finish();
        }

        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered here because onCreate registered it.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
