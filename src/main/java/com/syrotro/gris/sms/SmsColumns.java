package com.syrotro.gris.sms;

import android.net.Uri;
import android.provider.BaseColumns;

public interface SmsColumns extends BaseColumns {
    /**
     * Root SMS provider URI. SmsObserver narrows rows by type.
     */
    public static final Uri contentUri = Uri.parse("content://sms");
}
