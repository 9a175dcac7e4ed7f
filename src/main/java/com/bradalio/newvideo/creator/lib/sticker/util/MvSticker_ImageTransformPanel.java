/*
 * Turns raw touch events into edits of one renderable's pan, scale and rotate matrices, then calls
 * updateTransform to get the combined matrix. Button hits are tested against the corners mapped
 * through that matrix, so the buttons follow a moved or rotated sticker. A gesture's mode is
 * picked on the first finger down and changed when a second finger lands or lifts; each move
 * applies a change relative to the last point, distance and angle. When the last finger lifts
 * after a hit, the callback's onStickerChanged is called. Until setStickerRenderable is called,
 * touches are refused and nothing is drawn.
 */
package com.bradalio.newvideo.creator.lib.sticker.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;
import com.bradalio.newvideo.creator.lib.sticker.core.MvStickerRenderable;

/**
 * Selection frame around the current sticker, with a delete ("edit") button on its top-left
 * corner and a scale/rotate button on its bottom-right corner (a free-puzzle sticker gets a
 * choose button on its top-right corner instead). Touches move the sticker, the corner button or
 * a two-finger pinch scale and rotate it about its centre.
 */
public class MvSticker_ImageTransformPanel {

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_CORNER = 2;
    private static final int MODE_PINCH = 3;

    /**
     * When false, the frame is not drawn and every button hit test fails.
     */
    public boolean isVisible = true;

    private Context mContext;
    private MvStickerRenderable sprite;
    private MvStickerStateCallback mCallback;
    private final float buttonSize;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Reset to none whenever the renderable changes, so a gesture never carries over to another
     * sticker.
     */
    private int mode = MODE_NONE;
    /**
     * The last finger position, used by drag to compute each move's offset.
     */
    private float lastX, lastY;
    /**
     * Distance and angle (in degrees) from the sticker centre in corner mode, or between the first
     * two pointers in pinch mode.
     */
    private float lastDistance, lastAngle;

    public MvSticker_ImageTransformPanel(Context context) {
        this.mContext = context;
        float density = context.getResources().getDisplayMetrics().density;
        // Example: at density 3 a button is 72 px wide.
        buttonSize = 24f * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(1.5f * density);
        buttonPaint.setStyle(Paint.Style.FILL);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2f * density);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public Context getmContext() {
        return mContext;
    }

    public MvStickerRenderable getSprite() {
        return sprite;
    }

    public void setStickerRenderable(MvStickerRenderable sprite) {
        this.sprite = sprite;
        mode = MODE_NONE;
    }

    public void setmCallback(MvStickerStateCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Width of a corner button in canvas pixels.
     */
    public float getW() {
        return buttonSize;
    }

    public float getH() {
        return buttonSize;
    }

    public boolean isTransformButtonClicked(int x, int y) {
        float[] c = cornersOnCanvas();
        // Corner pairs are top-left at 0-1, top-right at 2-3 and bottom-right at 4-5; a
        // free-puzzle sticker has no scale button, so this test fails for it.
        return c != null && !isFreeSprite() && near(x, y, c[4], c[5]);
    }

    public boolean isEditButtonClicked(int x, int y) {
        float[] c = cornersOnCanvas();
        return c != null && near(x, y, c[0], c[1]);
    }

    public boolean isFreeEditor(int x, int y) {
        float[] c = cornersOnCanvas();
        return c != null && isFreeSprite() && near(x, y, c[2], c[3]);
    }

    /**
     * Brush mode: a brush stroke is selected, so only it is drawn.
     */
    public boolean isIsbrush() {
        return sprite != null && "brush".equals(sprite.getSticker().name);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (sprite == null) {
            mode = MODE_NONE;
            return false;
        }
        MvSticker sticker = sprite.getSticker();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // The button is tested before the sticker body, so a press on the part of the
                // button that overlaps the sticker resizes rather than drags.
                if (isTransformButtonClicked((int) lastX, (int) lastY)) {
                    mode = MODE_CORNER;
                    float[] center = center();
                    // Records the baseline measured from the sticker centre, so later moves scale
                    // by the ratio of distances and turn by the change in angle.
                    lastDistance = distance(lastX - center[0], lastY - center[1]);
                    lastAngle = angle(lastX - center[0], lastY - center[1]);
                } else if (sprite.containsPt(lastX, lastY, getW(), getH())) {
                    mode = MODE_DRAG;
                } else {
                    mode = MODE_NONE;
                }
                // A touch that misses both the button and the sticker returns false and starts no
                // gesture.
                return mode != MODE_NONE;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch baseline uses the first two pointers only.
                if (event.getPointerCount() >= 2) {
                    float dx = event.getX(1) - event.getX(0);
                    float dy = event.getY(1) - event.getY(0);
                    lastDistance = distance(dx, dy);
                    lastAngle = angle(dx, dy);
                    mode = MODE_PINCH;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A no-drag sticker ignores moves in every mode but still consumes the gesture it
                // started.
                if (sticker.getisNoDrag()) {
                    return mode != MODE_NONE;
                }
                if (mode == MODE_DRAG) {
                    float x = event.getX();
                    float y = event.getY();
                    // The offset since the previous event is added to the pan matrix, then the
                    // last point advances, so offsets never add up twice.
                    sprite.lastPanTransform().postTranslate(x - lastX, y - lastY);
                    sprite.updateTransform();
                    lastX = x;
                    lastY = y;
                } else if (mode == MODE_CORNER) {
                    float[] center = center();
                    float dx = event.getX() - center[0];
                    float dy = event.getY() - center[1];
                    float d = distance(dx, dy);
                    float a = angle(dx, dy);
                    // Skips the step when a finger sits exactly on the centre, which would divide
                    // by zero.
                    if (lastDistance > 0 && d > 0) {
                        // Example: the finger goes from 100 to 150 px from the centre and from 30
                        // to 45 degrees, so the scale is multiplied by 1.5 and the sticker turns
                        // by 15 degrees. Crossing the 180-degree line gives a change of about
                        // -358, which turns it the same way as +2.
                        scaleAndRotate(d / lastDistance, a - lastAngle);
                    }
                    lastDistance = d;
                    lastAngle = a;
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float dx = event.getX(1) - event.getX(0);
                    float dy = event.getY(1) - event.getY(0);
                    float d = distance(dx, dy);
                    float a = angle(dx, dy);
                    if (lastDistance > 0 && d > 0) {
                        scaleAndRotate(d / lastDistance, a - lastAngle);
                    }
                    lastDistance = d;
                    lastAngle = a;
                }
                return mode != MODE_NONE;
            case MotionEvent.ACTION_POINTER_UP:
                // back to dragging with the finger that stays down
                if (mode == MODE_PINCH) {
                    // If the first pointer lifts, the second stays, and the other way round.
                    int stay = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(stay);
                    lastY = event.getY(stay);
                    // Restarting from the remaining finger's position keeps the next drag move
                    // from jumping.
                    mode = MODE_DRAG;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that hit the sticker or its button reports a change.
                boolean handled = mode != MODE_NONE;
                if (handled && mCallback != null) {
                    mCallback.onStickerChanged();
                }
                mode = MODE_NONE;
                return handled;
            default:
                return false;
        }
    }

    /**
     * Multiplies the sticker's scale by factor and turns it by degrees, keeping its centre in
     * place on the canvas.
     */
    private void scaleAndRotate(float factor, float degrees) {
        // The centre is taken before any matrix changes, so the sticker is pinned back to that
        // point.
        float[] center = center();
        float[] v = new float[9];
        sprite.lastScaleTransform().getValues(v);
        float sx = v[Matrix.MSCALE_X] * factor;
        float sy = v[Matrix.MSCALE_Y] * factor;
        sprite.lastRotateTransform().getValues(v);
        // The current angle is read back from the rotate matrix as atan2 of its sine and cosine
        // entries.
        float rotation = (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])) + degrees;
        sprite.lastScaleTransform().setScale(sx, sy);
        // The pivot is the centre of the scaled bounds, since the rotation acts on the already
        // scaled sticker.
        sprite.lastRotateTransform().setRotate(rotation, sprite.width * sx / 2f, sprite.height * sy / 2f);
        Matrix rs = new Matrix(sprite.lastScaleTransform());
        rs.postConcat(sprite.lastRotateTransform());
        float[] c = {sprite.width / 2f, sprite.height / 2f};
        rs.mapPoints(c);
        // The pan is replaced, not added to, by the offset between the old canvas centre and where
        // scale-then-rotate now puts the sticker's centre, so earlier drags are kept in that
        // offset.
        sprite.lastPanTransform().setTranslate(center[0] - c[0], center[1] - c[1]);
        sprite.updateTransform();
    }

    private float[] center() {
        float[] c = {sprite.width / 2f, sprite.height / 2f};
        // Maps the sticker's local centre through the combined matrix that updateTransform
        // returns.
        sprite.updateTransform().mapPoints(c);
        return c;
    }

    /**
     * Canvas positions of the corners, clockwise from the top-left, or null when the panel shows
     * nothing.
     */
    private float[] cornersOnCanvas() {
        if (!isVisible || sprite == null || !sprite.isVisible) {
            return null;
        }
        // Local corners in clockwise order: top-left, top-right, bottom-right, bottom-left.
        float[] pts = {0, 0, sprite.width, 0, sprite.width, sprite.height, 0, sprite.height};
        sprite.updateTransform().mapPoints(pts);
        return pts;
    }

    private boolean isFreeSprite() {
        return sprite != null && "forFree".equals(sprite.getSticker().name);
    }

    private boolean near(float x, float y, float cx, float cy) {
        // The hit radius is 1.5 times the drawn radius, for example 54 px for a 72 px button.
        return distance(x - cx, y - cy) <= buttonSize * 0.75f;
    }

    private static float distance(float dx, float dy) {
        return (float) Math.hypot(dx, dy);
    }

    private static float angle(float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    public void draw(Canvas canvas) {
        float[] c = cornersOnCanvas();
        if (c == null) {
            return;
        }
        // Draws four lines between the mapped corners rather than a rectangle, so the frame
        // follows rotation.
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(c[i * 2], c[i * 2 + 1], c[j * 2], c[j * 2 + 1], framePaint);
        }
        float r = buttonSize / 2f;
        // Each mark's half-length is 45% of the button radius.
        float m = r * 0.45f;
        // delete button: a cross on red
        buttonPaint.setColor(0xFFE53935);
        canvas.drawCircle(c[0], c[1], r, buttonPaint);
        canvas.drawLine(c[0] - m, c[1] - m, c[0] + m, c[1] + m, markPaint);
        canvas.drawLine(c[0] - m, c[1] + m, c[0] + m, c[1] - m, markPaint);
        if (isFreeSprite()) {
            // choose button: a check on green
            buttonPaint.setColor(0xFF43A047);
            canvas.drawCircle(c[2], c[3], r, buttonPaint);
            canvas.drawLine(c[2] - m, c[3], c[2] - m / 3f, c[3] + m * 0.7f, markPaint);
            canvas.drawLine(c[2] - m / 3f, c[3] + m * 0.7f, c[2] + m, c[3] - m * 0.6f, markPaint);
        } else {
            // scale and rotate button: a diagonal double arrow on blue
            buttonPaint.setColor(0xFF1E88E5);
            canvas.drawCircle(c[4], c[5], r, buttonPaint);
            canvas.drawLine(c[4] - m, c[5] - m, c[4] + m, c[5] + m, markPaint);
            // Two short strokes at each end of the diagonal form the arrowheads.
            canvas.drawLine(c[4] + m, c[5] + m, c[4] + m * 0.1f, c[5] + m, markPaint);
            canvas.drawLine(c[4] + m, c[5] + m, c[4] + m, c[5] + m * 0.1f, markPaint);
            canvas.drawLine(c[4] - m, c[5] - m, c[4] - m * 0.1f, c[5] - m, markPaint);
            canvas.drawLine(c[4] - m, c[5] - m, c[4] - m, c[5] - m * 0.1f, markPaint);
        }
    }
}
