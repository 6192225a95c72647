package com.syrotro.android.tools.util;

import android.content.Context;

import com.syrotro.android.tools.helpers.DialogUtils;

/**
 * Short toasts; they are posted to the main thread, so any thread may call this.
 */
public class ToastUtils {

    public static void showToast(Context context, String text) {
        DialogUtils.showToast(context, text);
    }
}
