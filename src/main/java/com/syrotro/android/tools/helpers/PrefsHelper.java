/*
 * Wraps the app's default SharedPreferences in one process-wide instance. init must run before
 * getInstance, which otherwise logs an error and returns null. put stores String, Integer, Float,
 * Long and Boolean values natively and any other value as a fastjson string, which getObject and
 * getList parse back into a bean or a list.
 */
package com.syrotro.android.tools.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class PrefsHelper {

    private static String tag = "SharedPreferencesHelper";
    /**
     * Replaced on every init call; null until the first one.
     */
    private static PrefsHelper instance = null;
    private Context context = null;
    private SharedPreferences preferences = null;

    private PrefsHelper(Context context) {
        // Holding the application context keeps a shorter-lived context, such as an activity, from
        // being kept alive by this singleton.
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 全局初始化，建议放到BaseActivity中
     *
     * @param context Context
     */
    public static void init(Context context) {
        instance = new PrefsHelper(context);
    }

    /**
     * 获取实例
     *
     * @return PrefsHelper
     */
    public static PrefsHelper getInstance() {
        if (instance == null) {
            Log.e(tag, "系统启动异常：SharedPreferences未被初始化");
            return null;
        }
        return instance;
    }

    /**
     * 存储值
     *
     * @param key   键
     * @param value 值
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Dispatch goes by runtime type. A Double or Short, for example, takes the JSON branch and
        // is stored as a string, so it must be read back with getString or getObject, not with a
        // numeric getter.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, toJson(value));
        }
        // commit writes synchronously and blocks the calling thread until the save finishes.
        editor.commit();
    }

    /**
     * 读取Boolean值
     *
     * @param key      键
     * @param defValue 默认值
     * @return Boolean
     */
    public Boolean getBoolean(String key, boolean defValue) {
        // Reading a key stored under another type throws ClassCastException, for example
        // getBoolean on a key that was put as a String.
        return preferences.getBoolean(key, defValue);
    }

    /**
     * 读取String类型值
     *
     * @param key      键
     * @param defvalue 默认值
     * @return String
     */
    public String getString(String key, String defvalue) {
        return preferences.getString(key, defvalue);
    }

    /**
     * 读取Int类型值
     *
     * @param key      键
     * @param defValue 默认值
     * @return int
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * 读取JavaBean
     *
     * @param key 键
     * @return T
     */
    public <T> T getObject(String key, Class<T> tClass) {
        String jsonStr = preferences.getString(key, "");
        // A missing key or a zero-length stored string returns null; otherwise the stored JSON is
        // parsed into tClass.
        return (!jsonStr.equals("")) ? parseObject(jsonStr, tClass) : null;
    }

    /**
     * 读取列表
     *
     * @param key 键
     * @return List<T>
     */
    public <T> List<T> getList(String key, Class<T> tClass) {
        String jsonStr = preferences.getString(key, "");
        // Same rule as getObject, but parseArray turns a JSON array into a list of tClass.
        return (!jsonStr.equals("")) ? parseList(jsonStr, tClass) : null;
    }

    /**
     * 将Object转化成JSON
     *
     * @param object Object
     * @return String
     */
    private String toJson(Object object) {
        return JSONObject.toJSONString(object);
    }

    /**
     * 将JSON转化成JavaBean
     *
     * @param json JSON字符串
     * @return T
     */
    private <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    /**
     * 将JSON转化为List<T>
     */
    private <T> List<T> parseList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
