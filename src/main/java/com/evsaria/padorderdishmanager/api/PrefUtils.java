/*
 * Reads and writes settings in one private SharedPreferences file named NB_pad_dish: an int
 * display mode under show_type, and string sets under keys the caller chooses. Every method opens
 * the file through getSharedPreferences. Writes use commit, so the value is stored before the call
 * returns.
 */
package com.evsaria.padorderdishmanager.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;

/**
 * sp工具类
 */

public class PrefUtils {
    // 显示方式
    public static final String PREF_SHOW_TYPE = "show_type";

    // sp默认文件
    private static final String SP_DEFAULT_NAME = "NB_pad_dish";

    /**
     * 获取sp操作类
     *
     * @param context
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SP_DEFAULT_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * 保存显示方式
     *
     * @param context
     */
    public static void saveShowType(Context context, int showType) {
        getSharedPreferences(context).edit()
                .putInt(PREF_SHOW_TYPE, showType).commit();
    }

    /**
     * 获取显示方式
     *
     * @param context
     * @return 默认0
     */
    public static int getShowType(Context context) {
        // Returns 0 until saveShowType has stored a value.
        return getSharedPreferences(context).getInt(PREF_SHOW_TYPE, 0);
    }

    /**
     * 获取指定字段的sp
     *
     * @param context
     * @param key          键名
     * @param defaultValue 如果取不到，返回默认值
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Set<String> getStringSet(Context context,
                                           String key, Set<String> defaultValue) {
        SharedPreferences sp = getSharedPreferences(context);
        // Returns defaultValue when the key has never been written; the TargetApi marks that
        // string sets need API level 11.
        return sp.getStringSet(key, defaultValue);
    }

    /**
     * 保存指定字段的sp
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void putStringSet(Context context, String key, Set<String> value) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putStringSet(key, value).commit();

    }

}
