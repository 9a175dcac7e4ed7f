package com.quanevex.screen.recorder.view.floatball.ball;

import android.graphics.drawable.Drawable;

/**
 * Size, icon and starting edge of one float ball.
 */
public class FloatBallCfg {

    /**
     * The edge the ball starts on, vertically centred.
     */
    public enum Gravity {
        LEFT_CENTER, RIGHT_CENTER
    }

    public final int size;
    public final Drawable icon;
    public final Gravity gravity;
    /**
     * Vertical offset in px from the centred start position.
     */
    public final int offsetY;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity) {
        this(size, icon, gravity, 0);
    }

    public FloatBallCfg(int size, Drawable icon, Gravity gravity, int offsetY) {
        this.size = size;
        this.icon = icon;
        this.gravity = gravity;
        this.offsetY = offsetY;
    }
}
