/*
 * Holds preview bitmaps in one shared LRU cache. Both the budget and each entry's size are counted
 * in KiB, so eviction follows memory use rather than entry count. Bitmaps pushed out by eviction
 * are recycled.
 */
package com.bradalio.newvideo.creator.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class VideoPreviewBM extends LruCache<VideoPreviewBM.BitmapKey, Bitmap> {
  private static  VideoPreviewBM instance;

  private VideoPreviewBM() {
    // The budget is a 32nd of the heap in KiB: a 256 MiB heap gives 262144 / 32 = 8192.
    super((int) (Runtime.getRuntime().maxMemory() / (1024)) / 32);
  }

  public static VideoPreviewBM getInstance() {
    if (instance == null) {
      synchronized (VideoPreviewBM.class) {
        if (instance == null) {
          instance = new VideoPreviewBM();
        }
      }
    }
    return instance;
  }

  @Override
  protected int sizeOf(BitmapKey key, Bitmap value) {
    // 使用bitmap中的方法
    if (value != null&&! value.isRecycled()) {
      return value.getByteCount() / 1024;
    }
    // A null or recycled bitmap counts as 1, LruCache's default size.
    return super.sizeOf(key, value);
  }

  @Override
  protected void entryRemoved(boolean evicted, BitmapKey key, Bitmap oldValue, Bitmap newValue) {
    super.entryRemoved(evicted, key, oldValue, newValue);
    // 清理时进行回收
    if (evicted && oldValue != null&&!oldValue.isRecycled()) {
      // Only evictions recycle, and that includes clear() through evictAll(). Plain replacement or
      // removal does not recycle.
      oldValue.recycle();
    }
  }

  public static class BitmapKey {
    private int hascode;
    int index;

    public BitmapKey(int hashsode) {
      this.hascode = hashsode;
    }

    @Override public boolean equals(Object obj) {
      if (!(obj instanceof BitmapKey)) {
        return false;
      }
      BitmapKey key = (BitmapKey) obj;
      return index == key.index && hascode == key.hascode;
    }

    /**
     * Equality and hash use both index and hascode; index 2 with hascode 5 hashes to 31 * 2 + 5 =
     * 67.
     */
    @Override public int hashCode() {
      int result = 0;
      result = 31 * result + index;
      result = 31 * result + hascode;
      return result;
    }
  }

  public void clear() {
    evictAll();
  }
}
