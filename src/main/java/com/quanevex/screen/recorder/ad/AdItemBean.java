package com.quanevex.screen.recorder.ad;

import java.io.Serializable;

/**
 * One ad slot of the remote "ad_json": the percentage of times it shows and its AdMob unit id.
 */
public class AdItemBean implements Serializable {
    private int rate;
    private String admob;

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getAdmob() {
        return admob;
    }

    public void setAdmob(String admob) {
        this.admob = admob;
    }
}
