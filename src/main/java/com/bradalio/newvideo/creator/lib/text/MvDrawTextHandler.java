package com.bradalio.newvideo.creator.lib.text;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Lays a drawer's text out again on the main thread. Requests made before it runs are merged
 * into one.
 */
public class MvDrawTextHandler extends Handler {

    private static final int MSG_REDRAW = 1;

    private final MvTextDrawer drawer;

    public MvDrawTextHandler(MvTextDrawer drawer) {
        super(Looper.getMainLooper());
        this.drawer = drawer;
    }

    void requestRedraw() {
        removeMessages(MSG_REDRAW);
        sendEmptyMessage(MSG_REDRAW);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_REDRAW) {
            drawer.layoutText();
            if (drawer.onRedraw != null) {
                drawer.onRedraw.run();
            }
        }
    }
}
