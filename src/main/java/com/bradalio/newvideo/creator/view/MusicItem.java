/*
 * Timeline item for a music clip that keeps its MusicMedia in step with the item's time span:
 * moving the start sets the media's total start, and changing the end moves the media's end.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;

import com.bradalio.newvideo.creator.adapter.VPAdapter;
import com.bradalio.newvideo.creator.play.MusicMedia;

public class MusicItem extends BaseItemView {

    public MusicMedia musicMedia;

    public MusicItem(MusicMedia musicMedia, long startMs, long endMs, float initX, float y) {
        super(startMs, endMs, initX, y);
        this.musicMedia = musicMedia;
    }

    @Override
    public int getSize(Context context) {
        // The width on the timeline comes from the media's cut duration, and is 0 without media.
        if (musicMedia != null)
            return (int) VPAdapter.timeToDistance(musicMedia.getCutDuration());
        return 0;
    }

    @Override
    public void setEndMs(long endMs) {
        super.setEndMs(endMs);
        long length = getEndMs() - getStartMs();
        long mediaDuration = musicMedia.getDuration();
        // The new media end is its start plus the item length, capped at the full duration: start
        // 2000, length 5000 and duration 6000 give 6000 rather than 7000.
        long nl = musicMedia.getStart() + length;
        if (nl != musicMedia.getEnd()) {
            long end;
            if (nl <= mediaDuration)
                end = nl;
            else
                end = mediaDuration;

            musicMedia.setEnd(end);
        }
    }

    @Override
    public void setStartMs(long startMs) {
        super.setStartMs(startMs);
        musicMedia.setTotalStart(startMs);
    }

    public String getName() {
        if (musicMedia != null) {
            return musicMedia.getName();
        }
        return null;
    }

    @Override
    public int getMainColor() {
        return 0xFFFED03A;
    }
}
