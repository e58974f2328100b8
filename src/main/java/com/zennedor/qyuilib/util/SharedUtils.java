package com.zennedor.qyuilib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennedor.qyuilib.base.QyBaseApplication;

/**
 * Key-value store on the application's SharedPreferences. A value is stored by its type (String,
 * Integer, Boolean) and read back with the type of the default given.
 */
public class SharedUtils {

    private static final String FILE_NAME = "qy_shared_data";

    private static SharedPreferences prefs() {
        return QyBaseApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Integer and Boolean keep their types, and null removes the key. Anything else, Long and
     * Float included, is stored as its toString().
     */
    public static void setParam(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        // apply() writes to disk asynchronously, but getParam sees the new value at once.
        editor.apply();
    }

    /**
     * The stored value, of the default's type; the default when nothing is stored.
     */
    public static Object getParam(String key, Object defaultValue) {
        SharedPreferences sp = prefs();
        // The default's type picks the getter. A key stored as another type throws
        // ClassCastException, and a null default reads the key as a String.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else {
            return sp.getString(key, (String) defaultValue);
        }
    }
}
