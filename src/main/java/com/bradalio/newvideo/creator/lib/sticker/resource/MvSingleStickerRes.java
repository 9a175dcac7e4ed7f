package com.bradalio.newvideo.creator.lib.sticker.resource;

import android.graphics.Bitmap;

/**
 * One sticker rendered for output: its bitmap (or the file it was saved to), its box in output
 * pixels and the values of its scale, rotate and pan matrices (9 each).
 */
public class MvSingleStickerRes {

    public int stickerId;
    public float[] scale;
    public float[] rotate;
    public float[] trans;

    private Bitmap stickerBmp;
    private String stickerPath;
    private int x;
    private int y;
    private int width;
    private int height;

    public Bitmap getStickerBmp() {
        return stickerBmp;
    }

    public void setStickerBmp(Bitmap stickerBmp) {
        this.stickerBmp = stickerBmp;
    }

    public String getStickerPath() {
        return stickerPath;
    }

    public void setStickerPath(String stickerPath) {
        this.stickerPath = stickerPath;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
