/*
 * Serializable holder for three ad-slot settings, filled by PriorityAdObject when it parses the
 * remote "ad_json" string with fastjson.
 */
package com.quanevex.screen.recorder.ad;

import java.io.Serializable;

public class AdObject implements Serializable{
    /**
     * The field names, reached through the underscore-named setters below, are the keys expected
     * in the JSON; any key that is absent leaves its slot null.
     */
    AdItemBean main_banner;
    AdItemBean trim_banner;
    AdItemBean save_inter;

    public AdItemBean getMain_banner() {
        return main_banner;
    }

    public void setMain_banner(AdItemBean main_banner) {
        this.main_banner = main_banner;
    }

    public AdItemBean getTrim_banner() {
        return trim_banner;
    }

    public void setTrim_banner(AdItemBean trim_banner) {
        this.trim_banner = trim_banner;
    }

    public AdItemBean getSave_inter() {
        return save_inter;
    }

    public void setSave_inter(AdItemBean save_inter) {
        this.save_inter = save_inter;
    }
}
