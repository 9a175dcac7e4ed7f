/*
 * Draws pageNum filled circles in a row, centred in the view, and gives the one at currentPage the
 * select colour. The colour setters only redraw. The radius, gap and count setters request a new
 * layout, because onMeasure derives the size from them. setViewPager keeps currentPage in step
 * with the pager.
 */
package com.quanevex.screen.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of pageNum dots, the one of the ViewPager's current page in the select colour.
 */
public class SimpleCircleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectDotColor;
    private int unSelectDotColor;
    private int radius;
    private int intervalSize;
    private int pageNum;
    private int currentPage;

    public SimpleCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectDotColor(int color) {
        selectDotColor = color;
        invalidate();
    }

    public void setUnSelectDotColor(int color) {
        unSelectDotColor = color;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setIntervalSize(int intervalSize) {
        this.intervalSize = intervalSize;
        requestLayout();
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
        requestLayout();
    }

    public void setViewPager(ViewPager viewPager) {
        // Read the pager's page now so the right dot shows before any page change.
        currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 3 pages with radius 8 and gap 12 give 3*16 + 2*12 = 72 px plus padding;
        // max(0, …) keeps zero pages from getting a negative gap.
        int width = pageNum * radius * 2 + Math.max(0, pageNum - 1) * intervalSize
                + getPaddingLeft() + getPaddingRight();
        int height = radius * 2 + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most spec from the parent override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dots are centred in the view.
        int contentWidth = pageNum * radius * 2 + Math.max(0, pageNum - 1) * intervalSize;
        // x is the first dot's centre: the left of the centred row plus one radius, and each loop
        // step moves it one diameter plus one gap.
        float x = (getWidth() - contentWidth) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageNum; i++) {
            paint.setColor(i == currentPage ? selectDotColor : unSelectDotColor);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + intervalSize;
        }
    }
}
