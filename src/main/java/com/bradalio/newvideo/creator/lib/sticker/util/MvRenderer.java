package com.bradalio.newvideo.creator.lib.sticker.util;

import android.graphics.Canvas;

/**
 * Draws one frame on a canvas of the size last given to sizeChanged.
 */
public interface MvRenderer {
    void drawFrame(Canvas canvas);

    void sizeChanged(int width, int height);
}
