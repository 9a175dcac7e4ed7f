/*
 * Callback that receives a finished icon bitmap.
 */
package com.bradalio.newvideo.creator.utils.base;

import android.graphics.Bitmap;

public interface MvAsyncPostIconListener {
  public void postIcon(Bitmap bitmap);
}
