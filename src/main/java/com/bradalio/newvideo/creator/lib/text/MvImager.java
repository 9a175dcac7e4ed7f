/*
 * Keeps a list of drawables, each with its own rectangle, and draws them in list order with one
 * shared alpha. Bounds and alpha are applied again on every draw, so changes to them show on the
 * next frame. Parcelling an entry carries only its four bounds; the drawable comes back null, and
 * draw skips that entry until a drawable is set.
 */
package com.bradalio.newvideo.creator.lib.text;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Images (emoji) laid over a text sticker, each at its own bounds, with one shared alpha.
 */
public class MvImager {

    /**
     * Area of the text bitmap the images belong to.
     */
    public Rect bitmapRect = new Rect();
    public List<ImagerDrawable> drawables = new ArrayList<>();
    private int alpha = 255;

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    public Rect getImageContentRect() {
        return bitmapRect;
    }

    public List<ImagerDrawable> getDrawables() {
        return drawables;
    }

    /**
     * Bounds and alpha are set just before each drawable is drawn, because a Drawable keeps them
     * between draws.
     */
    void draw(Canvas canvas) {
        for (ImagerDrawable d : drawables) {
            // Entries rebuilt from a parcel have no drawable.
            if (d.drawable == null) {
                continue;
            }
            d.drawable.setBounds(d.left, d.top, d.right, d.bottom);
            d.drawable.setAlpha(alpha);
            d.drawable.draw(canvas);
        }
    }

    /**
     * One image and its bounds; only the bounds are parcelled.
     */
    public static class ImagerDrawable implements Parcelable {

        public Drawable drawable;
        private int left, top, right, bottom;

        protected ImagerDrawable(Parcel in) {
            // The read order must match writeToParcel: left, top, right, bottom.
            left = in.readInt();
            top = in.readInt();
            right = in.readInt();
            bottom = in.readInt();
        }

        /**
         * Android needs this static CREATOR to rebuild entries from a parcel.
         */
        public static final Creator<ImagerDrawable> CREATOR = new Creator<ImagerDrawable>() {
            @Override
            public ImagerDrawable createFromParcel(Parcel in) {
                return new ImagerDrawable(in);
            }

            @Override
            public ImagerDrawable[] newArray(int size) {
                return new ImagerDrawable[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(left);
            dest.writeInt(top);
            dest.writeInt(right);
            dest.writeInt(bottom);
        }
    }
}
