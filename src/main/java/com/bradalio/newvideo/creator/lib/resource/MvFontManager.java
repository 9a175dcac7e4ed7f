package com.bradalio.newvideo.creator.lib.resource;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts of the text editor, in the order of their typefaceIndex. The app ships no font files,
 * so these are the system families.
 */
public class MvFontManager {

    private final List<MvFontRes> resList = new ArrayList<>();

    public MvFontManager(Context context) {
        resList.add(new MvFontRes("sans-serif", Typeface.NORMAL));
        resList.add(new MvFontRes("sans-serif", Typeface.BOLD));
        resList.add(new MvFontRes("serif", Typeface.NORMAL));
        resList.add(new MvFontRes("serif", Typeface.BOLD_ITALIC));
        resList.add(new MvFontRes("monospace", Typeface.NORMAL));
        resList.add(new MvFontRes("sans-serif-condensed", Typeface.NORMAL));
    }

    public int getCount() {
        return resList.size();
    }

    public MvFontRes getRes(int index) {
        if (index < 0 || index >= resList.size()) {
            return null;
        }
        return resList.get(index);
    }
}
