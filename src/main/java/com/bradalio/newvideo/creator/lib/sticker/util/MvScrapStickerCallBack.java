package com.bradalio.newvideo.creator.lib.sticker.util;

/**
 * Also asked to refresh its view after every lifted finger.
 */
public interface MvScrapStickerCallBack extends MvStickerStateCallback {
    void refreshView();
}
