/*
 * Image view that tells a FingerAction when a finger goes down on it and when that press ends, and
 * shows a rounded accent border while selected. A down event calls down() and selects the view;
 * the first of finger up, cancel or a drag beyond twice the touch slop calls up() and deselects,
 * and the isLongPressUp flag keeps up() to once per gesture. onDraw draws the image and then,
 * while selected, strokes the border inset by half its width with a corner radius taken from the
 * styled attribute.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

public class EffectItemImageView extends AppCompatImageView {

    public EffectItemImageView(Context context) {
        super(context);
        init(context, null);
    }

    public EffectItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EffectItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Distance in pixels a finger may move before a press counts as a drag.
     */
    private int touchSlop;

    private void init(Context context, AttributeSet attrs) {
        if (context == null) {
            // Without a context only the unscaled constant is available, so the slop is not
            // adjusted for screen density.
            touchSlop = ViewConfiguration.getTouchSlop();
        } else {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }
        if (attrs != null && context != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EffectItemImageView);
            // Defaults to 10 px when the attribute is absent; the typed array is recycled once the
            // value is read.
            cornerw = (int) array.getDimension(R.styleable.EffectItemImageView_ecorner, 10);
            array.recycle();
        }
    }

    private float startX, startY;
    /**
     * True once up() has been sent for the current gesture, so later move, up or cancel events do
     * not send it again.
     */
    private boolean isLongPressUp = false;
    private FingerAction fingerAction;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so secondary-pointer events fall into no case.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                isLongPressUp = false;
                if (fingerAction != null) {
                    fingerAction.down();
                    // Selection, and with it the border, is only turned on when a FingerAction is
                    // set.
                    setSelected(true);
                }
                Log.e("tag", "action_down");
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断是否是拖动操作
                float mx = event.getX() - startX;
                float my = event.getY() - startY;
                // Movement in any direction counts. With a slop of 8 px, the finger must
                // move more than 16 px.
                if ((Math.abs(mx) > 2 * touchSlop || Math.abs(my) > 2 * touchSlop) && !isLongPressUp) {
                    isLongPressUp = true;
                    if (fingerAction != null) {
                        fingerAction.up();
                    }
                    // Clearing pressed as well as selected ends the press feedback as soon as the
                    // touch turns into a drag.
                    setPressed(false);
                    setSelected(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isLongPressUp) {
                    isLongPressUp = true;
                    if (fingerAction != null) {
                        fingerAction.up();
                    }
                    setSelected(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!isLongPressUp) {
                    isLongPressUp = true;
                    if (fingerAction != null) {
                        fingerAction.up();
                    }
                    setSelected(false);
                }
                break;
        }

        // Whether later move and up events arrive depends on what the base view returns for the
        // down event.
        return super.onTouchEvent(event);
    }

    /**
     * The initializer runs before the constructor body, so init() can still replace this value
     * from the layout attribute.
     */
    private int cornerw = 10;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(R.color.colorAccent));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ScreenInfoUtil.dp2px(getContext(), 2f));
            // Insetting by half the stroke keeps the whole line inside the view; a 2 dp stroke at
            // density 3 is 6 px, so the rectangle is inset by 3 px.
            RectF rectF = new RectF(paint.getStrokeWidth() / 2.0f, paint.getStrokeWidth() / 2.0f,
                    getWidth() - paint.getStrokeWidth() / 2.0f, getHeight() - paint.getStrokeWidth() / 2.0f);
            canvas.drawRoundRect(rectF, cornerw, cornerw, paint);
        }
    }

    public void setFingerAction(FingerAction action) {
        this.fingerAction = action;
    }

    public interface FingerAction {
        void down();

        void up();
    }
}
