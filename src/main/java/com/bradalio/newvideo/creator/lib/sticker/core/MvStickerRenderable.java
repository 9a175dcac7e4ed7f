package com.bradalio.newvideo.creator.lib.sticker.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.bradalio.newvideo.creator.lib.sticker.resource.MvSingleStickerRes;

/**
 * Places an MvSticker on the canvas. The full transform maps bitmap pixels to canvas pixels as
 * pan * rotate * scale: the bitmap is scaled from its top-left corner, rotated (the transform
 * panel rotates about the scaled centre) and then moved by the pan matrix.
 */
public class MvStickerRenderable implements Cloneable {

    public boolean isVisible = true;
    public int width;
    public int height;

    private MvSticker sticker;
    private Matrix lastRotateTransform = new Matrix();
    private Matrix lastPanTransform = new Matrix();
    private Matrix lastScaleTransform = new Matrix();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint borderPaint;

    public MvStickerRenderable(MvSticker sticker) {
        this.sticker = sticker;
        this.width = sticker.getWidth();
        this.height = sticker.getHeight();
    }

    public MvSticker getSticker() {
        return sticker;
    }

    public void setLastRotateTransform(Matrix matrix) {
        lastRotateTransform = matrix != null ? matrix : new Matrix();
        updateTransform();
    }

    public void setLastPanTransform(Matrix matrix) {
        lastPanTransform = matrix != null ? matrix : new Matrix();
        updateTransform();
    }

    public void setLastScaleTransform(Matrix matrix) {
        lastScaleTransform = matrix != null ? matrix : new Matrix();
        updateTransform();
    }

    public Matrix lastRotateTransform() {
        return lastRotateTransform;
    }

    /**
     * The live pan matrix; changes made to it show on the next draw.
     */
    public Matrix lastPanTransform() {
        return lastPanTransform;
    }

    public Matrix lastScaleTransform() {
        return lastScaleTransform;
    }

    /**
     * Recomputes sticker.transform from the three matrices and returns it.
     */
    public Matrix updateTransform() {
        Matrix m = sticker.transform;
        m.set(lastScaleTransform);
        m.postConcat(lastRotateTransform);
        m.postConcat(lastPanTransform);
        return m;
    }

    public void draw(Canvas canvas) {
        if (!isVisible) {
            return;
        }
        Matrix m = updateTransform();
        Bitmap bitmap = sticker.getBitmap();
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
            return;
        }
        drawBitmap(canvas, bitmap, m);
    }

    /**
     * Draws after the canvas changed size from oldW x oldH to newW x newH: the position is first
     * moved by the same proportion, so the sticker keeps its relative place. A zero old size (the
     * first layout) moves nothing.
     */
    public void draw(Canvas canvas, float oldW, float oldH, float newW, float newH) {
        if (oldW > 0 && oldH > 0 && newW > 0 && newH > 0 && (oldW != newW || oldH != newH)) {
            float[] v = new float[9];
            lastPanTransform.getValues(v);
            v[Matrix.MTRANS_X] = v[Matrix.MTRANS_X] * newW / oldW;
            v[Matrix.MTRANS_Y] = v[Matrix.MTRANS_Y] * newH / oldH;
            lastPanTransform.setValues(v);
            sticker.setLayoutSize((int) newW, (int) newH);
        }
        draw(canvas);
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, Matrix m) {
        Matrix draw = new Matrix();
        // a replaced bitmap may differ from width x height: stretch it to the sprite size
        draw.setScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        draw.postConcat(m);
        if (sticker.isShowShadow()) {
            float offset = Math.max(2f, Math.min(width, height) * 0.02f);
            Matrix shadow = new Matrix(draw);
            shadow.postTranslate(offset, offset);
            Paint shadowPaint = new Paint(paint);
            shadowPaint.setColorFilter(new PorterDuffColorFilter(sticker.getShadowColor(), PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, shadow, shadowPaint);
        }
        canvas.drawBitmap(bitmap, draw, paint);
        if (sticker.getIsShowBorder()) {
            if (borderPaint == null) {
                borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setColor(Color.WHITE);
                borderPaint.setStrokeWidth(3f);
            }
            float[] pts = corners();
            m.mapPoints(pts);
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(pts[i * 2], pts[i * 2 + 1], pts[j * 2], pts[j * 2 + 1], borderPaint);
            }
        }
    }

    /**
     * Corners in bitmap space, clockwise from the top-left.
     */
    private float[] corners() {
        return new float[]{0, 0, width, 0, width, height, 0, height};
    }

    /**
     * Whether the canvas point lies on the sticker, widened by half a panel button
     * (buttonW x buttonH, canvas pixels) on each side.
     */
    public boolean containsPt(float x, float y, float buttonW, float buttonH) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        Matrix inverse = new Matrix();
        if (!updateTransform().invert(inverse)) {
            return false;
        }
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        float[] unit = {1, 0, 0, 1};
        sticker.transform.mapVectors(unit);
        float sx = (float) Math.hypot(unit[0], unit[1]);
        float sy = (float) Math.hypot(unit[2], unit[3]);
        float mx = sx > 0 ? buttonW / 2f / sx : 0;
        float my = sy > 0 ? buttonH / 2f / sy : 0;
        return pt[0] >= -mx && pt[0] <= width + mx && pt[1] >= -my && pt[1] <= height + my;
    }

    /**
     * Renders the sticker alone, cut to its bounding box, for an output of destW x destH. The
     * canvas coordinates are scaled by destW over the width of the layout the sticker was placed
     * in. templateId is not needed to render.
     */
    public MvSingleStickerRes getResultSticker(int destW, int destH, int templateId) {
        Bitmap bitmap = sticker.getBitmap();
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0 || destW <= 0 || destH <= 0) {
            return null;
        }
        float factor = sticker.getLayoutWidth() > 0 ? (float) destW / sticker.getLayoutWidth() : 1f;
        Matrix m = new Matrix(updateTransform());
        m.postScale(factor, factor);
        RectF box = new RectF(0, 0, width, height);
        m.mapRect(box);
        int left = (int) Math.floor(box.left);
        int top = (int) Math.floor(box.top);
        int w = (int) Math.ceil(box.right) - left;
        int h = (int) Math.ceil(box.bottom) - top;
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        m.postTranslate(-left, -top);
        drawBitmap(canvas, bitmap, m);

        MvSingleStickerRes res = new MvSingleStickerRes();
        res.setStickerBmp(result);
        res.stickerId = sticker.stickerId;
        res.setX(left);
        res.setY(top);
        res.setWidth(w);
        res.setHeight(h);
        res.scale = values(lastScaleTransform);
        res.rotate = values(lastRotateTransform);
        res.trans = values(lastPanTransform);
        return res;
    }

    private static float[] values(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return v;
    }

    /**
     * A copy on the same sticker with its own matrices.
     */
    @Override
    public MvStickerRenderable clone() throws CloneNotSupportedException {
        MvStickerRenderable copy = (MvStickerRenderable) super.clone();
        copy.lastRotateTransform = new Matrix(lastRotateTransform);
        copy.lastPanTransform = new Matrix(lastPanTransform);
        copy.lastScaleTransform = new Matrix(lastScaleTransform);
        copy.paint = new Paint(paint);
        copy.borderPaint = null;
        return copy;
    }
}
