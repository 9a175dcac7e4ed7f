/*
 * Placed sticker of bitmap, text or gif type; stickerType selects which and defaults to bitmap. It
 * also holds the sticker's resource, sticker object, id, position and start and end values.
 */
package com.bradalio.newvideo.creator.element;

import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;
import com.bradalio.newvideo.creator.utils.base.MvImageRes;

/**
*同时支持贴图和文字
 */
public class MvVideoSticker {
	public boolean isNeedReCropIcon = false;
	public  static final int Type_BMSticker = 1;
	public  static final int Type_Text = 2;
	public  static final int Type_Gif = 3;
	public  int stickerType = Type_BMSticker;
	 public MvImageRes stickerRes ; // BMSticker info	or 	TextSticker info
	 public MvSticker sticker;
	 public  int StickerID = 0;
	 public int px=0;//位置
	 public int py=0;
	 public long startPosScale = 0;
	 public long endPosScale   = -1;
}
