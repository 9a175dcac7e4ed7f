package com.bradalio.newvideo.creator.view;

import android.content.Context;

/**
 * One block on an EffectLayout timeline: its time range in ms and its position in px.
 */
public abstract class BaseItemView {

    private long startMs;
    private long endMs;
    private float x;
    private float y;

    public BaseItemView(long startMs, long endMs, float x, float y) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.x = x;
        this.y = y;
    }

    /**
     * Default width in px of a newly placed block.
     */
    public abstract int getSize(Context context);

    /**
     * Colour the block is drawn in.
     */
    public abstract int getMainColor();

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public long getStartMs() {
        return startMs;
    }

    public void setStartMs(long startMs) {
        this.startMs = startMs;
    }

    public long getEndMs() {
        return endMs;
    }

    public void setEndMs(long endMs) {
        this.endMs = endMs;
    }
}
