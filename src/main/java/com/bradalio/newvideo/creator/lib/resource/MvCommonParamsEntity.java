/*
 * Exposes device, locale and app details as simple values. A context and a name are fixed at
 * construction, and a status integer can be set later. Each getter reads the default locale, Build
 * fields or the package manager fresh on every call. The locale getters map language and country
 * to small integer codes. The channel getter reads an app meta-data string and folds it into one
 * of two fixed values.
 */
package com.bradalio.newvideo.creator.lib.resource;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class MvCommonParamsEntity {

    /**
     * Used by getAppVersion, getPackageName and getChannel, and held for the object's lifetime.
     */
    private Context mContext;
    private String name;
    /**
     * Zero until setStatue is called; only its getter reads it.
     */
    private int statue;

    public void setStatue(int statue) {
        this.statue = statue;
    }

    public MvCommonParamsEntity(Context context, String name) {
        this.mContext = context;
        this.name = name;
    }

    public String getName() {

        return name;
    }

    public int getStatue() {
        return statue;
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Returns 0 by default, 1 for language zh with country cn, and 2 for zh with country tw; zh_HK
     * gives 0 because neither branch matches.
     */
    public int getLanguage() {
        int nLan = 0;
        String strLanguage = Locale.getDefault().getLanguage();
        String strCountry = Locale.getDefault().getCountry().toLowerCase();

        if ("zh".equals(strLanguage)) {
            if ("cn".equals(strCountry)) {
                nLan = 1;
            } else if ("tw".equals(strCountry)) {
                nLan = 2;
            }
        }
        return nLan;
    }

    public int getSysVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public String getAppVersion() {
        return getAppVersionName(mContext);
    }

    public int getPlatform() {
        return 0;
    }

    /**
     * Reads the version name of the calling package; a null or empty name, or any exception from
     * the lookup, yields an empty string.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * The country is lowercased first, so JP becomes jp and returns 2; cn returns 1, while
     * unlisted codes such as us, or an empty country, return 0.
     */
    public int getCountryOSS() {
        int nRet = 0;
        String strLanguage = getCountry().toLowerCase();
        if (strLanguage.equals("cn"))
            nRet = 1;
        else if (strLanguage.equals("hk") ||
                strLanguage.equals("mo") ||
                strLanguage.equals("tw") ||
                strLanguage.equals("th") ||
                strLanguage.equals("my") ||
                strLanguage.equals("sg") ||
                strLanguage.equals("id") ||
                strLanguage.equals("ph") ||
                strLanguage.equals("jp") ||
                strLanguage.equals("kp") ||
                strLanguage.equals("in")
                )
            nRet = 2;
        return nRet;
    }

    public String getLanguageName() {
        return Locale.getDefault().getLanguage();
    }

    public String getPhoneModel() {

        // Spaces are removed, so a model reported as Pixel 7 becomes Pixel7.
        return Build.MODEL.replaceAll(" ", "");
    }

    public String getSDKVersion() {
        // Returns the device serial field rather than an SDK number; any Throwable while reading
        // it gives an empty string.
        try {
            return Build.SERIAL;
        } catch (Throwable ex) {
            return "";
        }
    }

    public String getPackageName() {

        return mContext.getPackageName();
    }


    /**
     * Only two results occur: the short channel string when the meta-data name contains its
     * letters ignoring case, and otherwise the default store string, which is also used for a null
     * name or an exception.
     */
    public String getChannel() {
        String channelName = getChannelName(mContext);
        if(channelName != null){
            try {
                if(channelName.equals("Uc") || channelName.toLowerCase().contains("uc")){
                    channelName = "Uc";
                }else{
                    channelName = "googleplay";
                }
            } catch (Throwable ex) {
                channelName = "googleplay";
            }
        }else{
            channelName = "googleplay";
        }

        return channelName;
    }

    public String getChannelName(Context ctx) {
        String channelName = null;
        // A null context returns null, which getChannel turns into the default store string.
        if (ctx == null) {
            return channelName;
        } else {
            try {
                PackageManager packageManager = ctx.getPackageManager();
                if (packageManager != null) {
                    // Flag 128 is the value of PackageManager.GET_META_DATA, needed so metaData is
                    // filled in; without it the channel would stay null.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), 128);
                    if (applicationInfo != null && applicationInfo.metaData != null) {
                        channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return channelName;
        }
    }

}
