/*
 * Handles the store's token broadcast. When the token and user extras are both non-empty and a
 * listener is set, it parses the user JSON into a UserInfo and calls onToken. With a missing extra
 * it reports code 4 instead. In either case the shared listener is cleared afterwards.
 */
package com.garvabex.eim.appstore.sso;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if ("com.garvabex.store.app.action.sso.token".equals(intent.getAction())) {
            Log.i("", "onReceiver listener: " + SsoManager.getListener());
            // Any exception from handling, including one thrown by the listener, is logged here
            // and not rethrown.
            try {
                handleTokenIntent(intent);
            } catch (Exception e) {
                Log.w("", e.getMessage(), e);
            }
        }
    }

    private static void handleTokenIntent(Intent intent) {
        if (intent == null) {
            if (SsoManager.getListener() != null) {
                SsoManager.getListener().onResult(new SsoResult(4, ""));
            }
            SsoManager.start(null, null);
            return;
        }

        final String token = intent.getStringExtra("sso_flag_token");
        String userJsonString = intent.getStringExtra("sso_flag_user");

        // TextUtils.isEmpty is true for null or a zero-length string, so both extras must be
        // present and non-blank.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userJsonString)) {
            if (SsoManager.getListener() != null) {
                UserInfo userInfo = new UserInfo();
                // Missing keys read as an empty string through optString; for example, a user
                // string holding only uid 7 gives uid "7" and empty strings elsewhere. If the JSON
                // is malformed, the error is logged and onToken still receives the UserInfo as
                // filled so far.
                try {
                    JSONObject json = new JSONObject(userJsonString);
                    userInfo.setUid(json.optString("uid"));
                    userInfo.setName(json.optString("name"));
                    userInfo.setAccount(json.optString("account"));
                    userInfo.setGroup(json.optString("group"));
                    userInfo.setAvatar(json.optString("avatar"));
                    userInfo.setPhone(json.optString("phone"));
                    userInfo.setExtra(json.optString(""));
                } catch (JSONException e) {
                    Log.w("", e.getMessage(), e);
                }
                SsoManager.getListener().onToken(token, userInfo);
            }
        }
        else {
            if (SsoManager.getListener() != null) {
                SsoManager.getListener().onResult(new SsoResult(4, ""));
            }
        }
        // Clearing the listener after every broadcast means a second token broadcast reaches no
        // listener.
        SsoManager.start(null, null);
    }
}
