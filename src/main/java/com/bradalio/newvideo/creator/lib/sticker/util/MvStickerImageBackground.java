/*
 * Holds a page size and paints a canvas background in two layers: an optional colour fill, then
 * the bitmap either scaled into the page rectangle or repeated through a shader. The page size
 * starts at the bitmap's pixel size and the setters can override it. getActualWidth and
 * getActualHeight report the export size, which differs from the page size only when a usable
 * bitmap is stretched.
 */
package com.bradalio.newvideo.creator.lib.sticker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Background of a sticker canvas: a colour, optionally covered by a bitmap that is either
 * stretched over the page or tiled at its own size.
 */
public class MvStickerImageBackground {

    public Bitmap bitmap;
    /**
     * Stays 0 when the constructor gets a null bitmap, so draw paints nothing until positive sizes
     * are set.
     */
    private float width;
    private float height;
    private int backgroundColor = Color.TRANSPARENT;
    private boolean isTile = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public MvStickerImageBackground(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Width of the page on screen.
     */
    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Pixel width of an exported frame: the stretched bitmap's own width, else the page width.
     */
    public int getActualWidth() {
        // Example: a 1080x1920 stretched bitmap on a 360x640 page exports at 1080x1920, while a
        // tiled one exports at 360x640, with fractions of the page size cut off.
        if (isUsable(bitmap) && !isTile) {
            return bitmap.getWidth();
        }
        return (int) width;
    }

    public int getActualHeight() {
        if (isUsable(bitmap) && !isTile) {
            return bitmap.getHeight();
        }
        return (int) height;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setIsTile(boolean isTile) {
        this.isTile = isTile;
    }

    public void draw(Canvas canvas) {
        if (width <= 0 || height <= 0) {
            return;
        }
        RectF page = new RectF(0, 0, width, height);
        // A transparent colour skips the fill, so whatever lies beneath shows through wherever the
        // bitmap does not cover.
        if (backgroundColor != Color.TRANSPARENT) {
            // Clears any shader left on the shared paint, so the fill is a flat colour.
            paint.setShader(null);
            paint.setColor(backgroundColor);
            canvas.drawRect(page, paint);
        }
        if (!isUsable(bitmap)) {
            return;
        }
        // Resets the fill colour, whose alpha would otherwise fade the bitmap drawn with this
        // paint.
        paint.setColor(Color.BLACK);
        if (isTile) {
            // The tiles repeat on both axes from the page origin at the bitmap's own pixel size.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawRect(page, paint);
            paint.setShader(null);
        } else {
            // The whole bitmap is stretched to the page without keeping its aspect ratio.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), page, paint);
        }
    }

    /**
     * A recycled or zero-sized bitmap counts as absent, so only the colour is drawn.
     */
    private static boolean isUsable(Bitmap bmp) {
        return bmp != null && !bmp.isRecycled() && bmp.getWidth() > 0 && bmp.getHeight() > 0;
    }
}
