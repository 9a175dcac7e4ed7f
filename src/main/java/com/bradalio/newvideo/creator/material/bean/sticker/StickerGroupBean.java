package com.bradalio.newvideo.creator.material.bean.sticker;

import java.util.List;

/**
 * One sticker group of the server list; conf holds its packs.
 */
public class StickerGroupBean {
    private List<StickerBean> conf;

    public List<StickerBean> getConf() {
        return conf;
    }
}
