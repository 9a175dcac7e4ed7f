package com.quanevex.screen.recorder.utils.ffloat;

import android.view.WindowManager;

/**
 * An overlay view that FloatBallManagerUtils attaches to and detaches from the float ball's
 * WindowManager, and finds again by its name.
 */
public interface IIFLoat {

    void addToWindow(WindowManager wm);

    void removeFromWindow(WindowManager wm);

    String floatName();
}
