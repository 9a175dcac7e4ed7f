/*
 * Holds one GIF item's attributes as plain getters and setters, plus an optional GIFBeanMaterial.
 * When the material is set, it supplies the name, icon and image in place of the BaseBean values.
 * Items are ordered by sort_num through compareTo, so sorting a list puts lower sort_num first.
 */
package com.bradalio.newvideo.creator.material.bean.gif;

import com.bradalio.newvideo.creator.material.bean.BaseBean;

public class GIFBean extends BaseBean implements Comparable<GIFBean> {
    private String uniqid;
    private int is_lock;
    private int is_hot;
    private int is_new;
    private int is_rec;
    private int sort_num;
    private String min_version;
    private int update_time;
    private int is_paid;
    private int g_id;
    /**
     * May be null; getName, getIconFileName and getImage each check it and fall back instead of
     * throwing.
     */
    private GIFBeanMaterial material;

    @Override
    public String getName() {
        // The material's name wins whenever material is set, even if that name is null; BaseBean's
        // name is used only when material is unset.
        if (material != null) {
            return material.getName();
        }
        return super.getName();
    }

    @Override
    public String getIconFileName() {
        if (material != null) {
            return material.getIcon();
        }
        return super.getIconFileName();
    }

    public String getUniqid() {
        return uniqid;
    }

    /**
     * Unlike the two overrides above there is no BaseBean fallback, so callers get null whenever
     * material is unset.
     */
    public String getImage() {
        if (material != null) {
            return material.getImage();
        }
        return null;
    }

    public void setUniqid(String uniqid) {
        this.uniqid = uniqid;
    }

    public int getIs_lock() {
        return is_lock;
    }

    public void setIs_lock(int is_lock) {
        this.is_lock = is_lock;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getIs_rec() {
        return is_rec;
    }

    public void setIs_rec(int is_rec) {
        this.is_rec = is_rec;
    }

    public int getSort_num() {
        return sort_num;
    }

    public void setSort_num(int sort_num) {
        this.sort_num = sort_num;
    }

    public String getMin_version() {
        return min_version;
    }

    public void setMin_version(String min_version) {
        this.min_version = min_version;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    public int getIs_paid() {
        return is_paid;
    }

    public void setIs_paid(int is_paid) {
        this.is_paid = is_paid;
    }

    public int getG_id() {
        return g_id;
    }

    public void setG_id(int g_id) {
        this.g_id = g_id;
    }

    public GIFBeanMaterial getMaterial() {
        return material;
    }

    public void setMaterial(GIFBeanMaterial material) {
        this.material = material;
    }

    @Override
    public int compareTo(GIFBean o) {
        if (o != null) {
            return getSort_num() - o.getSort_num();
        }
        return 0;
    }
}
