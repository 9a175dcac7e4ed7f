package com.bradalio.newvideo.creator.lib.sticker.util;

import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;

/**
 * Also told which sticker lies under the finger when it is lifted.
 */
public interface MvUPTouchStickerStateCallback extends MvStickerStateCallback {
    void onStickerUpTouch(MvSticker sticker);
}
