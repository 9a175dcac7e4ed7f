/*
 * Timeline item for a sticker that keeps the MvVideoSticker's startPosScale and endPosScale in
 * step with the item's own start and end times; minSTM and maxEDM are only stored and returned for
 * callers.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradalio.newvideo.creator.adapter.VPAdapter;
import com.bradalio.newvideo.creator.element.MvVideoSticker;

public class StickerItem extends BaseItemView {

    private MvVideoSticker videoSticker;
    private long minSTM;//可拉伸的最小值
    private long maxEDM;//可拉伸的最大值

    /**
     * videoSticker must be non-null, since both positions are set on it here.
     */
    public StickerItem(MvVideoSticker videoSticker, long startTime, long endTime, float startIndex, float endIndex) {
        super(startTime, endTime, startIndex, endIndex);
        this.videoSticker = videoSticker;
        videoSticker.startPosScale = startTime;
        videoSticker.endPosScale = endTime;
    }

    @Override
    public int getSize(Context context) {
        if (videoSticker != null) {
            return (int) VPAdapter.timeToDistance(4000L);
        }
        return 0;
    }

    @Override
    public void setStartMs(long startMs) {
        super.setStartMs(startMs);
        //子效果时间轴要跟着改变
        videoSticker.startPosScale = startMs;
    }

    @Override
    public void setEndMs(long endMs) {
        super.setEndMs(endMs);
        long effectDuration = getEndMs() - getStartMs();
        long triggerEndPos = videoSticker.startPosScale + effectDuration;
        if (triggerEndPos != videoSticker.endPosScale) {
            videoSticker.endPosScale = triggerEndPos;
        }
    }



    /**
     * Null when there is no sticker or no inner sticker object.
     */
    public Bitmap getContent() {
        Bitmap res = null;
        if (videoSticker != null && videoSticker.sticker != null) {
            res = videoSticker.sticker.getBitmap();
        }
        return res;
    }

    @Override
    public int getMainColor() {
        return 0xff7DE4BF;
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

    public MvVideoSticker getVideoSticker() {
        return videoSticker;
    }

}
