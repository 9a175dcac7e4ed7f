/*
 * Draws a crop rectangle over the view and lets the user move or resize it by touch; the rectangle
 * is kept in cropArea as fractions of the view's width and height. onDraw dims the whole view,
 * erases the rectangle, then adds corner brackets and a rule-of-thirds grid. On ACTION_DOWN,
 * dispatchTouchEvent finds which of the rectangle's nine cells was hit. Each ACTION_MOVE then
 * turns that cell into a whole-area move, an edge drag or a corner drag, clamped to the view and
 * to a minimum side of 35dp. In fixed mode, corner drags keep the width-to-height ratio captured
 * by setCropArea.
 */
package com.bradalio.newvideo.creator.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

/**
 * 裁剪操作view
 */
public class CropOpView extends View {
    /**
     * Left, top, right and bottom are fractions from 0 to 1 of the view's size, not pixels; the
     * drawing and touch code multiply or divide them by getWidth and getHeight.
     */
    private RectF cropArea = new RectF(0.5f, 0.5f, 1f, 0.7f);
    private int strokeW;
    private int thinStrokeW;
    private int length;
    private Paint paint;
    private boolean free = false;
    /**
     * Width over height of cropArea in fraction units. Fixed-mode corner drags use it to derive
     * one side from the other. It is set only in init and setCropArea.
     */
    private float areaRadio;
    private int colorMain;
    /**
     * Smallest allowed side in pixels; it is divided by the view's width or height before being
     * compared with cropArea.
     */
    private int minW;
    /**
     * Cell of cropArea hit at ACTION_DOWN, from 0 to 8, or -1 when the touch missed the area or
     * the gesture has ended.
     */
    private int downIdx = -1;
    /**
     * Last touch position in fraction units, so each ACTION_MOVE applies only the change since the
     * previous event.
     */
    private float preX = -1;
    private float preY = -1;


    public CropOpView(Context context) {
        super(context);
        init(context);
    }

    public CropOpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropOpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from every constructor; converts the dp sizes for the strokes, the minimum side and
     * the bracket arms to pixels once.
     */
    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setDither(true);
        paint.setAntiAlias(true);
        strokeW = (int) ScreenInfoUtil.dp2px(context, 4);
        paint.setStrokeWidth(strokeW);
        thinStrokeW = (int) ScreenInfoUtil.dp2px(context, 1);
        minW = (int) ScreenInfoUtil.dp2px(context, 35);
        length = (int) ScreenInfoUtil.dp2px(context, 15);
        // Ratio of the default area: width 0.5 over height 0.2 gives 2.5.
        areaRadio = cropArea.width() / cropArea.height();
        colorMain = context.getResources().getColor(R.color.colorAccent);
        // Drawing into a software layer lets the CLEAR mode in onDraw erase only this view's own
        // dimming, leaving a transparent window onto whatever lies behind the view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Keeps the given RectF itself rather than a copy, so later drags change the caller's object
     * in place. The ratio captured here is what fixed-mode corner drags preserve.
     */
    public void setCropArea(RectF cropArea) {
        this.cropArea = cropArea;
        areaRadio = cropArea.width()  / cropArea.height();
        invalidate();
    }

    /**
     * Returns the live rectangle that touch handling edits, in fractions of the view size.
     */
    public RectF getCropArea() {
        return cropArea;
    }

    /**
     * Takes effect on the next touch move; nothing is redrawn because the drawing does not depend
     * on this flag.
     */
    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isFree() {
        return free;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing before layout, when the fraction-to-pixel mapping has no size to work
        // with.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Semi-transparent black goes over the whole view, then the crop rectangle is cleared back
        // to transparent. The xfermode is reset right after, or the brackets and grid would erase
        // pixels too.
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, w, h, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(cropArea.left * w, cropArea.top * h, cropArea.right * w, cropArea.bottom * h, paint);
        paint.setXfermode(null);
        paint.setColor(colorMain);
        // Each corner gets two lines of length pixels. The strokeW / 2 offsets pull the thick
        // stroke inside the rectangle; for example, if strokeW were 8px, the top bar would be
        // centred 4px below the top edge.
        paint.setStrokeWidth(strokeW);
        //左上
        canvas.drawLine(cropArea.left * w, cropArea.top * h + strokeW / 2f, cropArea.left * w + length, cropArea.top * h + strokeW / 2f, paint);
        canvas.drawLine(cropArea.left * w + strokeW / 2f, cropArea.top * h, cropArea.left * w + strokeW / 2f, cropArea.top * h + length, paint);
        //右上
        canvas.drawLine(cropArea.right * w, cropArea.top * h + strokeW / 2f, cropArea.right * w - length, cropArea.top * h + strokeW / 2f, paint);
        canvas.drawLine(cropArea.right * w - strokeW / 2f, cropArea.top * h, cropArea.right * w - strokeW / 2f, cropArea.top * h + length, paint);
        //左下
        canvas.drawLine(cropArea.left * w, cropArea.bottom * h - strokeW / 2f, cropArea.left * w + length, cropArea.bottom * h - strokeW / 2f, paint);
        canvas.drawLine(cropArea.left * w + strokeW / 2f, cropArea.bottom * h, cropArea.left * w + strokeW / 2f, cropArea.bottom * h - length, paint);
        //右下
        canvas.drawLine(cropArea.right * w, cropArea.bottom * h - strokeW / 2f, cropArea.right * w - length, cropArea.bottom * h - strokeW / 2f, paint);
        canvas.drawLine(cropArea.right * w - strokeW / 2f, cropArea.bottom * h, cropArea.right * w - strokeW / 2f, cropArea.bottom * h - length, paint);
        //九宫格
        paint.setStrokeWidth(thinStrokeW);
        paint.setColor(0xFFFFFFFF);
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(cropArea.left * w, cropArea.top * h + (cropArea.height() * h) / 3f * i, (cropArea.left + cropArea.width()) * w, cropArea.top * h + (cropArea.height() * h) / 3f * i, paint);
            canvas.drawLine(cropArea.left * w + (cropArea.width() * w) / 3f * i, cropArea.top * h, cropArea.left * w + (cropArea.width() * w)  / 3f * i, (cropArea.top + cropArea.height()) * h, paint);
        }
    }

    /**
     * Handles touches before any children and always returns true, so this view consumes the whole
     * gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Coordinates are normalised so they can be compared with cropArea directly.
                preX = event.getX() / getWidth();
                preY = event.getY() / getHeight();
                downIdx = getDownIndex(preX, preY);
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture that started outside the rectangle (downIdx -1) is ignored until it
                // ends.
                if(downIdx < 0 || downIdx >= 9) {
                    break;
                }
                // Finger movement since the last event, in fraction units.
                float moveX = event.getX() / getWidth() - preX;
                float moveY = event.getY() / getHeight() - preY;
                // The center cell always moves the whole rectangle. In fixed mode the edge cells
                // do too, so a single side never moves alone there and only the four corners
                // resize.
                if (downIdx == 4 || (!free && (downIdx == 1 || downIdx == 3 || downIdx == 5 || downIdx == 7))) {
                    //move all
                    float moveLeft = cropArea.left + moveX;
                    float moveTop = cropArea.top + moveY;
                    if (moveLeft <= 0) {
                        moveLeft = 0;
                    }
                    // Clamping keeps the width and height unchanged and holds the rectangle inside
                    // 0..1 on both axes; for example, with width 0.4, a left of 0.7 becomes 0.6.
                    if (moveLeft >= 1 - cropArea.width()) {
                        moveLeft = 1 - cropArea.width();
                    }
                    if (moveTop <= 0) {
                        moveTop = 0;
                    }
                    if (moveTop >= 1 - cropArea.height()) {
                        moveTop = 1 - cropArea.height();
                    }
                    cropArea.set(moveLeft, moveTop, moveLeft + cropArea.width(), moveTop + cropArea.height());
                } else if (downIdx == 0) {
                    //left top
                    float left = cropArea.left + moveX;
                    // In free mode each coordinate is clamped on its own: not past the view's
                    // edge, and not so close to the opposite side that the width or height falls
                    // below minW.
                    float top = cropArea.top + moveY;
                    if (free) {
                        if (left <= 0) {
                            left = 0;
                        }
                        if (cropArea.right - left <= (float) minW / getWidth()) {
                            left = cropArea.right - (float) minW / getWidth();
                        }
                        if (top <= 0) {
                            top = 0;
                        }
                        if (cropArea.bottom - top <= (float) minW / getHeight()) {
                            top = cropArea.bottom - (float) minW / getHeight();
                        }
                    } else {
                        // For tall or square ratios the horizontal drag leads and top is derived
                        // from the new width. If that pushes top past 0, top is pinned and left is
                        // recomputed from the full height. For example, with ratio 0.5, right 0.8
                        // and bottom 0.9: left 0.5 gives top 0.9 - 0.3 / 0.5 = 0.3. Left 0.3 would
                        // give top -0.1, so top becomes 0 and left becomes 0.8 - 0.9 * 0.5 = 0.35.
                        if (areaRadio <= 1) {
                            if (left <= 0) {
                                left = 0;
                            }
                            if (cropArea.right - left <= (float) minW / getWidth()) {
                                left = cropArea.right - (float)minW / getWidth();
                            }
                            top = cropArea.bottom - (cropArea.right - left) / areaRadio;
                            if (top <= 0) {
                                top = 0;
                                left = cropArea.right - (cropArea.bottom - top) * areaRadio;
                            }
                        } else {
                            // For wide ratios the vertical drag leads and left follows from the
                            // new height, with the same pin-and-recompute when left would pass 0.
                            if (top <= 0) {
                                top = 0;
                            }
                            if (cropArea.bottom - top <= (float) minW / getHeight()) {
                                top = cropArea.bottom - (float)minW / getHeight();
                            }
                            left = cropArea.right - (cropArea.bottom - top) * areaRadio;
                            if (left <= 0) {
                                left = 0;
                                top = cropArea.bottom - (cropArea.right - left) / areaRadio;
                            }
                        }
                    }
                    cropArea.set(left, top, cropArea.right, cropArea.bottom);
                } else if (downIdx == 6) {
                    //right top
                    float right = cropArea.right + moveX;
                    // Top-right corner: the same scheme as top-left, with right capped at 1 while
                    // left and bottom stay fixed.
                    float top = cropArea.top + moveY;
                    if (free) {
                        if (right >= 1) {
                            right = 1;
                        }
                        if (right - cropArea.left <= (float) minW / getWidth()) {
                            right = cropArea.left + (float) minW / getWidth();
                        }
                        if (top <= 0) {
                            top = 0;
                        }
                        if (cropArea.bottom - top <= (float) minW / getHeight()) {
                            top = cropArea.bottom - (float) minW / getHeight();
                        }
                    } else {
                        if (areaRadio <= 1) {
                            if (right >= 1) {
                                right = 1;
                            }
                            if (right - cropArea.left <= (float) minW / getWidth()) {
                                right = cropArea.left + (float) minW / getWidth();
                            }
                            top = cropArea.bottom - (right - cropArea.left) / areaRadio;
                            if (top <= 0) {
                                top = 0;
                                right = cropArea.left + (cropArea.bottom - top) * areaRadio;
                            }
                        } else {
                            if (top <= 0) {
                                top = 0;
                            }
                            if (cropArea.bottom - top <= (float) minW / getHeight()) {
                                top = cropArea.bottom - (float) minW / getHeight();
                            }
                            right = cropArea.left + (cropArea.bottom - top) * areaRadio;
                            if (right >= 1) {
                                right = 1;
                                // With right pinned at 1 the available width is 1 - left, so top
                                // is recomputed from that width.
                                top = cropArea.bottom - (1 - cropArea.left) / areaRadio;
                            }
                        }
                    }
                    cropArea.set(cropArea.left, top, right, cropArea.bottom);
                } else if (downIdx == 2) {
                    //left bottom
                    float left = cropArea.left + moveX;
                    // Bottom-left corner: left and bottom move while top and right stay fixed,
                    // with bottom capped at 1.
                    float bottom = cropArea.bottom + moveY;
                    if (free) {
                        if (left <= 0) {
                            left = 0;
                        }
                        if (cropArea.right - left <= (float) minW / getWidth()) {
                            left = cropArea.right - (float) minW / getWidth();
                        }
                        if (bottom >= 1) {
                            bottom = 1;
                        }
                        if (bottom - cropArea.top <= (float) minW / getHeight()) {
                            bottom = cropArea.top + (float) minW / getHeight();
                        }
                    } else {
                        if (areaRadio <= 1) {
                            if (left <= 0) {
                                left = 0;
                            }
                            if (cropArea.right - left <= (float) minW / getWidth()) {
                                left = cropArea.right - (float) minW / getWidth();
                            }
                            bottom = cropArea.top + (cropArea.right - left) / areaRadio;
                            if (bottom >= 1) {
                                bottom = 1;
                                left = cropArea.right - (1 - cropArea.top) * areaRadio;
                            }
                        } else {
                            if (bottom >= 1) {
                                bottom = 1;
                            }
                            if (bottom - cropArea.top <= (float) minW / getHeight()) {
                                bottom = cropArea.top + (float) minW / getHeight();
                            }
                            left = cropArea.right - (bottom - cropArea.top) * areaRadio;
                            if (left <= 0) {
                                left = 0;
                                // Pinning left at 0 makes the width equal to right, and bottom is
                                // recomputed from that width.
                                bottom = cropArea.top + (cropArea.right - 0) / areaRadio;
                            }
                        }
                    }
                    cropArea.set(left, cropArea.top, cropArea.right, bottom);
                } else if (downIdx == 8) {
                    //right bottom
                    float right = cropArea.right + moveX;
                    // Bottom-right corner: right and bottom move from a fixed top-left, both
                    // capped at 1.
                    float bottom = cropArea.bottom + moveY;
                    if (free) {
                        if (right >= 1) {
                            right = 1;
                        }
                        if (right - cropArea.left <= (float) minW / getWidth()) {
                            right = cropArea.left + (float) minW / getWidth();
                        }
                        if (bottom >= 1) {
                            bottom = 1;
                        }
                        if (bottom - cropArea.top <= (float) minW / getHeight()) {
                            bottom = cropArea.top + (float) minW / getHeight();
                        }
                    } else {
                        if (areaRadio <= 1) {
                            if (right >= 1) {
                                right = 1;
                            }
                            if (right - cropArea.left <= (float) minW / getWidth()) {
                                right = cropArea.left + (float) minW / getWidth();
                            }
                            bottom = cropArea.top + (right - cropArea.left) / areaRadio;
                            if (bottom >= 1) {
                                bottom = 1;
                                right = cropArea.left + (1 - cropArea.top) * areaRadio;
                            }
                        } else {
                            if (bottom >= 1) {
                                bottom = 1;
                            }
                            if (bottom - cropArea.top <= (float) minW / getHeight()) {
                                bottom = cropArea.top + (float) minW / getHeight();
                            }
                            right = cropArea.left + (bottom - cropArea.top) * areaRadio;
                            if (right >= 1) {
                                right = 1;
                                bottom = cropArea.top + (1 - cropArea.left) / areaRadio;
                            }
                        }
                    }
                    cropArea.set(cropArea.left, cropArea.top, right, bottom);
                } else if (downIdx == 1) {
                    //left
                    float left = cropArea.left + moveX;
                    // Single-edge drags are reached only in free mode; each moves one side and
                    // keeps at least the minW gap to the opposite side.
                    if (left <= 0) {
                        left = 0;
                    }
                    if (cropArea.right - left <= (float) minW / getWidth()) {
                        left = cropArea.right - (float) minW / getWidth();
                    }
                    cropArea.set(left, cropArea.top, cropArea.right, cropArea.bottom);
                } else if (downIdx == 3) {
                    //up
                    float top = cropArea.top + moveY;
                    if (top <= 0) {
                        top = 0;
                    }
                    if (cropArea.bottom - top <= (float) minW / getHeight()) {
                        top = cropArea.bottom - (float) minW / getHeight();
                    }
                    cropArea.set(cropArea.left, top, cropArea.right, cropArea.bottom);
                } else if (downIdx == 5) {
                    //down
                    float bottom = cropArea.bottom + moveY;
                    if (bottom >= 1) {
                        bottom = 1;
                    }
                    if (bottom - cropArea.top <= (float) minW / getHeight()) {
                        bottom = cropArea.top + (float) minW / getHeight();
                    }
                    cropArea.set(cropArea.left, cropArea.top, cropArea.right, bottom);
                } else if (downIdx == 7) {
                    //right
                    float right = cropArea.right + moveX;
                    if (right >= 1) {
                        right = 1;
                    }
                    if (right - cropArea.left <= (float) minW / getWidth()) {
                        right = cropArea.left + (float) minW / getWidth();
                    }
                    cropArea.set(cropArea.left, cropArea.top, right, cropArea.bottom);
                }
                // preX and preY advance by the raw finger movement, not by what clamping allowed.
                // The next move is therefore measured from the current finger position even when
                // the rectangle was stopped at a limit.
                invalidate();
                preX += moveX;
                preY += moveY;
                break;
            // Ending or cancelling the gesture clears the hit cell, so moves without a new down
            // are ignored.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downIdx = -1;
                break;
        }
        return true;
    }

    /**
     * Maps a fractional point to one of the rectangle's nine equal cells as column * 3 + row, with
     * column i counted left to right and row j top to bottom. So 0, 2, 6 and 8 are the corners; 1,
     * 3, 5 and 7 are the left, top, bottom and right edge cells; 4 is the center. A point outside
     * the rectangle returns -1.
     */
    private int getDownIndex(float preX, float preY) {
        int idx = -1;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float left = cropArea.left + cropArea.width() / 3f * i;
                float right = cropArea.left + cropArea.width() / 3f * (i + 1);
                float top = cropArea.top + cropArea.height() / 3f * j;
                float bottom = cropArea.top + (cropArea.height() / 3f) * (j + 1);
                // Left and top bounds are inclusive and right and bottom bounds exclusive, so a
                // point exactly on the rectangle's right or bottom edge hits no cell.
                if (left <= preX && right > preX && top <= preY && bottom > preY) {
                    idx = i * 3 + j;
                }
            }
        }
        return idx;
    }
}
