// Stand-in for the JPush SDK, which no registry serves: the vendor-push plugin bridge. There is no
// vendor push channel here, so start and stop only follow the host Activity.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPluginPlatformInterface {
    private final Context context;

    public JPluginPlatformInterface(Context context) {
        this.context = context;
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }
}
