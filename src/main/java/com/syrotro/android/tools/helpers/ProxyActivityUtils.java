/*
 * Reports whether any activity that resolves a fixed implicit intent (a custom action plus the
 * DEFAULT category) has a class name in activityNames. It returns 2 when one is found and 1
 * otherwise.
 */
package com.syrotro.android.tools.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class ProxyActivityUtils {

    /**
     * Public and mutable, so adding or removing names here changes what getProxyStatus matches.
     */
    public static List<String> activityNames = new ArrayList<>();
    static {
        activityNames.add("com.syrotro.gris.ui.activity.L4ProxyInitActivity");
        activityNames.add("com.syrotro.gris.ui.activity.L4ProxyInitForCodeActivity");
        activityNames.add("com.syrotro.gris.ui.activity.L4ProxyInitForGDTActivity");
    }
    /**
     * 代理微L4状态
     * @param ctx
     * @return activity不存在 1  activity存在 2
     */
    public static int getProxyStatus(Context ctx){
        PackageManager pm = ctx.getPackageManager();
        Intent activityIntent = new Intent("com.syrotro.gris.action.MAIN", null);
        activityIntent.addCategory("android.intent.category.DEFAULT");
        List<ResolveInfo> activityList = pm.queryIntentActivities(activityIntent, 0);
        for(ResolveInfo info : activityList) {
            // activityInfo.name is the activity's fully qualified class name, not a package name.
            // The first match returns 2; an empty result or no match returns 1.
            String packageName = info.activityInfo.name;
            if(activityNames.contains(packageName)){
                return 2;
            }
        }
        return 1;
    }

}
