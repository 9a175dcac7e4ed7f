package com.bradalio.newvideo.creator.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.bradalio.newvideo.creator.lib.filter.gpu.OpenGlUtils;

/**
 * Uploads bitmaps as GL 2D textures. Both loaders return 0 when there is nothing to load, so a
 * caller binding the result binds no texture.
 */
public final class TextureHelper {

    private static final String TAG = "TextureHelper";

    private TextureHelper() {
    }

    /**
     * Decodes the drawable at its own pixel size. Resource id 0 or an undecodable resource gives 0.
     */
    public static int loadTexture(Context context, int resourceId) {
        if (context == null || resourceId == 0) {
            return 0;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        if (bitmap == null) {
            Log.w(TAG, "resource " + resourceId + " could not be decoded");
            return 0;
        }
        int textureId = loadTexture(bitmap, false);
        bitmap.recycle();
        return textureId;
    }

    /**
     * The caller's bitmap is left as it is; a flipped copy is made and recycled here.
     */
    public static int loadTexture(Bitmap bitmap, boolean flipVertically) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        Bitmap upload = bitmap;
        if (flipVertically) {
            Matrix flip = new Matrix();
            flip.preScale(1f, -1f);
            upload = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    flip, false);
        }
        // No mipmaps: sprite sheets need not be a power of two in size.
        int textureId = OpenGlUtils.loadTexture(upload);
        if (upload != bitmap) {
            upload.recycle();
        }
        return textureId;
    }
}
