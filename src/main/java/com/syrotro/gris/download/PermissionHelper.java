/*
 * Requests runtime permissions through RxPermissions and reports one combined result to a
 * callback, first showing a toast asking the user to enable them in settings when they are
 * refused.
 */
package com.syrotro.gris.download;

import android.app.Activity;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;

public class PermissionHelper {

    public static void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.setLogging(true);
        // The emitted Boolean is true only when every requested permission is granted; the
        // callback runs after the toast either way.
        rxPermissions.request(permissions)
                .subscribe(granted -> {
                    if (!granted) {
                        Toast.makeText(activity, "您拒绝了权限，请到设置页面打开", Toast.LENGTH_SHORT).show();
                    }
                    callback.onResult(granted);
                });
    }

    public interface PermissionCallback {
        void onResult(Boolean granted);
    }
}
