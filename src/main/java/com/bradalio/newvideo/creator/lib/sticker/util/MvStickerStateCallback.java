package com.bradalio.newvideo.creator.lib.sticker.util;

import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;
import com.bradalio.newvideo.creator.lib.sticker.core.MvStickerRenderable;

/**
 * State changes of the stickers on a sticker canvas.
 */
public interface MvStickerStateCallback {
    void stickerSelected(MvSticker sticker);

    void noStickerSelected();

    void mirror(MvSticker sticker);

    void editButtonClicked();

    /**
     * The sticker is null when the touch did not land on a free sticker.
     */
    void onChoosesel(MvSticker sticker);

    void onImageDown(MvSticker sticker);

    void onlongtouch(MvSticker sticker);

    void onDoubleClicked(MvSticker sticker);

    void onStickerChanged();

    void bringToFront(MvStickerRenderable sticker);
}
