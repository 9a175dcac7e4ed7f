package com.quanevex.screen.recorder.view.floatball.menu;

/**
 * Sizes of the ball's menu: the diameter of the arc the items sit on, and each item's size.
 */
public class FloatMenuCfg {

    public final int size;
    public final int itemSize;

    public FloatMenuCfg(int size, int itemSize) {
        this.size = size;
        this.itemSize = itemSize;
    }
}
