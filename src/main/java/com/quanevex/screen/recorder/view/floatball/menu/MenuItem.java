package com.quanevex.screen.recorder.view.floatball.menu;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of the float ball's menu. action gets the item's own view, so an item can keep its
 * state in the view (selected or not).
 */
public abstract class MenuItem {

    public final Drawable icon;

    public MenuItem(Drawable icon) {
        this.icon = icon;
    }

    public abstract void action(View v);
}
