/*
 * Draws a horizontal range bar over a video timeline and handles touch on it in one of three
 * modes: a trim range with two handles, two cut points, or a single split point. All positions are
 * stored as fractions of the view width, so a touch at x maps to x / getWidth().
 * dispatchTouchEvent sends each gesture to the touch handler for clipMode, which updates the
 * handle fields and invalidates, and onDraw reads the same fields back through the matching draw
 * method. Changes go to a RangeListener: seekVideo on taps and drags, seekVideo again with true on
 * finger up, and trimRange, cutTwoPos or clipPos when a handle moves.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradalio.newvideo.creator.R;

public class ClipViewRange extends View {
    /**
     * Picks both the draw method and the touch handler; any value other than 0, 1 or 2 draws
     * nothing and ignores touches.
     */
    private int clipMode = 0;//0 修剪；1剪辑;2分割

    private Paint paint;
    /**
     * Stroke width in pixels, truncated from the dimension; rectangles and lines are inset by half
     * of it so strokes are not clipped at the top and bottom edges.
     */
    private int lineW;

    private int lineColor;

    //修剪相关
    private float trimLeft = 0;
    /**
     * Live trim handles as width fractions in [0, 1], with trimLeft at least 0.1 below trimRight
     * after a drag step.
     */
    private float trimRight = 0.5f;

    /**
     * Default trim handles; they are copied into trimLeft and trimRight only when reset() runs,
     * which happens in setClipMode.
     */
    private float trimLeftD = 0;
    private float trimRightD = 0.5f;

    /**
     * Which trim handle the current gesture holds; a down event sets at most one of these, and up
     * or cancel clears both.
     */
    private boolean trimL = false;
    private boolean trimR = false;
    /**
     * Whether the white playback line is drawn in trim mode; cleared when a handle is grabbed or a
     * tap lands outside the range.
     */
    private boolean trimSeekLine = false;
    private float trimSeekLinePosition = 0;

    //剪辑相关
    private float cutP1 = 0.25f;
    /**
     * Cut points as width fractions; after a drag step cutP1 <= cutP2 and both lie within [0.1,
     * 0.9].
     */
    private float cutP2 = 0.75f;
    private boolean cutSeekLine = false;
    private float cutSeekLinePosition = 0;

    /**
     * Which cut point the current gesture holds, set on down and cleared on up or cancel.
     */
    private boolean curL = false;
    private boolean cutR = false;

    //分割相关
    private float splitP = 0.5f;
    /**
     * Split mode has no range, so its playback line is drawn wherever it is set.
     */
    private float splitSeekLinePosition = 0f;
    private boolean splitSeekLine = false;

    /**
     * True while the gesture that began on the split handle is still down.
     */
    private boolean splitX = false;

    public ClipViewRange(Context context) {
        super(context);
        init(context);
    }

    public ClipViewRange(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public ClipViewRange(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setDither(true);
        paint.setAntiAlias(true);
        lineW = (int) context.getResources().getDimension(R.dimen.split_view_line_size);
        paint.setStrokeWidth(lineW);
        lineColor = context.getResources().getColor(R.color.colorAccent);
    }

    /**
     * 设置当前剪辑 模式
     *
     * @param mode 0 修剪；1剪辑;2分割
     */
    public void setClipMode(int mode) {
        this.clipMode = mode;
        // Resetting before invalidate makes the new mode draw from its default handle positions
        // rather than the last ones.
        reset();
        invalidate();
    }

    /**
     * Only the defaults change here, so the visible trim handles move on the next setClipMode
     * call, not right away.
     */
    public void setTrimLeftRight(float trimLeft, float trimRight) {
        this.trimLeftD = trimLeft;
        this.trimRightD = trimRight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before layout the width is 0 and every fraction would map to 0, so nothing is drawn.
        if (getWidth() <= 0) {
            return;
        }
        if (clipMode == 0) {
            drawTrim(canvas);
        } else if (clipMode == 1) {
            drawCut(canvas);
        } else if (clipMode == 2) {
            drawSplit(canvas);
        }
    }

    /**
     * 播放位置
     *
     * @param position
     */
    public void seteekLinePosition(float position) {
        // Takes a width fraction and updates all three modes at once, so the line shows in
        // whichever mode is active; invalidates itself, so callers need not.
        trimSeekLinePosition = position;
        trimSeekLine = true;
        cutSeekLinePosition = position;
        cutSeekLine = true;
        splitSeekLinePosition = position;
        splitSeekLine = true;
        invalidate();
    }

    /**
     * 绘制修剪界面
     *
     * @param canvas
     */
    private void drawTrim(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        int w = getWidth();
        int h = getHeight();
        // Handle radius is one sixth of the height, giving a circle one third of the height
        // across; at h = 90 the radius is 15 px.
        float circlew = (h / 3.0f) / 2;
        // The outline is inset by the radius so each handle circle is centred on its side: with
        // trimLeft = 0, w = 600 and h = 90 the left side sits at x = 15.
        RectF rectF = new RectF(trimLeft * w + circlew, lineW / 2.0f, trimRight * w - circlew, getHeight() - lineW / 2.0f);
        if (trimSeekLine) {
            // Left edge inclusive, right edge exclusive; a position outside the trimmed rectangle
            // hides the line instead of drawing it past the handles.
            if (trimSeekLinePosition * w >= rectF.left && trimSeekLinePosition * w < rectF.right) {
                paint.setColor(Color.WHITE);
                canvas.drawLine(trimSeekLinePosition * w - lineW / 2.0f, rectF.top, trimSeekLinePosition * w - lineW / 2.0f, rectF.bottom, paint);
            }
        }
        // The seek line is drawn before the outline, so the outline and handles paint over it
        // where they meet.
        paint.setColor(lineColor);
        canvas.drawRect(rectF, paint);
        //绘制两端大圆
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColor);
        canvas.drawCircle(rectF.left, h / 2.0f, circlew, paint);
        canvas.drawCircle(rectF.right, h / 2.0f, circlew, paint);
    }

    /**
     * 绘制剪辑视图
     *
     * @param canvas
     */
    private void drawCut(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        int w = getWidth();
        int h = getHeight();
        float circlew = (h / 3.0f) / 2;
        // Two outlines: from the left handle edge to the first cut point, and from the second cut
        // point to the right handle edge, leaving the middle open.
        RectF rectFLeft = new RectF(circlew, lineW / 2.0f, cutP1 * w, getHeight() - lineW / 2.0f);
        RectF rectFRight = new RectF(cutP2 * w, lineW / 2.0f, w - circlew, getHeight() - lineW / 2.0f);

        //绘制进度线
        if (cutSeekLine) {
            // The playback line only shows inside one of the two outlined segments.
            if ((cutSeekLinePosition * w >= rectFLeft.left && cutSeekLinePosition * w < rectFLeft.right)
                    || (cutSeekLinePosition * w >= rectFRight.left && cutSeekLinePosition * w < rectFRight.right)) {
                paint.setColor(Color.WHITE);
                canvas.drawLine(cutSeekLinePosition * w - lineW / 2.0f, rectFLeft.top, cutSeekLinePosition * w - lineW / 2.0f, rectFLeft.bottom, paint);
            }
        }

        paint.setColor(lineColor);
        canvas.drawRect(rectFLeft, paint);
        canvas.drawRect(rectFRight, paint);

        //绘制两端大圆
        paint.setStyle(Paint.Style.FILL);
        // Filled circles sit on the inner ends of the segments, i.e. on the two cut points, and
        // are the grab targets used in touchCut.
        canvas.drawCircle(rectFLeft.right, h / 2.0f, circlew, paint);
        canvas.drawCircle(rectFRight.left, h / 2.0f, circlew, paint);
    }

    /**
     * 分割线绘制
     *
     * @param canvas
     */
    private void drawSplit(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        if (splitSeekLine) {
            // Drawn first and in white so the accent split handle paints over it.
            canvas.drawLine(splitSeekLinePosition * w - lineW / 2.0f, lineW / 2.0f, splitSeekLinePosition * w - lineW / 2.0f, getHeight() - lineW / 2.0f, paint);
        }
        paint.setColor(lineColor);
        float x = splitP * w;
        float circlew = (h / 3.0f) / 2;
        // Clamped only for drawing, so the whole circle stays inside the view; splitP itself may
        // still be 0 or 1.
        if (x <= circlew) {
            x = circlew;
        }
        if (x >= w - circlew) {
            x = w - circlew;
        }
        canvas.drawLine(x, lineW / 2.0f, x, getHeight() - lineW / 2.0f, paint);
        canvas.drawCircle(x, h / 2.0f, circlew, paint);
    }

    /**
     * Restores handle defaults and clears the trim and cut seek lines; the seek positions and
     * splitSeekLine are left unchanged.
     */
    private void reset() {
        trimLeft = trimLeftD;
        trimRight = trimRightD;
        trimL = false;
        trimR = false;
        trimSeekLine = false;

        cutP1 = 0.25f;
        cutP2 = 0.75f;
        cutSeekLine = false;
        splitP = 0.5f;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the whole gesture in this view; onTouchEvent is
        // never called because the handlers run here.
        if (clipMode == 0) {
            touchTrim(event);
        } else if (clipMode == 1) {
            touchCut(event);
        } else if (clipMode == 2) {
            touchSplit(event);
        }
        return true;
    }

    private void touchTrim(MotionEvent event) {
        // getAction() is unmasked, so secondary-pointer down and up events carry index bits, match
        // no case and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                //判断手指按下是否点击在左边按钮,左中线
                if (x >= trimLeft * getWidth() && x < trimLeft * getWidth() + getHeight() / 3.0f) {
                    trimL = true;
                    trimR = false;
                }
                //判断手指按下是否点击在右边按钮，右中线
                if (x >= trimRight * getWidth() - getHeight() / 3.0f && x < trimRight * getWidth()) {
                    trimL = false;
                    trimR = true;
                }
                if (trimL || trimR) {
                    trimSeekLine = false;
                } else {
                    // A tap between the handles moves the playback line and seeks; a tap outside
                    // hides the line and sends nothing.
                    if (x >= trimLeft * getWidth() && x < trimRight * getWidth()) {
                        seteekLinePosition(x / getWidth());
                        if (listener != null) {
                            listener.seekVideo(trimSeekLinePosition, false);
                        }
                    } else {
                        trimSeekLine = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The final seek uses the raw finger fraction, which can differ from a handle
                // value that was clamped during the drag.
                if (trimL || trimR || trimSeekLine) {
                    if (listener != null) {
                        listener.seekVideo(event.getX() / getWidth(), true);
                    }
                }
                trimL = false;
                trimR = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                trimL = false;
                trimR = false;
                break;
            case MotionEvent.ACTION_MOVE:
                //移动的不是左中线，右中线，开始监听开始点调整开始点
                if (!trimL && !trimR) {
                    if (event.getX() >= trimLeft * getWidth() && event.getX() < trimRight * getWidth()) {
                        seteekLinePosition(event.getX() / getWidth());
                        if (listener != null) {
                            listener.seekVideo(trimSeekLinePosition, false);
                        }
                    }
                    // Returning here skips the invalidate and trimRange report below, since
                    // seteekLinePosition already redraws.
                    return;
                }
                float p = event.getX() / getWidth();
                if (trimL) {
                    trimLeft = p;
                    // Keeps a minimum gap of 0.1: with trimRight = 0.5, dragging the left handle
                    // to 0.45 leaves trimLeft at 0.4.
                    if (trimRight - p < 0.1f) {
                        trimLeft = trimRight - 0.1f;
                    }
                }
                if (trimR) {
                    trimRight = p;
                    if (trimRight - trimLeft < 0.1f) {
                        trimRight = trimLeft + 0.1f;
                    }
                }
                // Clamping to [0, 1] runs after the gap rule, so a finger dragged past either edge
                // pins the handle at 0 or 1.
                if (trimLeft < 0) {
                    trimLeft = 0;
                }
                if (trimRight > 1) {
                    trimRight = 1;
                }
                if (trimL) {
                    if (listener != null) {
                        listener.seekVideo(trimLeft, false);
                    }
                }
                if (trimR) {
                    if (listener != null) {
                        listener.seekVideo(trimRight, false);
                    }
                }
                // The seek for the moved handle is sent before redraw, and trimRange reports both
                // handles on every move step.
                invalidate();
                if (listener != null) {
                    listener.trimRange(trimLeft, trimRight);
                }
                break;
        }
    }

    private void touchCut(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                //判断手指按下是否点击在左边按钮,左中线
                if (x >= cutP1 * getWidth() - getHeight() / 3.0f / 2 && x < cutP1 * getWidth() + getHeight() / 3.0f / 2) {
                    curL = true;
                    cutR = false;
                }
                //判断手指按下是否点击在右边按钮，右中线
                if (x >= cutP2 * getWidth() - getHeight() / 3.0f / 2 && x < cutP2 * getWidth() + getHeight() / 3.0f / 2) {
                    curL = false;
                    cutR = true;
                }
                if (curL || cutR) {
                    cutSeekLine = false;
                } else {
                    // Taps count only in the outer segments [0, cutP1) and [cutP2, width), the
                    // same areas drawCut outlines.
                    if ((x >= 0 && x < cutP1 * getWidth()) ||
                            (x >= cutP2 * getWidth() && x < getWidth())) {
                        seteekLinePosition(x / getWidth());
                        if (listener != null) {
                            listener.seekVideo(cutSeekLinePosition, false);
                        }
                    } else {
                        cutSeekLine = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (curL || cutR || cutSeekLine) {
                    if (listener != null) {
                        listener.seekVideo(event.getX() / getWidth(), true);
                    }
                }
                curL = false;
                cutR = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                curL = false;
                cutR = false;
                break;
            case MotionEvent.ACTION_MOVE:
                //移动的不是左中线，右中线，开始监听开始点调整开始点
                if (!curL && !cutR) {
                    if ((event.getX() >= 0 && event.getX() < cutP1 * getWidth()) ||
                            (event.getX() >= cutP2 * getWidth() && event.getX() < getWidth())) {
                        seteekLinePosition(event.getX() / getWidth());
                        if (listener != null) {
                            listener.seekVideo(cutSeekLinePosition, false);
                        }
                    }
                    return;
                }
                float p = event.getX() / getWidth();
                if (curL) {
                    cutP1 = p;
                    // A cut point cannot pass the other one but may meet it; both then share one
                    // position.
                    if (cutP1 >= cutP2) {
                        cutP1 = cutP2;
                    }
                }
                if (cutR) {
                    cutP2 = p;
                    if (cutP2 <= cutP1) {
                        cutP2 = cutP1;
                    }
                }
                // Applied after ordering: dragging the left point to 0.05 gives 0.1, dragging the
                // right one to 0.95 gives 0.9.
                if (cutP1 < 0.1f) {
                    cutP1 = 0.1f;
                }
                if (cutP2 > 0.9f) {
                    cutP2 = 0.9f;
                }
                if (curL) {
                    if (listener != null) {
                        listener.seekVideo(cutP1, false);
                    }
                }
                if (cutR) {
                    if (listener != null) {
                        listener.seekVideo(cutP2, false);
                    }
                }
                invalidate();
                if (listener != null) {
                    // Both cut points are reported after every move step of a held point.
                    listener.cutTwoPos(cutP1, cutP2);
                }
                break;
        }
    }

    private void touchSplit(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                //判断手指按下是否点击在分割按钮
                if (x >= splitP * getWidth() - getHeight() / 3.0f / 2 && x < splitP * getWidth() + getHeight() / 3.0f / 2) {
                    splitX = true;
                    splitSeekLine = false;
                } else {
                    //播放
                    seteekLinePosition(x / getWidth());
                    // A press away from the handle seeks right away; splitSeekLine is now true, so
                    // lifting the finger sends a final seek.
                    if (listener != null) {
                        listener.seekVideo(splitSeekLinePosition, false);
                    }
                }
                // Return and break end the switch the same way here.
                return;
            case MotionEvent.ACTION_UP:
                if (splitX || splitSeekLine) {
                    if (listener != null) {
                        listener.seekVideo(event.getX() / getWidth(), true);
                    }
                }
                splitX = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                splitX = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (splitX) {
                    // Unlike trim and cut, no minimum gap applies; the split point can reach
                    // either end of the width.
                    splitP = event.getX() / getWidth();
                    if (splitP < 0) {
                        splitP = 0;
                    }
                    if (splitP > 1) {
                        splitP = 1;
                    }
                    if (listener != null) {
                        listener.seekVideo(splitP, false);
                    }
                    if (listener != null) {
                        // The seek goes out first, then the new split point.
                        listener.clipPos(splitP);
                    }
                    invalidate();
                } else {
                    //播放
                    seteekLinePosition(event.getX() / getWidth());
                    // A drag that did not start on the handle scrubs anywhere across the width,
                    // with no range check.
                    if (listener != null) {
                        listener.seekVideo(splitSeekLinePosition, false);
                    }
                }
                break;
        }
    }

    private RangeListener listener;

    public void setListener(RangeListener listener) {
        this.listener = listener;
    }

    /**
     * Positions are width fractions; seekVideo gets true only on finger up, false for taps and
     * drags.
     */
    public interface RangeListener {
        void trimRange(float start, float end);

        void cutTwoPos(float left, float right);

        void clipPos(float position);

        void seekVideo(float position, boolean isSeekAndTouch);
    }
}
