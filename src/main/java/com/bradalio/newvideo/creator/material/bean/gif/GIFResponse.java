package com.bradalio.newvideo.creator.material.bean.gif;

import java.util.List;

/**
 * Body of the GIF list request: {"status":1,"data":[groups]}.
 */
public class GIFResponse {
    private List<GIFGroupBean> data;

    public List<GIFGroupBean> getData() {
        return data;
    }
}
