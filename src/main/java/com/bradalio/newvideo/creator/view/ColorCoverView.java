/*
 * Draws a stack of coloured vertical bands, each spanning the full height between pixel offsets
 * start and end, and keeps an undo and redo history of them. Adding a band pushes it onto the
 * visible list and clears the redo stack; pushCoverCache moves the newest band to the redo stack
 * (undo) and popCoverCache moves it back (redo). onDraw paints the list in order at a fixed
 * translucency, so later bands cover earlier ones. Cover is Parcelable so the bands can be saved
 * and restored with the host's state.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorCoverView extends View {
    private static final String TAG = "Tag_ColorCoverView";
    private static final boolean isDebug = false;
    private int width;
    private int height;
    /**
     * Visible bands in add order; onDraw paints them in this order.
     */
    private List<Cover> mCoverList = new ArrayList<>();
    /**
     * Redo stack: bands removed by pushCoverCache, most recent last.
     */
    private List<Cover> mCoverBackCache = new ArrayList<>();

    private Paint mPaint;
    private Rect drawRect;

    public ColorCoverView(Context context) {
        super(context);
        initView(context);
    }

    public ColorCoverView(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

    public ColorCoverView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        initView(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Height drives the band height in onDraw; both sizes are also read once after layout by
        // the task posted in initView.
        width = w;
        height = h;
        invalidate();
    }

    private void initView(Context context) {
        // The posted task runs after the view is attached and measured, so it reads the measured
        // size rather than zeros.
        post(new Runnable() {
            @Override
            public void run() {
                width = ColorCoverView.this.getMeasuredWidth();
                height = ColorCoverView.this.getMeasuredHeight();
            }
        });

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        drawRect = new Rect();
    }

    /**
     * Any new band makes the removed ones unreachable, so the redo stack is cleared; no redraw is
     * requested here.
     */
    public void addCover(Cover cover) {
        mCoverBackCache.clear();
        mCoverList.add(cover);
    }

    public Cover getCover(int index) {
        if (null == mCoverList) return null;
        // Rejects indices at or beyond the size as well as negative ones.
        if (index < 0 || (index + 1) > mCoverList.size()) {
            return null;
        }
        return mCoverList.get(index);
    }

    /**
     * The list itself, not a copy, so changes through it show on the next redraw.
     */
    public List<Cover> getCovers() {
        return mCoverList;
    }

    public Cover getLastCover() {
        if (mCoverList != null && mCoverList.size() != 0) {
            return mCoverList.get(mCoverList.size() - 1);
        }
        return null;
    }

    /**
     * Redo: moves the most recently removed band back onto the visible list and redraws; with an
     * empty redo stack nothing changes.
     */
    public void popCoverCache() {
        if (mCoverList != null) {
            int size = mCoverBackCache.size();
            if (size > 0) {
                Cover poped = mCoverBackCache.remove(size - 1);
                mCoverList.add(poped);
                invalidate();
            }
        } else {
            mCoverBackCache.clear();
        }
    }

    /**
     * Undo: moves the newest visible band onto the redo stack; the redraw runs even when no band
     * was moved.
     */
    public void pushCoverCache() {
        if (mCoverList != null) {
            int size = mCoverList.size();
            if (size > 0) {
                Cover poped = mCoverList.remove(size - 1);
                mCoverBackCache.add(poped);
            }
        }

        invalidate();
    }

    public void clear() {
        if (null != mCoverList) {
            mCoverList.clear();
        }
        mCoverBackCache.clear();

        invalidate();
    }

    public void clearCoverCache() {
        mCoverBackCache.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Cover cover : mCoverList) {
            if (null != cover) {
                mPaint.setColor(cover.color);
                // The alpha replaces the colour's own alpha, so every band draws at 0xaa of 0xff
                // regardless of the colour given.
                int alpha = 0xaa;
                mPaint.setAlpha(alpha);
                // This clamp writes back into the cover, so a negative start stays 0 after the
                // first draw.
                if (0 > cover.start) {
                    cover.start = 0;
                }
                // A band with start past end is skipped; start equal to end gives an empty
                // rectangle.
                if (cover.start > cover.end) {
                    continue;
                }
                // start and end are used directly as pixel offsets and truncated, so 10.9 to 20.9
                // fills pixels 10 to 20.
                drawRect.left = (int) cover.start;
                drawRect.right = (int) cover.end;
                drawRect.top = 0;
                drawRect.bottom = height;
                canvas.drawRect(drawRect, mPaint);
            }
        }
    }

    /**
     * True whenever any band is visible.
     */
    public boolean canUndo() {
        if (null == mCoverList) {
            return false;
        }
        return mCoverList.size() > 0;
    }

    public boolean canRedo() {
        if (null == mCoverBackCache) {
            return false;
        }
        return mCoverBackCache.size() > 0;
    }

    /**
     * One band: its colour and its start and end pixel offsets, as read by onDraw.
     */
    public static class Cover implements Parcelable {
        public float start;
        public float end;
        int color;

        public Cover(int newcolor) {
            color = newcolor;
        }

        /**
         * Fields are read in the same order writeToParcel writes them: colour, start, end.
         */
        protected Cover(Parcel in) {
            color = in.readInt();
            start = in.readFloat();
            end = in.readFloat();
        }

        public static final Creator<Cover> CREATOR = new Creator<Cover>() {
            @Override
            public Cover createFromParcel(Parcel in) {
                return new Cover(in);
            }

            @Override
            public Cover[] newArray(int size) {
                return new Cover[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(color);
            dest.writeFloat(start);
            dest.writeFloat(end);
        }
    }
}
