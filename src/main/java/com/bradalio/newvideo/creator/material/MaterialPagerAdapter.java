/*
 * Supplies the pages and tab titles for the material pager; the history flag passed at
 * construction picks between the online pages and the downloaded pages.
 */
package com.bradalio.newvideo.creator.material;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of the material screens. Online: stickers, GIFs, music (the "material_page" extra counts
 * in this order). Downloaded (history): stickers, GIFs.
 */
public class MaterialPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"Sticker", "GIF", "Music"};

    private final boolean history;

    public MaterialPagerAdapter(FragmentManager fm, Context context, boolean history) {
        // Only the visible page is resumed; the pages beside it are kept but stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.history = history;
    }

    @Override
    public Fragment getItem(int position) {
        if (history) {
            // Any position other than 0 yields the GIF history page, since getCount allows only 0
            // and 1 in history mode.
            return position == 0 ? new StickerFragmentHistory() : new GIFFragmentHistory();
        }
        switch (position) {
            case 0:
                return new StickerFragment();
            case 1:
                return new GIfFragment();
            default:
                return new MusicFragment();
        }
    }

    @Override
    public int getCount() {
        return history ? 2 : 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Both page sets index the same array, so the first two titles must match the order of
        // both sets.
        return TITLES[position];
    }
}
