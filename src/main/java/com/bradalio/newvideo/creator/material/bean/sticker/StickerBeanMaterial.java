package com.bradalio.newvideo.creator.material.bean.sticker;

import java.io.Serializable;

/**
 * The "material" object of a sticker pack: the pack (folder) name, the banner URL, the URL of the
 * zip, the URL prefix of the thumbnails (prefix + 1..count + ".png") and the thumbnail count.
 */
public class StickerBeanMaterial implements Serializable {
    private String name;
    private String banner;
    private String zip;
    private String item_icon;
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getZip() {
        return zip;
    }

    public String getItem_icon() {
        return item_icon;
    }

    public int getCount() {
        return count;
    }
}
