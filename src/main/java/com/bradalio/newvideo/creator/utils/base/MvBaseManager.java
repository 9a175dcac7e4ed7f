/*
 * Looks up MvBaseRes entries by key or index, with count and membership checks.
 */
package com.bradalio.newvideo.creator.utils.base;

public interface MvBaseManager {
  public MvBaseRes getRes(String key);

  public MvBaseRes getRes(int index);
  public int getCount();
  public boolean isRes(String resID);
}
