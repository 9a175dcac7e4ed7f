/*
 * A sticker canvas that also keeps its own list of every added sticker. setTime pushes a time to
 * each GIF sticker in that list and redraws when any of them changed frame. Stickers that are not
 * MvGifSticker are stored but skipped by setTime.
 */
package com.bradalio.newvideo.creator.gif;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;
import com.bradalio.newvideo.creator.lib.sticker.drawonview.MvStickerCanvasView;

import java.util.ArrayList;
import java.util.List;

public class MvGifStickerCanvasView extends MvStickerCanvasView {


    public MvGifStickerCanvasView(Context context) {
        super(context);
    }


    public MvGifStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Filled only by addSticker; nothing in this class removes entries, so stickers stay here
     * after any removal done elsewhere.
     */
    private List<MvSticker> mStickerList = new ArrayList<>();

    /**
     * 设置显示时间
     *
     * @param time 时间
     */
    public void setTime(int time) {
        if (mStickerList.size() == 0) return;

        for (MvSticker sticker : mStickerList) {
            if (sticker instanceof MvGifSticker) {
                if (((MvGifSticker) sticker).setTime(time)) {
                    // May run once per changed GIF sticker in one call; each call only requests a
                    // redraw.
                    invalidate();
                }
            }
        }
    }


    @Override
    public int addSticker(MvSticker sticker, Matrix unionMatrix, Matrix imageMatrix, Matrix gestureMatrix) {

        // Recorded before delegating, whatever value the base addSticker returns.
        mStickerList.add(sticker);

        return super.addSticker(sticker, unionMatrix, imageMatrix, gestureMatrix);
    }
}
