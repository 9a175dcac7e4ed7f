/*
 * Draws a save-progress bar: a light grey rounded track across the padded content area, then an
 * orange rounded fill from the left whose width follows the percentage last passed to setCurrent.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress of a video save as a rounded bar, 0..100 percent.
 */
public class VideoSaveProgressView extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int current;

    public VideoSaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(0xFFDDDDDD);
        frontPaint.setColor(Color.rgb(0xFF, 0x5B, 0x00));
    }

    /**
     * @param percent 0..100
     */
    public void setCurrent(int percent) {
        // Out-of-range input is clamped so the fill never overruns the track: 150 becomes 100, and
        // -5 becomes 0.
        current = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // The radius is half the content height, so both ends of the track and of the fill are
        // semicircles.
        float radius = (bottom - top) / 2f;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, backPaint);
        // The content width is scaled by current/100. With 200 px of content and current 40, the
        // fill ends at left + 80.
        rect.set(left, top, left + (right - left) * current / 100f, bottom);
        canvas.drawRoundRect(rect, radius, radius, frontPaint);
    }
}
