/*
 * Wraps one private SharedPreferences file named by the caller. It reads integers with 0 as the
 * default, writes integers, and keeps one boolean under a fixed key. Each write uses commit, which
 * blocks until the value is saved.
 */
package com.evsaria.padorderdishmanager.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class SharePrefHelper {
    private static final String CLASSIFY_TITLE = "classify_title";
    private final SharedPreferences sp;

    public SharePrefHelper(Context context, String file) {
        sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public int getSharePreInt(String key) {
        return sp.getInt(key, 0);
    }

    public void setSharePre(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    /** 是否隐藏分类标题栏 */
    public boolean getClissifyTitle() {
        // Defaults to false when nothing is saved.
        return sp.getBoolean(CLASSIFY_TITLE, false);
    }

    public void setClissifyTitle(boolean hide) {
        sp.edit().putBoolean(CLASSIFY_TITLE, hide).commit();
    }
}
