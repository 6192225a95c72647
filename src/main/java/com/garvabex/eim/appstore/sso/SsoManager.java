/*
 * Keeps one static listener that RenewSsoActivity and SsoReceiver both read. start stores it and
 * launches the activity, and start(null, null) clears it. The permission helpers check or request
 * the store's token permission.
 */
package com.garvabex.eim.appstore.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class SsoManager {
    private static SsoListener listener;

    public static boolean hasPermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, "com.garvabex.store.app.permission.RECEIVE_SSO_TOKEN") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it asks for it and
     * returns false, and the answer arrives later through the activity's permission callback with
     * requestCode.
     */
    public static boolean requestPermission(Activity activity, int requestCode) {
        boolean granted = false;
        if (ActivityCompat.checkSelfPermission(activity, "com.garvabex.store.app.permission.RECEIVE_SSO_TOKEN") != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity, new String[]{"com.garvabex.store.app.permission.RECEIVE_SSO_TOKEN"}, requestCode);
        }
        else {
            granted = true;
        }
        return granted;
    }

    public static void start(Context context, SsoListener listener) {
        // The listener is stored even when context is null, so start(null, null) clears it without
        // launching anything.
        SsoManager.listener = listener;
        if (listener != null && context != null) {
            Intent intent = new Intent(context, RenewSsoActivity.class);
            context.startActivity(intent);
        }
    }

    static SsoListener getListener() {
        return listener;
    }
}
