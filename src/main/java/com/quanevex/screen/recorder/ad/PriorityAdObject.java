/*
 * Shared, lazily created holder for ad settings that decides by chance whether an ad slot shows.
 * Every getInstance call re-reads the "ad_json" remote-config string and parses it into the static
 * mAdObject. getIsShowAd then draws a random number for one slot and compares it with that slot's
 * rate.
 */
package com.quanevex.screen.recorder.ad;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Random;

public class PriorityAdObject {

    public static AdObject mAdObject;
    private static PriorityAdObject instance;

    public static PriorityAdObject getInstance() {
        if (instance == null) {
            instance = new PriorityAdObject();
        }
        initObject();
        return instance;
    }

    private static void initObject() {
        try {
            String theJsonString = FirebaseRemoteConfig.getInstance().getString("ad_json");
            // An empty config string, or a parse that throws, leaves mAdObject at its previous
            // value, which stays null until the first successful parse.
            if (theJsonString.length() > 0) {
                mAdObject = JSONObject.parseObject(theJsonString, AdObject.class);
            }
        } catch (Exception e) {

        }
    }

    public boolean getIsShowAd(AdItemBean adItemBean) {
        if (adItemBean == null) {
            return false;
        }
        int rate = adItemBean.getRate();
        Random random = new Random();
        // The draw is 1 to 100 inclusive, so a rate of 30 shows the ad about 30% of the time; a
        // rate of 0 or below never shows it, and 100 or above always does.
        int i = random.nextInt(100) + 1;//控制随机数
        if (i <= rate) {
            return true;
        }
        return false;
    }


}
