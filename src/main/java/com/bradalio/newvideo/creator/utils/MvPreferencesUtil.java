package com.bradalio.newvideo.creator.utils;

import android.content.Context;

/**
 * String values kept in a named SharedPreferences file. get returns null for a key never saved
 * (MvStickerManager tells a saved order from none by null).
 */
public class MvPreferencesUtil {

    public static String get(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void save(Context context, String prefsName, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
