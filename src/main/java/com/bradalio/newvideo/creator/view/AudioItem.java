/*
 * Timeline item for a MusicMedia that writes each length or position change back to the media, and
 * supplies its name, fixed colour and size.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;

import com.bradalio.newvideo.creator.play.MusicMedia;

public class AudioItem extends MusicItem {

    public AudioItem(MusicMedia musicMedia, long selectStartTime, long selectEndTime, float pixelsPerMillisecond, float densityRatio) {
        super(musicMedia, selectStartTime, selectEndTime, pixelsPerMillisecond, densityRatio);
    }
    /**
     * 重写改变长度，重新给mediaeObject的时间赋值
     */
    @Override
    public void setEndMs(long width) {
        super.setEndMs(width);
        if (musicMedia != null) {
            // Example: item 1000 to 4000 ms with media start 500 gives media end 3500 and duration
            // 3000.
            long duration = getEndMs() - getStartMs();
            long end = musicMedia.getStart() + duration;
            musicMedia.setEnd(end);
            musicMedia.setDuration(musicMedia.getEnd() - musicMedia.getStart());
        }

    }

    /**
     * 重写移动位置，重新给mediaeObject的时间赋值
     */
    @Override
    public void setStartMs(long start) {
        super.setStartMs(start);
        // The new start goes straight to the media's total start; the media's end and duration are
        // not touched here.
        musicMedia.setTotalStart(start);
    }

    /**
     * 获取选中时的名字
     */
    @Override
    public String getName() {
        if (musicMedia != null) {
            return musicMedia.getName();
        }
        return null;
    }

    /**
     * 背景色
     */
    @Override
    public int getMainColor() {
        return 0xFFFED03A;
    }

    @Override
    public int getSize(Context context) {
        return 10;
    }
}
