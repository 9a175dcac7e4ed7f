/*
 * Timeline item for a text sticker. It uses the same MvVideoSticker type as stickers and mirrors
 * the item's start and end times into startPosScale and endPosScale, while minSTM and maxEDM are
 * only held for callers.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradalio.newvideo.creator.adapter.VPAdapter;
import com.bradalio.newvideo.creator.element.MvVideoSticker;

public class TxtItem extends BaseItemView {

    private MvVideoSticker textSticker;
    private long minSTM;//可拉伸的最小值
    private long maxEDM;//可拉伸的最大值

    /**
     * textSticker must be non-null, because both positions are copied onto it here.
     */
    public TxtItem(MvVideoSticker textSticker, long startTime, long endTime, float startIndex, float endIndex) {
        super(startTime, endTime, startIndex, endIndex);
        this.textSticker = textSticker;
        textSticker.startPosScale = startTime;
        textSticker.endPosScale = endTime;
    }

    @Override
    public int getSize(Context context) {
        if (textSticker != null) {
            return (int) VPAdapter.timeToDistance(4000L);
        }
        return 0;
    }

    @Override
    public void setStartMs(long startMs) {
        super.setStartMs(startMs);
        //子效果时间轴要跟着改变
        textSticker.startPosScale = startMs;
    }

    @Override
    public void setEndMs(long endMs) {
        super.setEndMs(endMs);
        long effectDuration = getEndMs() - getStartMs();
        long triggerEndPos = textSticker.startPosScale + effectDuration;
        if (triggerEndPos != textSticker.endPosScale) {
            textSticker.endPosScale = triggerEndPos;
        }
    }



    /**
     * Null when the sticker or its inner sticker object is missing.
     */
    public Bitmap getContent() {
        Bitmap res = null;
        if (textSticker != null && textSticker.sticker != null) {
            res = textSticker.sticker.getBitmap();
        }
        return res;
    }

    @Override
    public int getMainColor() {
        return 0xffFF5B00;
    }

    public long getMinSTM() {
        return minSTM;
    }

    public void setMinSTM(long minSTM) {
        this.minSTM = minSTM;
    }

    public long getMaxEDM() {
        return maxEDM;
    }

    public void setMaxEDM(long maxEDM) {
        this.maxEDM = maxEDM;
    }

    public MvVideoSticker getTextSticker() {
        return textSticker;
    }

}
