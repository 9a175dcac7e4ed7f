/*
 * Draws and drives a two-handle range selector: a rounded dark background, left and right handle
 * drawables, a tinted band between them and an optional white pointer line. Each handle's position
 * is kept as the pixel x of its left edge. setHandlePosition stores 0-1 fractions, and a posted
 * runnable turns them into pixels once the view has a width. A touch down picks the center band,
 * the left handle or the right handle, and each move shifts that part within bounds and reports
 * the range to the ClipListener as fractions of the width minus both handles.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

public class MusicClipView extends View {

    private Paint paint = new Paint();
    private RectF left = new RectF();
    private RectF right = new RectF();
    private RectF shadow = new RectF();
    /**
     * Extra touch slack in pixels (10dp) that clipDown adds around the handles and the center
     * band.
     */
    private int clickRange;
    /**
     * Set from view height times handleRadio once measured; it stays 0 until viewMeasured has run.
     */
    private int handleWidth;
    /**
     * -1 means not yet placed; onDraw then puts the handles at the two ends.
     */
    private int handleOneX = -1, handleTwoX = -1;
    private Drawable clipLeftDrawable, clipRightDrawable;
    /**
     * Width-to-height ratio of the left drawable, or 1 without one, so the handles scale with the
     * view height.
     */
    private float handleRadio = 1;
    /**
     * 0-1之间
     */
    private float pointPosition = 0.5f;
    private boolean showPointer = true;
    private float pointerX = -1;
    private ClipListener clipListener;

    public MusicClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MusicClipView);

        clickRange = (int) ScreenInfoUtil.dp2px(context, 10);
        clipLeftDrawable = typedArray.getDrawable(R.styleable.MusicClipView_clipLeftDrawable);
        clipRightDrawable = typedArray.getDrawable(R.styleable.MusicClipView_clipRightDrawable);
        showPointer = typedArray.getBoolean(R.styleable.MusicClipView_showPointer, true);
        typedArray.recycle();

        if (clipLeftDrawable != null) {
            handleRadio = (float) clipLeftDrawable.getIntrinsicWidth() / (float) clipLeftDrawable.getIntrinsicHeight();
        }

        // Defaults the handles to both ends; the pixel values are computed later in viewMeasured.
        setHandlePosition(0, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        Context context = getContext();
        paint.setColor(Color.DKGRAY);
        //画外框背景
        if (height > 0 && context != null) {
            RectF backRect = new RectF(0, 0, getWidth(), height);
            canvas.drawRoundRect(backRect,
                    ScreenInfoUtil.dp2px(context, 6), ScreenInfoUtil.dp2px(context, 6), paint);

            // Fallback if drawing happens before viewMeasured has run: the left handle goes to 0
            // and the right handle sits flush with the right edge.
            if (handleOneX == -1)
                handleOneX = 0;
            if (handleTwoX == -1)
                handleTwoX = getWidth() - handleWidth;

            //画两边的图片
            left.set(handleOneX, 0, handleOneX + handleWidth, height);
            right.set(handleTwoX, 0, handleTwoX + handleWidth, height);
            if (clipLeftDrawable != null) {
                clipLeftDrawable.setBounds((int) left.left, (int) left.top, (int) left.right, (int) left.bottom);
                clipLeftDrawable.draw(canvas);
            }
            if (clipRightDrawable != null) {
                clipRightDrawable.setBounds((int) right.left, (int) right.top, (int) right.right, (int) right.bottom);
                clipRightDrawable.draw(canvas);
            }

            //画两个把手之间的半透明遮罩
            paint.setColor(0x99FF5B00);
            // The band runs from the left handle's right edge to the right handle's left edge, so
            // it is empty when the handles touch.
            shadow.set(left.right, 0, right.left, height);
            canvas.drawRect(shadow, paint);

            //画指针
            if (showPointer) {
                // With width 500, handleWidth 50 and pointPosition 0.5, the pointer is at 50 + 400
                // * 0.5 = 250.
                int v = (int) (handleWidth + (getWidth() - handleWidth * 2) * pointPosition);
                paint.setStrokeWidth(4);
                paint.setColor(Color.WHITE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLine(v, 0, v, height, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerX = event.getX();
                clipDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                clipMove(event);
                pointerX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                clipUp();
                pointerX = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                clipCancel();
                pointerX = -1;
                break;
            default:
                break;
        }
        // Always consuming the event keeps the move and up events of the gesture coming to this
        // view.
        return true;
    }

    private boolean center;
    /**
     * These flags mark which part the current gesture drags; each branch in clipDown sets one and
     * clears the other two, and up or cancel clear all three.
     */
    private boolean leftR, rightR;

    private void clipCancel() {
        leftR = false;
        rightR = false;
        center = false;
    }

    private void clipUp() {
        leftR = false;
        rightR = false;
        center = false;
    }

    private void clipMove(MotionEvent event) {
        float x = event.getX();

        if (center) {
            // Half the gap between the handles; x is treated as the gap's center, so the drag
            // keeps the gap size.
            float px = ((handleTwoX - handleOneX - handleWidth) / 2f);
            // Clamps so the left handle stops at 0 and the right handle stops at width minus
            // handleWidth, without changing the gap.
            if (x - px <= handleWidth) {
                x = handleWidth + px;
            }
            if (x + px >= getWidth() - handleWidth) {
                x = getWidth() - handleWidth - px;
            }
            handleOneX = (int) (x - px - handleWidth);
            handleTwoX = (int) (x + px);

            invalidate();
        } else {
            if (leftR) {
                // The finger x becomes the left handle's left edge, clamped between 0 and touching
                // the right handle.
                if (x <= 0)
                    x = 0;
                if (x + handleWidth >= handleTwoX)
                    x = handleTwoX - handleWidth;
                handleOneX = (int) x;
                invalidate();
            }
            if (rightR) {
                // The right handle's left edge is clamped between touching the left handle and the
                // right edge of the view.
                if (x >= getWidth() - handleWidth)
                    x = getWidth() - handleWidth;
                if (x - handleWidth <= handleOneX)
                    x = handleOneX + handleWidth;
                handleTwoX = (int) x;
                invalidate();
            }
        }

        if (leftR || rightR || center) {
            // Fractions leave out both handle widths: with width 500 and handleWidth 50, range is
            // 400, and handles at 100 and 350 report 0.25 and (350-50)/400 = 0.75.
            int range = getWidth() - handleWidth * 2;
            if (clipListener != null) {
                clipListener.range((float) handleOneX / (float) range, (float) (handleTwoX - handleWidth) / (float) range);
            }

            ViewParent parent = getParent();
            if (parent != null) {
                // Stops scrolling parents from taking over the gesture while a part is dragged.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void clipDown(MotionEvent event) {
        float x = event.getX();

        // cx is the middle of the gap between the handles, and the center zone is handleWidth plus
        // clickRange wide around it.
        float cx = (handleOneX + handleWidth + handleTwoX) / 2F;
        if (x >= cx - handleWidth / 2F - clickRange / 2F && x <= cx + handleWidth / 2F + clickRange / 2F) {
            center = true;
            leftR = false;
            rightR = false;
        }

        // The handle checks run after the center check, so where zones overlap a handle wins, and
        // the right handle wins over the left; each handle zone reaches clickRange past its outer
        // edge.
        if (x >= handleOneX - clickRange && x <= handleOneX + handleWidth) {
            leftR = true;
            rightR = false;
            center = false;
        }
        if (x >= handleTwoX && x <= handleTwoX + handleWidth + clickRange) {
            rightR = true;
            leftR = false;
            center = false;
        }

        if (leftR || rightR || center) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    /**
     * 设置两个把手的位置
     *
     * @param l 左把手位置，0-1之间
     * @param r 右把手位置，0-1之间
     */
    public void setHandlePosition(float l, float r) {
        this.defaultL = l;
        this.defaultR = r;
        // The positions apply later, through viewMeasured, so fractions set before layout still
        // take effect.
        post(viewMeasured);
    }

    float defaultL, defaultR;

    private Runnable viewMeasured = new Runnable() {
        @Override
        public void run() {
            // Before layout the width is 0, so the runnable reposts itself every 50 ms until the
            // view is measured.
            if (getWidth() > 0) {
                handleWidth = (int) (getHeight() * handleRadio);

                handleOneX = (int) ((getWidth() - handleWidth * 2) * defaultL);
                // With width 500, handleWidth 50 and defaults 0 and 1, the handles land at 0 and
                // 400 + 50 = 450.
                handleTwoX = (int) ((getWidth() - handleWidth * 2) * defaultR + handleWidth);

                invalidate();

                int range = getWidth() - handleWidth * 2;
                if (clipListener != null) {
                    // Reports the applied range back, so the listener sees the set fractions up to
                    // integer truncation.
                    clipListener.range((float) handleOneX / (float) range, (float) (handleTwoX - handleWidth) / (float) range);
                }
            } else {
                postDelayed(viewMeasured, 50);
            }
        }
    };

    /**
     * 设置指针位置
     *
     * @param pointPosition 指针位置，0-1之间
     */
    public void setPointPosition(float pointPosition) {
        this.pointPosition = pointPosition;
        // Only triggers a redraw; the pointer has no touch handling.
        invalidate();
    }

    public void setClipListener(ClipListener clipListener) {
        this.clipListener = clipListener;
    }

    public interface ClipListener {
        /**
         * Gets the left and right positions as 0-1 fractions after each drag step and after
         * setHandlePosition is applied.
         */
        void range(float l, float r);
    }

}
