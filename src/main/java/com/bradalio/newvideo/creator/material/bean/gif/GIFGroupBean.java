package com.bradalio.newvideo.creator.material.bean.gif;

import java.util.List;

/**
 * One GIF group of the server list. Its id pairs with GIFBean.g_id.
 */
public class GIFGroupBean implements Comparable<GIFGroupBean> {
    private int id;
    private String name;
    private int sort_num;
    private List<GIFBean> conf;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<GIFBean> getConf() {
        return conf;
    }

    @Override
    public int compareTo(GIFGroupBean o) {
        if (o != null) {
            return sort_num - o.sort_num;
        }
        return 0;
    }
}
