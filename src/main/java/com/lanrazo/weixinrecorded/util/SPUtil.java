/*
 * Stores and reads single values in one private SharedPreferences file, picking the typed setter
 * or getter from the runtime class of the value or of the default, so a key must be written and
 * read with the same type.
 */
package com.lanrazo.weixinrecorded.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在手机里面的数据，一个SharedPreferences文件，按值的类型存取
 */
public class SPUtil {

    /**
     * put and get both open this file name, so they see the same entries.
     */
    public static final String FILE_NAME = "share_data";

    /**
     * 保存数据，value 可以是 String、Integer、Boolean、Float、Long；其它类型按 toString 保存
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other value, null included, is stored as String.valueOf(value), so null becomes
            // the text "null" and a Double becomes its decimal text.
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following get already sees the value.
        editor.apply();
    }

    /**
     * 读取数据，按默认值的类型读取；没有保存过时返回默认值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A default that is not Integer, Boolean, Float or Long must be a String or null,
        // otherwise this cast throws ClassCastException.
        return sp.getString(key, (String) defaultObject);
    }
}
