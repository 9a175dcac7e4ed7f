package com.bradalio.newvideo.creator.utils;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnails kept as PNG files in the app's cache; each file is named exactly by its key.
 */
public class MvBitmapIoCache {

    public static String cachDir() {
        File dir = new File(Utils.getApp().getCacheDir(), "bitmap_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean hasBitmapExists(String key) {
        return key != null && new File(cachDir(), key).isFile();
    }

    /**
     * Writes the bitmap and returns the file's path, or null if it could not be written.
     */
    public static String putPNG(String key, Bitmap bitmap) {
        if (key == null || bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File file = new File(cachDir(), key);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.close();
                out = null;
                file.delete();
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
