/*
 * Wraps one private SharedPreferences file named by PREFS_NAME, and commits every write at once.
 * getInstance builds the single helper with double-checked locking, while the preferences and
 * editor live in static fields shared by all instances.
 */
package com.veltato.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    public  static final String PREFS_NAME="SharedPreferencesUtil";
    // SharedPreferences 对象
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    private static volatile PreferencesHelper instance;

    /**
     * 构造函数
     */
    public PreferencesHelper(Context context) {
        // The constructor is public and overwrites the static fields, so any further construction
        // also rebinds what the singleton uses.
        preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }


    public static PreferencesHelper getInstance(Context context){
        if (instance == null) {
            synchronized (PreferencesHelper.class) {
                if (instance == null)
                    instance = new PreferencesHelper(context);
            }
        }
        return instance;
    }



    /**
     * 存储 String数据
     */
    public void putString(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously and its boolean result is dropped, so a failed write goes
        // unnoticed by callers.
        editor.commit();
    }

    /**
     * 存储 Boolean数据
     */
    public void putBoolean(String key,boolean value){
        editor.putBoolean(key,value);
        editor.commit();
    }

    /**
     * 获取Boolean数据
     */
    public boolean getBoolean(String key) {
        // A missing key reads as false, so it cannot be told apart from a stored false.
        return preferences.getBoolean(key, false);
    }

    /**
     * 获取String数据
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * 清除数据
     */
    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }


}
