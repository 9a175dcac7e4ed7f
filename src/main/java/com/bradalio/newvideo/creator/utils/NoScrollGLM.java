/*
 * Grid layout manager for a RecyclerView that should lay items out in spans but never scroll.
 */
package com.bradalio.newvideo.creator.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * GridLayoutManager that disables scrolling in both directions.
 */
public class NoScrollGLM extends GridLayoutManager {

    public NoScrollGLM(Context context, int spanCount) {
        super(context, spanCount);
    }

    public NoScrollGLM(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * RecyclerView calls this four-argument constructor by reflection when the manager is named in
     * a layout XML attribute.
     */
    public NoScrollGLM(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * RecyclerView checks these before handling drags, flings or scrollBy on an axis, so false on
     * both keeps the grid fixed.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

}
