/*
 * Resource entry holding a color int, set either directly or resolved from a color resource ID via
 * the inherited getResources().
 */
package com.bradalio.newvideo.creator.utils.base;

public class MvColorRes extends MvBaseRes {
  private int colorValue;

  public MvColorRes() {

  }

  public int getColorValue() {
    return colorValue;
  }

  public void setColorValue(int colorValue) {
    this.colorValue = colorValue;
  }

  public void setColorID(int colorID) {
    this.colorValue = getResources().getColor(colorID);
  }
}
