/*
 * Wraps one private SharedPreferences file named at construction. Every write goes through apply,
 * which returns before the disk write, while later reads in the process already see the new value.
 */
package com.xk.span.zutuan.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file; getters answer false, 0 or "" for a key never stored.
 */
public class PrefsHelper {

    private final SharedPreferences prefs;

    public PrefsHelper(Context context, String file) {
        prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        // A key stored with another type makes SharedPreferences throw ClassCastException, e.g.
        // put("n", 5L) followed by getInt("n").
        return prefs.getBoolean(key, false);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * Stores a Boolean, Integer or Long as such, anything else as its text.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value is stored as the text "null", and a Float or Double comes back only as
            // text through getString.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
