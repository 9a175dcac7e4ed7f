/*
 * Holds one music item's attributes as getters and setters, plus an optional MusicMaterial. When
 * the material is set, it supplies the name, icon file, time and data URL. A local flag and a
 * position are kept alongside the other fields, and compareTo orders items by sort_num.
 */
package com.bradalio.newvideo.creator.material.bean.music;

import com.bradalio.newvideo.creator.material.bean.BaseBean;

public class MusicBean extends BaseBean implements Comparable<MusicBean> {
    private int is_h_cell;
    private int is_m_banner;
    private int is_h_banner;
    private int sort_num;
    private int g_id;
    private String uniqid;
    private int is_lock;
    private String max_version;
    private String min_version;
    private int update_time;
    private int is_paid;
    private int is_hot;
    private int is_new;
    private int is_rec;
    /**
     * Stored as given; nothing in this class derives it or reads it besides the getter.
     */
    private int position;
    /**
     * May be null; each accessor that reads it checks first and returns a fallback instead of
     * throwing.
     */
    private MusicMaterial material;
    /**
     * Defaults to false until setLocal is called.
     */
    private boolean isLocal;

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    /**
     * Prefers the material's name whenever material is set, else BaseBean's.
     */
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
            // The icon file name comes from the material's album value, not from an icon field as
            // it does in GIFBean.
            return material.getAlbum();
        }
        return super.getIconFileName();
    }

    /**
     * Returns 0 when no material is set, so a caller cannot tell that apart from a material whose
     * time is 0.
     */
    public int getTime() {
        if (material != null) {
            return material.getTime();
        }
        return 0;
    }

    /**
     * The fallback here is an empty string, not null, so callers can use string methods on the
     * result without a null check but must test for emptiness.
     */
    public String getMusicNetUrl() {
        if (material != null) {
            return material.getData_url();
        }
        return "";
    }


    public String getUniqid() {
        return uniqid;
    }

    public void setUniqid(String uniqid) {
        this.uniqid = uniqid;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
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

    public int getIs_m_banner() {
        return is_m_banner;
    }

    public void setIs_m_banner(int is_m_banner) {
        this.is_m_banner = is_m_banner;
    }

    public int getIs_h_banner() {
        return is_h_banner;
    }

    public void setIs_h_banner(int is_h_banner) {
        this.is_h_banner = is_h_banner;
    }

    public int getIs_h_cell() {
        return is_h_cell;
    }

    public void setIs_h_cell(int is_h_cell) {
        this.is_h_cell = is_h_cell;
    }

    public int getIs_paid() {
        return is_paid;
    }

    public void setIs_paid(int is_paid) {
        this.is_paid = is_paid;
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

    public String getMax_version() {
        return max_version;
    }

    public void setMax_version(String max_version) {
        this.max_version = max_version;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    public int getG_id() {
        return g_id;
    }

    public void setG_id(int g_id) {
        this.g_id = g_id;
    }

    public MusicMaterial getMaterial() {
        return material;
    }

    public void setMaterial(MusicMaterial material) {
        this.material = material;
    }

    @Override
    public int compareTo(MusicBean o) {
        if (o != null) {
            return getSort_num() - o.getSort_num();
        }
        return 0;
    }
}
