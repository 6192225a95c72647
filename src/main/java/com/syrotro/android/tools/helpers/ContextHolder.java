/*
 * Holds one process-wide Context, set by setAppContext and used by getString2 to look up string
 * resources. getString2 throws NullPointerException if no context has been set.
 */
package com.syrotro.android.tools.helpers;

import android.content.Context;

public class ContextHolder {

    private static Context appContext;

    public static void setAppContext(Context appContext) {
        ContextHolder.appContext = appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getString2(int resId){
        return appContext.getResources().getString(resId);
    }
}
