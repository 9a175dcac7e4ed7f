package com.quanevex.screen.recorder.video;

import android.graphics.Bitmap;

/**
 * A cached bitmap with its size in KB, the weight the application's LruCache uses.
 */
public class BitmapAndSize {
    public Bitmap bitmap;
    public int size;
}
