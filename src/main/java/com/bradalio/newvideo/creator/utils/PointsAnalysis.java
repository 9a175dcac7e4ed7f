/*
 * Shared string constants naming analytics categories and events, grouped by feature area.
 */
package com.bradalio.newvideo.creator.utils;

public class PointsAnalysis {
    //draft
    public static final String CATEGORY_DRAFT = "drafts";
    /**
     * Equal to CATEGORY_DRAFT, so the category and event strings match for drafts.
     */
    public static final String DRAFT_EVENT_NORMAL = "drafts";

    //MainFun
    public static final String CATEGORY_MAIN_FUN = "MainFunc";
    public static final String MAIN_FUN_EVENT_CROP = "CROP";
    public static final String MAIN_FUN_EVENT_FILTER = "FILTER";
    public static final String MAIN_FUN_EVENT_MUSIC = "MUSIC";
    public static final String MAIN_FUN_EVENT_SCALE = "SCALE";
    public static final String MAIN_FUN_EVENT_SINGLE = "SINGLE";
    public static final String MAIN_FUN_EVENT_STICKER = "STICKER";
    public static final String MAIN_FUN_EVENT_GIF = "GIF";
    public static final String MAIN_FUN_EVENT_EFFECT = "EFFECT";
    /**
     * Equal to CATEGORY_MAIN_FUN, so this event reuses the category string.
     */
    public static final String MAIN_FUN_EVENT_FUNC = "MainFunc";

    //gallery
    public static final String CATEGORY_GALLERY = "gallery";
    public static final String GALLERY_EVENT_MEDIA = "media";

    //rate
    public static final String CATEGORY_RATE = "CommonRate";
    public static final String RATE_EVENT_RATEDIALOG = "rateDialog";
    public static final String RATE_EVENT_EDIT2SHARE = "Edit2Share";
    public static final String RATE_EVENT_SHARE2EDITORHOME = "Share2EditOrHome";
}
