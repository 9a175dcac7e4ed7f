package com.bradalio.newvideo.creator.material.bean.music;

import java.util.List;

/**
 * Body of the music list request: {"status":1,"data":[groups]}.
 */
public class MusicResponse {
    private List<MusicGroupBean> data;

    public List<MusicGroupBean> getData() {
        return data;
    }
}
