package com.bradalio.newvideo.creator.lib.text;

import android.graphics.Bitmap;

import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;

/**
 * A sticker whose bitmap is the text of its MvTextDrawer.
 */
public class MvSmallTextSticker3 extends MvSticker {

    private final MvTextDrawer textDrawer;

    public MvSmallTextSticker3(MvTextDrawer textDrawer, int layoutWidth) {
        super(layoutWidth);
        this.textDrawer = textDrawer;
        renderBitmap();
    }

    public MvTextDrawer getTextDrawer() {
        return textDrawer;
    }

    /**
     * Draws the drawer's text into a new bitmap; the old one is recycled.
     */
    void renderBitmap() {
        Bitmap old = getBitmap();
        setBitmap(textDrawer.createBitmap());
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
    }
}
