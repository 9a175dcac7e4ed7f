/*
 * Wraps ScreenInfoUtil; dp2px rounds to the nearest whole pixel, so 1.5 becomes 2 and 1.4 becomes
 * 1.
 */
package com.quanevex.screen.recorder.utils;

import android.content.Context;

import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

/**
 * ScreenInfoUtil with dp2px rounded to whole pixels.
 */
public class ScreenUtil {

    public static int dp2px(Context context, float dp) {
        return Math.round(ScreenInfoUtil.dp2px(context, dp));
    }

    public static int screenWidth(Context context) {
        return ScreenInfoUtil.screenWidth(context);
    }
}
