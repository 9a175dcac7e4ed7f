/*
 * A sticker picker panel made of a horizontal group strip and a ViewPager that holds one
 * four-column grid page per sticker group; both are fed by one MvStickerManager. Construction
 * inflates the layout, wires both adapters back to this view and starts loading stored group
 * folders; EventBus messages later add or remove groups. Swiping pages scrolls and highlights the
 * strip, tapping the strip changes the page, and sticker taps in a page pass up through
 * StickerPageAdapter to StickerBarListener. onResume rebuilds the pager adapter from the manager's
 * current groups, so it has to run after every group change.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.element.MvStickerGroup;
import com.bradalio.newvideo.creator.element.MvVideoImage;
import com.bradalio.newvideo.creator.eventbus.StickerMsg;
import com.bradalio.newvideo.creator.material.DBInstance;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;
import com.bradalio.newvideo.creator.utils.AppExecutor;
import com.bradalio.newvideo.creator.utils.MvStickerManager;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoStickerBar extends FrameLayout implements ViewPager.OnPageChangeListener, StickerGroupAdapter.GroupItemListener, StickerGroupAdapter.PagerStickerListener {

    /**
     * Host callbacks: onStickerGone comes from dispose, onStickerItemClicked from a sticker tap
     * and onStickerStore from the store button.
     */
    public interface StickerBarListener{
        void onStickerGone();
        void onStickerItemClicked(MvBaseRes data,int position, MvVideoImage videoImage);
        void onStickerStore();
        void onStickerSoreClick();
    }

    @Override
    public void stickerItem(MvBaseRes data, int position) {
        if(listener != null) {
            listener.onStickerItemClicked(data, position, null);
        }
    }

    private StickerBarListener listener;

    public void setListener(StickerBarListener listener){
        this.listener = listener;
    }

    private ViewPager stickerPager;

    private RecyclerView stickerGroupView;

    private StickerGroupAdapter stickerGroupAdapter;

    private StickerPageAdapter pageAdapter;

    /**
     * The group list shared by the pager pages and the group strip.
     */
    private MvStickerManager stickerManager;

    public VideoStickerBar(@NonNull Context context) {
        super(context);
        initView(context, this);
    }

    public VideoStickerBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, this);
    }

    public VideoStickerBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, this);
    }

    private void initView(Context context, ViewGroup parent) {
        stickerManager = new MvStickerManager(context);
        // With attachToRoot true, inflate returns this view itself, so lookups on view and on this
        // find the same children.
        final View view = LayoutInflater.from(context).inflate(R.layout.view_video_sticker, parent, true);

        stickerPager = view.findViewById(R.id.stickers_container);
        stickerPager.addOnPageChangeListener(this);
        // This adapter is a snapshot of the groups at construction; onResume swaps in a fresh one.
        pageAdapter = new StickerPageAdapter(stickerManager);
        stickerPager.setAdapter(pageAdapter);
        pageAdapter.setListener(this);

        stickerGroupView = view.findViewById(R.id.video_sticker_group);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        stickerGroupView.setLayoutManager(layoutManager);
        stickerGroupAdapter = new StickerGroupAdapter(context, stickerManager);
        stickerGroupAdapter.setListener(this);
        stickerGroupView.setAdapter(stickerGroupAdapter);

        // The drop-down button detaches the panel and unregisters it from EventBus.
        view.findViewById(R.id.sticker_drop_down_btn).setOnClickListener(view1 -> {
            dispose();
        });

        findViewById(R.id.sticker_store).setOnClickListener((View v) -> {
            if( listener != null){
                listener.onStickerStore();
            }

        });
        sdCard( context);
    }

    /**
     * Stored groups are read on an executor thread. Adding the groups and the pager refresh are
     * posted 500 ms later so both run on the main thread. EventBus registration happens at once, before
     * loading ends, and any failure is only logged.
     */
    private void sdCard(final Context context) {
        AppExecutor.getExecutor().execute(() -> {
            List<StickerEntity> stickerEntities = null;
            try {
                stickerEntities = DBInstance.getInstance( context).getDb().stickerDao().getAll();
                // The shared database instance is disposed right after the read.
                DBInstance.getInstance( null).dispose();
                if (stickerEntities != null) {
                    final List<StickerEntity> loadedEntities = stickerEntities;
                    if ( stickerPager != null){
                        stickerPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Paths the manager already holds, or that are not existing
                                // directories, are skipped by addStickerGroup.
                                for (StickerEntity stickerEntity : loadedEntities) {
                                    addStickerGroup(stickerEntity.path);
                                }
                                // The pager is rebuilt once all loaded groups are added.
                                onResume(getContext());
                            }
                        },500);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        try {
            EventBus.getDefault().register(VideoStickerBar.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a group named after the folder from an existing directory. Paths the manager already
     * reports as present are ignored, so repeated adds are harmless.
     */
    private void addStickerGroup(String sdpath) {
        if (stickerManager != null && stickerManager.exsits(sdpath)) return;
        File file = new File(sdpath);
        if (file != null && file.exists() && file.isDirectory()) {

            if ( stickerManager != null){
                MvStickerGroup sdItem = stickerManager.initGroupSDItem(file.getName(), file.getAbsolutePath(), getContext());
                stickerManager.addGroupItem( sdItem);
            }
        }

    }

    /**
     * Removes the panel from its parent, notifies the listener and unregisters from EventBus,
     * after which no more StickerMsg events arrive. An unregister failure is only logged.
     */
    public void dispose() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if(listener != null){
            listener.onStickerGone();
        }
        try {
            EventBus.getDefault().unregister(VideoStickerBar.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread. Empty paths are ignored. Modes MODE_ADD and MODE_ADD_2 add a group and jump
     * to it; every other mode removes the group named after the path's last segment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StickerMsg msg) {
        if (msg == null) return;
        if (TextUtils.isEmpty(msg.path)) return;
        if (msg.mode == StickerMsg.MODE_ADD || msg.mode == StickerMsg.MODE_ADD_2) {
            //add
            addStickerGroup(msg.path);
            onResume(getContext());
            if ( stickerPager != null && stickerManager != null){
                // Switches to the page at the index the manager reports for the new path.
                stickerPager.setCurrentItem(stickerManager.getIndexByPath(msg.path));
            }

        } else {
            //删除
            File file = new File(msg.path);
            // Removal goes by folder name: a path ending in /cats removes the group named cats.
            stickerManager.removeItem(file.getName());
            onResume(getContext());
        }
    }

    /**
     * A new pager adapter is needed because StickerPageAdapter copies the group list when it is
     * built. The current page index is kept but clamped, so page 5 with three groups becomes page
     * 2.
     */
    public void onResume(Context context) {

        if ( stickerPager != null){
            int currentIndex = stickerPager.getCurrentItem();
            if (stickerManager == null) {
                stickerManager = new MvStickerManager(context);
            }
            stickerPager.setAdapter(pageAdapter = new StickerPageAdapter(stickerManager));
            // The fresh adapter has to get the listener again, or sticker taps would not reach
            // this view.
            pageAdapter.setListener(this);
            if(currentIndex < 0) currentIndex = 0;
            if(currentIndex >= stickerManager.getList_groups().size())
                currentIndex = stickerManager.getList_groups().size()-1;
            stickerPager.setCurrentItem(currentIndex);
            if (stickerGroupAdapter != null) {
                // The strip is given the same manager and refreshed, so that both views show the
                // same groups.
                stickerGroupAdapter.setStickerManager(stickerManager);
                stickerGroupAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        if ( stickerGroupView != null){
            stickerGroupView.scrollToPosition(i);
        }

        if (stickerGroupAdapter != null) {
            stickerGroupAdapter.itemSelected(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    @Override
    public void onGroupItem(int index) {
        // A strip tap moves the pager, which in turn fires onPageSelected to highlight the strip.
        if ( stickerPager != null){
            stickerPager.setCurrentItem(index);
        }

    }

    /**
     * Copies the manager's groups when built, so later group changes appear only after it is
     * replaced. Each page is a new RecyclerView in a four-column grid, and taps from its
     * StickersAdapter go through stickerItem to the listener.
     */
    public static class StickerPageAdapter extends PagerAdapter implements StickersAdapter.StickerListener {

        private List<MvStickerGroup> data;
        private MvStickerManager stickerManager;
        private StickerGroupAdapter.PagerStickerListener listener;

        StickerPageAdapter(MvStickerManager stickerManager) {
            data = new ArrayList<>();
            this.stickerManager = stickerManager;
            if (stickerManager != null && stickerManager.getList_groups() != null) {
                data.addAll(stickerManager.getList_groups());
            }
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // The page key is the page view itself, which is what instantiateItem returns.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            RecyclerView view = new RecyclerView(container.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            container.addView(view);
            GridLayoutManager layoutManager = new GridLayoutManager(container.getContext(), 4);
            view.setLayoutManager(layoutManager);

            // A position outside the copied list yields an empty grid with no adapter.
            if (data.size() > 0 && position < data.size()) {
                MvStickerGroup group = data.get(position);
                StickersAdapter stickersAdapter = new StickersAdapter(group);
                stickersAdapter.setListener(this);
                view.setAdapter(stickersAdapter);
            }
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public void stickerItem(MvBaseRes data, int position) {
            if (listener != null) {
                listener.stickerItem(data, position);
            }
        }

        public void setListener(StickerGroupAdapter.PagerStickerListener listener) {
            this.listener = listener;
        }
    }


}
