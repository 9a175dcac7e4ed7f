package com.bradalio.newvideo.creator.lib.resource;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A font offered by the text editor: a system font family in a style.
 */
public class MvFontRes {

    private final String familyName;
    private final int style;

    MvFontRes(String familyName, int style) {
        this.familyName = familyName;
        this.style = style;
    }

    /**
     * The typeface, or null when it cannot be made.
     */
    public Typeface getFontTypeface(Context context) {
        try {
            return Typeface.create(familyName, style);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
