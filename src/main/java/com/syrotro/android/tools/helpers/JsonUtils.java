/*
 * Null-safe field readers for a fastjson JSONObject. They return a zero-length string, false or 0
 * when the field is missing or null, and otherwise delegate the conversion to fastjson's typed
 * getters.
 */
package com.syrotro.android.tools.helpers;

import com.alibaba.fastjson.JSONObject;

public class JsonUtils {
    public static boolean isNull(Object jsonValue){
        return jsonValue==null;
    }
    public static String getString(JSONObject jsonObj, String fieldName){
        // get returns null both for a missing key and for an explicit JSON null, so both yield the
        // default. A null jsonObj throws NullPointerException.
        if (!isNull(jsonObj.get(fieldName)))
            return jsonObj.getString(fieldName);
        else
            return "";
    }

    public static boolean getBoolean(JSONObject jsonObj, String fieldName){
        if (!isNull(jsonObj.get(fieldName)))
            return jsonObj.getBooleanValue(fieldName);
        else
            return false;
    }

    public static int getInt(JSONObject jsonObj, String fieldName){
        if (!isNull(jsonObj.get(fieldName)))
            return jsonObj.getIntValue(fieldName);
        else
            return 0;
    }
    public static long getLong(JSONObject jsonObj, String fieldName){
        if (!isNull(jsonObj.get(fieldName)))
            return jsonObj.getLongValue(fieldName);
        else
            return 0;
    }
}
