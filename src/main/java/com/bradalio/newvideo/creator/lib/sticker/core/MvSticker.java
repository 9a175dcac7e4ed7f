package com.bradalio.newvideo.creator.lib.sticker.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

/**
 * One sticker: its bitmap, the size of the layout it was placed in and its display flags. The
 * position lives in the MvStickerRenderable that draws it; transform mirrors that renderable's
 * full matrix (bitmap pixels to canvas pixels).
 */
public class MvSticker {

    private static final int DEFAULT_SHADOW_COLOR = 0x80000000;

    /**
     * "forFree" marks a free-puzzle sticker, "brush" a brush stroke.
     */
    public String name = "";
    public int stickerId;
    public Matrix transform = new Matrix();

    private Bitmap bitmap;
    /* width and height of the canvas the sticker's matrices refer to (0 = unknown) */
    private int layoutWidth;
    private int layoutHeight;
    private boolean isFreePuzzleBitmap = false;
    private boolean isShowShadow = false;
    private int shadowColor = DEFAULT_SHADOW_COLOR;
    private boolean isShowBorder = false;

    public MvSticker(int layoutWidth) {
        this.layoutWidth = layoutWidth;
    }

    public MvSticker(int layoutWidth, int layoutHeight) {
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
    }

    public MvSticker(int layoutWidth, int layoutHeight, int shadowColor) {
        this(layoutWidth, layoutHeight);
        this.shadowColor = shadowColor;
    }

    public MvSticker(int layoutWidth, int layoutHeight, boolean isFreePuzzleBitmap, int shadowColor) {
        this(layoutWidth, layoutHeight, shadowColor);
        this.isFreePuzzleBitmap = isFreePuzzleBitmap;
    }

    public MvSticker(boolean isFreePuzzleBitmap, int layoutWidth) {
        this(layoutWidth);
        this.isFreePuzzleBitmap = isFreePuzzleBitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    int getLayoutWidth() {
        return layoutWidth;
    }

    void setLayoutSize(int layoutWidth, int layoutHeight) {
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
    }

    /**
     * Recycles the bitmap; the sticker then draws nothing.
     */
    public void dispos() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    public boolean getIsFreePuzzleBitmap() {
        return isFreePuzzleBitmap;
    }

    public void setIsShowShadow(boolean isShowShadow) {
        this.isShowShadow = isShowShadow;
    }

    public void setIsShowShadow(boolean isShowShadow, int shadowColor) {
        this.isShowShadow = isShowShadow;
        this.shadowColor = shadowColor;
    }

    boolean isShowShadow() {
        return isShowShadow;
    }

    int getShadowColor() {
        return shadowColor == Color.TRANSPARENT ? DEFAULT_SHADOW_COLOR : shadowColor;
    }

    /**
     * Free-puzzle pieces are placed by their layout and cannot be dragged or resized.
     */
    public boolean getisNoDrag() {
        return isFreePuzzleBitmap;
    }

    public void setIsShowBorder(boolean isShowBorder) {
        this.isShowBorder = isShowBorder;
    }

    public boolean getIsShowBorder() {
        return isShowBorder;
    }
}
