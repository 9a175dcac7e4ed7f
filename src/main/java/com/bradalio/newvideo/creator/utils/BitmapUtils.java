/*
 * Loads bitmaps from assets, file paths and resources, and shrinks bitmaps so their longer side
 * fits a limit. sampeZoomFromFile reads only the image bounds first, picks a power-of-two sample
 * size so the decode is already close to the limit, then passes the decoded bitmap to
 * sampeZoomFromBitmap for the exact final size.
 */
package com.bradalio.newvideo.creator.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Bitmap loading and scaling. Every method returns null when the image cannot be read.
 */
public class BitmapUtils {

    public static Bitmap getImageFromAssetsFile(Resources res, String fileName) {
        if (res == null || fileName == null) {
            return null;
        }
        InputStream is = null;
        try {
            is = res.getAssets().open(fileName);
            // decodeStream yields null for data it cannot decode, and that null is returned as it
            // is.
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on both the success and the failure path, and a failing close
            // is swallowed so it cannot replace the result.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static Bitmap getImageFromSDFile(Context context, String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getImageFromResourceFile(Resources res, int resId) {
        if (res == null) {
            return null;
        }
        return BitmapFactory.decodeResource(res, resId);
    }

    /**
     * Scales the bitmap so that its longer side is maxSize; smaller bitmaps are returned as they are.
     */
    public static Bitmap sampeZoomFromBitmap(Bitmap bitmap, int maxSize) {
        // A recycled bitmap or a non-positive limit gives back the input object itself, not a
        // copy.
        if (bitmap == null || bitmap.isRecycled() || maxSize <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int longer = Math.max(w, h);
        if (longer <= maxSize) {
            return bitmap;
        }
        // For 4000x3000 with maxSize 1000 the scale is 0.25, giving 1000x750.
        float scale = (float) maxSize / longer;
        // Math.max keeps a thin side from rounding to zero: 5000x1 at maxSize 100 gives a scale of
        // 0.02, so the height rounds to 0 and becomes 1.
        int nw = Math.max(1, Math.round(w * scale));
        int nh = Math.max(1, Math.round(h * scale));
        return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
    }

    /**
     * Decodes the file with a power-of-two sample size, then scales its longer side to maxSize.
     */
    public static Bitmap sampeZoomFromFile(String path, int maxSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so its
        // return value is not needed.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // An unreadable or missing file leaves the bounds non-positive.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // The sample doubles while halving again still leaves the longer side at or above maxSize.
        // With a longer side of 3000 and a maxSize of 1000 it stops at 2, decoding at 1500, which
        // the final scale brings down to 1000. A maxSize of zero or less keeps the sample at 1.
        while (maxSize > 0 && longer / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        // The flag has to be cleared, or the second decode would again return only bounds and no
        // bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        return sampeZoomFromBitmap(bitmap, maxSize);
    }
}
