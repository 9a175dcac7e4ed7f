package com.bradalio.newvideo.creator.material.bean.sticker;

import com.bradalio.newvideo.creator.material.bean.BaseBean;

/**
 * A sticker pack entry. Everything but uniqid and sort_num comes from the nested material; the
 * banner serves both as the list icon and as the icon stored in the database.
 */
public class StickerBean extends BaseBean implements Comparable<StickerBean> {
    private String uniqid;
    private int sort_num;
    private StickerBeanMaterial material;

    public void setMaterial(StickerBeanMaterial material) {
        this.material = material;
    }

    public String getUniqid() {
        return uniqid;
    }

    public void setUniqid(String uniqid) {
        this.uniqid = uniqid;
    }

    @Override
    public String getName() {
        if (material != null) {
            return material.getName();
        }
        return super.getName();
    }

    @Override
    public String getIconFileName() {
        if (material != null) {
            return material.getBanner();
        }
        return super.getIconFileName();
    }

    public String getStickerIcon() {
        return getIconFileName();
    }

    public String getZIPPath() {
        if (material != null) {
            return material.getZip();
        }
        return null;
    }

    public String getStickerItemIcon() {
        if (material != null) {
            return material.getItem_icon();
        }
        return null;
    }

    /**
     * 0 when material is unset, so the detail grid stays empty.
     */
    public int getCount() {
        if (material != null) {
            return material.getCount();
        }
        return 0;
    }

    @Override
    public int compareTo(StickerBean o) {
        if (o != null) {
            return sort_num - o.sort_num;
        }
        return 0;
    }
}
