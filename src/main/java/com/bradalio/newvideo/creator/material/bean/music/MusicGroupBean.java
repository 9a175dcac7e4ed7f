/*
 * Holds one music group as parsed from the server list: its tracks in conf, a display name and
 * icon, and sort_num, which is used only to order groups through compareTo.
 */
package com.bradalio.newvideo.creator.material.bean.music;

import java.util.List;

/**
 * One music group (a tab): its id pairs with MusicBean.g_id, icon is a URL for Glide.
 */
public class MusicGroupBean implements Comparable<MusicGroupBean> {
    private int id;
    private String name;
    private String icon;
    private int sort_num;
    private List<MusicBean> conf;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSort_num(int sort_num) {
        this.sort_num = sort_num;
    }

    public List<MusicBean> getConf() {
        return conf;
    }

    public void setConf(List<MusicBean> conf) {
        this.conf = conf;
    }

    @Override
    public int compareTo(MusicGroupBean o) {
        if (o != null) {
            // Subtraction gives ascending sort_num; for example, 3 against 5 returns -2, so the
            // group with 3 comes first.
            return sort_num - o.sort_num;
        }
        // A null argument compares as equal.
        return 0;
    }
}
