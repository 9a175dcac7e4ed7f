package com.bradalio.newvideo.creator.utils;

/**
 * Package names of the apps the share screens can send to directly.
 */
public class OtherAppPackages2 {
    public static final String youtubePackage = "com.google.android.youtube";
    public static final String instagramPackage = "com.instagram.android";
    public static final String facebookPackage = "com.facebook.katana";
    public static final String twitterPackage = "com.twitter.android";
    public static final String messengerPackage = "com.facebook.orca";
}
