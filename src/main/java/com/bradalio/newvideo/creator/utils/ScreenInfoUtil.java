/*
 * Reads the screen size and converts between dp and px using the display density of the context's
 * resources.
 */
package com.bradalio.newvideo.creator.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and dp conversions, from the context's display metrics.
 */
public class ScreenInfoUtil {

    /**
     * Pixels for the current configuration, so width and height swap on rotation.
     */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The result is not rounded: at density 2.75, 16 dp gives 44.0 px.
     */
    public static float dp2px(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * metrics.density;
    }

    public static float px2dp(Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / metrics.density;
    }
}
