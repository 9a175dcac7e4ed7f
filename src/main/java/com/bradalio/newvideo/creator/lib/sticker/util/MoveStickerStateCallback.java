package com.bradalio.newvideo.creator.lib.sticker.util;

/**
 * Also told on every touch down on a sticker.
 */
public interface MoveStickerStateCallback extends MvStickerStateCallback {
    void onMoveSticker();
}
