package com.syrotro.android.tools.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The one device-id helper: binding, the security check and login all send this id, and the
 * server matches them. The first id found is kept in prefs so it never changes afterwards.
 */
public class DeviceInfoUtils {
    private static final String PREFS = "device_info";
    private static final String KEY_DEVICE_ID = "device_id";
    private static String deviceId;

    public static synchronized String getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        }
        Context context = ContextHolder.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        deviceId = id;
        return deviceId;
    }

    /** The device model, e.g. for the bind request and feedback. */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /** The Android release the device runs. */
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }
}
