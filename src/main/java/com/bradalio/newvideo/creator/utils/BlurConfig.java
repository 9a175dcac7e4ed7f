/*
 * Provides a scale shrinking the shorter side to 120 pixels, and a fixed blur value of 8.
 */
package com.bradalio.newvideo.creator.utils;

public class BlurConfig {

    public static final int step = 120;

    public static float getScaleConfig(int w, int h) {
        float config = (float) step / Math.min(w, h);
        return config;
    }

    public static int getBlurConfig(int w, int h) {
        int config = 8;

        return config;
    }
}
