package com.xk.span.zutuan.common.util;

import android.content.Context;

public class SharedPrefUtil {

    /**
     * The value stored under key in the preferences file prefName, or defaultValue if none is.
     */
    public static Object get(Context context, String key, Object defaultValue, String prefName) {
        Object value = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? defaultValue : value;
    }
}
