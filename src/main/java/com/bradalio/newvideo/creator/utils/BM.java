/*
 * Process-wide bitmap memory cache keyed by size and path, created lazily by double-checked
 * locking on the volatile instance. Its capacity is one eighth of the maximum heap, counted in
 * kilobytes like each entry's size. Bitmaps pushed out by the size limit or by clear are recycled;
 * entries removed in other ways are left as they are.
 */
package com.bradalio.newvideo.creator.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

public class BM extends LruCache<BM.BitmapKey, Bitmap> {
    private static volatile BM instance;

    private BM() {
        // For a 256 MB heap: 268435456 / 1024 = 262144 KB, divided by 8 gives 32768 KB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
    }

    public static BM getInstance() {
        if (instance == null) {
            synchronized (BM.class) {
                if (instance == null) {
                    instance = new BM();
                }
            }
        }
        return instance;
    }

    @Override
    protected int sizeOf(BitmapKey key, Bitmap value) {
        if (value != null && !value.isRecycled()) {
            return value.getByteCount() / 1024;

        }
        // Null or recycled bitmaps fall back to LruCache's default size of one.
        return super.sizeOf(key, value);
    }

    @Override
    protected void entryRemoved(boolean evicted, BitmapKey key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        if (evicted) {
            if (oldValue != null && !oldValue.isRecycled()) {
                oldValue.recycle();
            }
        }
    }

    public void clear() {
        evictAll();
    }
    public static class BitmapKey {
        private String path;
        float w;
        float h;
        float row;
        float col;

        public BitmapKey(float w, float h,String path) {
            this.w = w;
            this.h = h;
            this.path = path;
        }

        public float getRow() {
            return row;
        }

        public void setRow(float row) {
            this.row = row;
        }

        public float getCol() {
            return col;
        }

        public void setCol(float col) {
            this.col = col;
        }

        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof BitmapKey)){
                return false;
            }
            BitmapKey k = (BitmapKey) obj;
            if(w == k.w && h == k.h  && TextUtils.equals(path,k.path)){
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Float sizes are truncated to int before mixing, e.g. w=100.5, h=50 gives 100*31+50 =
            // 3150 before the path hash; row and col are ignored, as in equals.
            int i = 0;
            i = (int)(i+w);
            i=i*31;
            i = (int)(i+h);

            if(!TextUtils.isEmpty(path)){
                i=i*31;
                i+=path.hashCode();
            }
            return i;
        }
    }
}
