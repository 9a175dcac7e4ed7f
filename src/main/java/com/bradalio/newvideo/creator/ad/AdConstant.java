/*
 * Holds the ad unit ids and remote-config keys for each ad placement. Each placement has a getter
 * that returns the remotely configured unit id, or a built-in default when the remote value is
 * empty. It also has a show check that rolls a random number from 0 to 99 against a remotely
 * configured percentage. The debug getters return fixed constants and ignore remote config.
 */
package com.bradalio.newvideo.creator.ad;

import android.text.TextUtils;

import java.util.Random;

public class AdConstant {

    /**
     * Keys looked up in FirebaseConfig; each _PERCENT key holds an integer percentage, where 0 or
     * less never shows the ad and 100 or more always shows it.
     */
    public static final String MAIN_INTER_AD = "main_inter_ad";
    public static final String MAIN_INTER_AD_PERCENT = "main_inter_ad_percent";
    public static final String BACK_INTER_AD = "back_inter_ad";
    public static final String BANNER_GALLERY_AD = "banner_gallery_ad";
    public static final String BACK_INTER_AD_PERCENT = "back_inter_ad_percent";
    public static final String BANNER_GALLERY_AD_PERCENT = "banner_gallery_ad_percent";
    public static final String NATIVE_SHARE_AD = "native_share_ad";
    public static final String NATIVE_SHARE_AD_PERCENT = "native_share_ad_percent";

    /**
     * Used when the remote id is empty; the gallery banner default is itself empty, so
     * getGalleryBannerAd can still return an empty id.
     */
    public static final String MAIN_INTER_AD_DEFAULT = "ca-app-pub-0000000000000000/0000000001";
    public static final String BACK_INTER_AD_DEFAULT = "ca-app-pub-0000000000000000/0000000002";
    public static final String BANNER_GALLERY_AD_DEFAULT = "";
    public static final String NATIVE_SHARE_AD_DEFAULT = "ca-app-pub-0000000000000000/0000000003";

    /**
     * Fixed ids returned by the *Debug getters.
     */
    public static final String MAIN_INTER_AD_TEST = "ca-app-pub-3940256099942544/1033173712";
    public static final String BACK_INTER_AD_TEST = "ca-app-pub-3940256099942544/1033173712";
    public static final String BANNER_GALLERY_AD_TEST = "";
    public static final String NATIVE_SHARE_AD_TEST = "ca-app-pub-3940256099942544/2247696110";

    public static String getBackInterAdDebug() {
        return BACK_INTER_AD_TEST;
    }

    public static String getEnterInterAdDebug() {
        return MAIN_INTER_AD_TEST;
    }

    public static String getShareNativeDebug() {
        return NATIVE_SHARE_AD_TEST;
    }

    public static String getGalleyAdDebug() {
        return BANNER_GALLERY_AD_TEST;
    }

    /**
     * nextInt(100) yields 0..99, so with percent 30 the ad shows when the roll is 0..29, about 30%
     * of calls; a missing or non-numeric value falls back to 0 and never shows.
     */
    public static boolean showBackAd() {
        int percent = FirebaseConfig.getInstance().getInteger(BACK_INTER_AD_PERCENT, 0);
        int random = new Random().nextInt(100);
        return random < percent;
    }

    public static String getBackInterAd() {
        // getString returns "" when the key is missing, config isn't initialised or reading fails,
        // and each of these triggers the default below.
        String adId = FirebaseConfig.getInstance().getString(BACK_INTER_AD);
        if (TextUtils.isEmpty(adId)) {
            adId = BACK_INTER_AD_DEFAULT;
        }
        return adId;
    }

    public static boolean showEnterAd() {
        int percent = FirebaseConfig.getInstance().getInteger(MAIN_INTER_AD_PERCENT, 0);
        int random = new Random().nextInt(100);
        return random < percent;
    }

    public static String getEnterInterAd() {
        String adId = FirebaseConfig.getInstance().getString(MAIN_INTER_AD);
        if (TextUtils.isEmpty(adId)) {
            adId = MAIN_INTER_AD_DEFAULT;
        }
        return adId;
    }

    public static boolean showGalleyBannerAd() {
        int percent = FirebaseConfig.getInstance().getInteger(BANNER_GALLERY_AD_PERCENT, 0);
        int random = new Random().nextInt(100);
        return random < percent;
    }

    public static String getGalleryBannerAd() {
        String adId = FirebaseConfig.getInstance().getString(BANNER_GALLERY_AD);
        if (TextUtils.isEmpty(adId)) {
            adId = BANNER_GALLERY_AD_DEFAULT;
        }
        return adId;
    }

    public static boolean showShareNativeAd() {
        int percent = FirebaseConfig.getInstance().getInteger(NATIVE_SHARE_AD_PERCENT, 0);
        int random = new Random().nextInt(100);
        return random < percent;
    }

    public static String getShareNativeAd() {
        String adId = FirebaseConfig.getInstance().getString(NATIVE_SHARE_AD);
        if (TextUtils.isEmpty(adId)) {
            adId = NATIVE_SHARE_AD_DEFAULT;
        }
        return adId;
    }
}
