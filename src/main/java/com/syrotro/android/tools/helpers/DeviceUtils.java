/*
 * Queries system services about the device state. It reports whether this app's process is ranked
 * as background, briefly turns the screen on, and tells whether the lock screen is restricting
 * input.
 */
package com.syrotro.android.tools.helpers;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import java.util.List;

public class DeviceUtils {

    public static boolean isAppInBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        // Only the entry whose process name equals the package name is judged. Background or
        // service importance counts as background and anything else as foreground; if no entry
        // matches, the method returns false.
        for (RunningAppProcessInfo task : tasks) {
            if (task.processName.equals(context.getPackageName())) {
                Log.d("isBackground",task.importance+"");
                if (task.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                        || task.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                    Log.i("Background App:", task.processName);
                    return true;
                } else {
                    Log.i("Foreground App:", task.processName);
                    return false;
                }
            }
        }
        return false;
    }
    public static void wakeUpScreen(final Context context) {
        PowerManager pManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // A screen-dim wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. Acquiring it with
        // a 5000 ms timeout releases it automatically, so no release call is needed.
        final PowerManager.WakeLock mWakelock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP , "bright");
        //亮屏
        mWakelock.acquire(5000);
    }
    public static boolean isKeyguardLocked(Context ctx){
        // inKeyguardRestrictedInputMode returns true while the lock screen restricts input.
        KeyguardManager km= (KeyguardManager)ctx.getSystemService(Context.KEYGUARD_SERVICE);
        //是否处于锁屏状态
        return km.inKeyguardRestrictedInputMode();
    }
}
