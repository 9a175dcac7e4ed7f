package com.bradalio.newvideo.creator.material.bean.sticker;

import java.util.List;

/**
 * Body of the sticker list request: {"status":1,"data":[groups]}.
 */
public class StickerResponse {
    private List<StickerGroupBean> data;

    public List<StickerGroupBean> getData() {
        return data;
    }
}
