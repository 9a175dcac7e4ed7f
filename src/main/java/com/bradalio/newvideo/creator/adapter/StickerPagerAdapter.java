/*
 * Declares three pages and uses getPageTitle only to put an icon view on the tabs of the given
 * TabLayout; every title it returns is empty. Asking for title n sets the custom view of tab n-1.
 * Asking for the last title also schedules the same setup for the last tab 500 ms later, because
 * no undelayed call reaches that tab.
 */
package com.bradalio.newvideo.creator.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.bradalio.newvideo.creator.R;

public class StickerPagerAdapter extends PagerAdapter {
    private TabLayout tabLayout;
    public StickerPagerAdapter(TabLayout tabLayout){
        this.tabLayout=tabLayout;
    }
    @Override
    public int getCount() {
        // Fixed at three; the bounds in getPageTitle and its last-tab handling are both derived
        // from this count.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view==o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            // Position 0 and anything past the last page are skipped, so tab setup starts from
            // title 1.
            if (position<=0||position>getCount()-1){
                return "";
            }
            if (tabLayout!=null){
                // Offset by one: title 1 sets up tab 0 and title 2 sets up tab 1.
                TabLayout.Tab tabAt = tabLayout.getTabAt(position - 1);
                if (tabAt!=null){
                    View stickerTabItem = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.sticker_tab_item, tabLayout, false);
                    ImageView icon = (ImageView) stickerTabItem.findViewById(R.id.sicker_tab_item_icon);
                    icon.setImageResource(R.mipmap.ic_launcher);
                    tabAt.setCustomView(stickerTabItem);
                }

            }
            // With three pages this is title 2; the posted task then sets up tab 2, looking the
            // tab up again when it runs.
            if (position==getCount()-1){
                if (tabLayout!=null) {
                    tabLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // the last tab is set up after a delay
                                TabLayout.Tab tabAt = tabLayout.getTabAt(getCount()- 1);
                                if (tabAt != null) {
                                    View stickerTabItem = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.sticker_tab_item, tabLayout, false);
                                    ImageView icon = (ImageView) stickerTabItem.findViewById(R.id.sicker_tab_item_icon);
                                    icon.setImageResource(R.mipmap.ic_launcher);
                                    tabAt.setCustomView(stickerTabItem);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    },500);
                }
            }
        }catch (Exception e){
            // Any exception while building tab views is printed, and the empty title is still
            // returned.
            e.printStackTrace();
        }
        return "";
    }

}
