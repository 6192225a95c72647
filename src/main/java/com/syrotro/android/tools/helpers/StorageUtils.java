/*
 * Returns the external storage root path only when the storage state is MEDIA_MOUNTED and null
 * otherwise, so callers must check for null.
 */
package com.syrotro.android.tools.helpers;

import android.os.Environment;

public class StorageUtils {
    public static String getExternalStoragePath(){
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)){
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }
}
