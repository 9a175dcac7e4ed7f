/*
 * Supplies one page per folder tab for a ViewPager, each page being a three-column RecyclerView
 * grid of that folder's images or videos. A page position indexes both the tab-name list and the
 * folder list, so the two must stay aligned. Both lists are held by reference, so entries the
 * caller appends later show up once it calls notifyDataSetChanged. Every grid shares one selection
 * listener, and the page view itself is returned as the page key that destroyItem and
 * isViewFromObject work with.
 */
package com.bradalio.newvideo.creator.picker;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bradalio.newvideo.creator.picker.utils.MediaDirRes;
import com.bradalio.newvideo.creator.picker.utils.MediaPickerImageAdapter;
import com.bradalio.newvideo.creator.picker.utils.MediaPickerImageDecoration;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {
    /**
     * Tab titles; its size is the page count, and resList needs an entry at every one of these
     * positions.
     */
    private final List<String> tabName;
    private final List<MediaDirRes> resList;
    private final MediaPickerImageAdapter.MMediaPickerImageAdapterListener listener;
    /**
     * "Video" makes every page show the folder's video list; any other value shows its image list.
     */
    private final String resType;

    public GalleryPagerAdapter(List<String> tabName, List<MediaDirRes> resList, MediaPickerImageAdapter.MMediaPickerImageAdapterListener listener, String resType) {
        this.tabName = tabName;
        this.resList = resList;
        this.listener = listener;
        this.resType = resType;
    }

    @Override
    public int getCount() {
        return tabName.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView view = new RecyclerView(container.getContext());
        int space = (int) ScreenInfoUtil.dp2px(container.getContext(), 140.0F);
        GridLayoutManager manager = new GridLayoutManager(container.getContext(), 3);
        view.setLayoutManager(manager);
        view.addItemDecoration(new MediaPickerImageDecoration(container.getContext(), space));
        int iv_interval = (int) ScreenInfoUtil.dp2px(container.getContext(), 8.0F);
        int screenWidth = ScreenInfoUtil.screenWidth(container.getContext());
        // Example: with screenWidth 1081 and iv_interval 24, width is (1081 - 48) / 3 = 344 and
        // the leftover is 49, so left starts at 24 and becomes 25 because 49 > 48.
        int width = (screenWidth - iv_interval * 2) / 3;
        // leftover width after three columns, half of it (rounded up) as the left offset
        int left = screenWidth - width * 3;
        left /= 2;
        left = screenWidth - width * 3 > left * 2 ? left + 1 : left;
        MediaPickerImageAdapter adapter = new MediaPickerImageAdapter(container.getContext(), width, left);
        if(resType.equals("Video")){
            adapter.setImageList(resList.get(position).videoResList);
        }else{
            adapter.setImageList(resList.get(position).imageResList);
        }
        adapter.setMMediaPickerImageAdapterListener(listener);
        view.setAdapter(adapter);
        // -1 for both sides is MATCH_PARENT, so the grid fills the whole page.
        container.addView(view, new ViewGroup.LayoutParams(-1, -1));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof RecyclerView) {
            RecyclerView view = (RecyclerView) object;
            // The grid is detached only if it is still attached to a parent; an object that is not
            // a RecyclerView is left alone.
            if (view.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabName.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
