/*
 * Shows image entries in a RecyclerView, from a list handed over through submitList. Some rows are
 * special: an entry whose name is "HowToUse", "IMAGEGROUP" or "HowToUse_Intro" gets its own row
 * type instead of an image tile. The AsyncListDiffer holds the only copy of the list, and every
 * position lookup reads from it. After each diff, a list listener scrolls back to the top unless
 * the user had already scrolled away when the list was submitted. In select mode, taps on a tile
 * add or remove its item from selectSet. A tap on the preview image goes to the click listener.
 */
package com.quanevex.screen.recorder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.database.image.ImageItem;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.stickydecoration.PowerfulStickyDecoration;
import com.quanevex.screen.recorder.stickydecoration.listener.PowerGroupListener;
import com.quanevex.screen.recorder.utils.ShareUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * 图片预览列表
 */
public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate every row layout, as the Glide request scope, and as the context passed to
     * ShareUtil.
     */
    private final Context context;
    /**
     * Stays null until onAttachedToRecyclerView runs. While it is null, submitList skips saving
     * the scroll state and the list listener does nothing.
     */
    private RecyclerView mRecyclerView;
    /**
     * Saved in submitList, before the diff starts. The listener reads it once the diff has
     * finished, so it reflects the scroll position at submit time, not at completion.
     */
    private boolean hasScrolled;

    //文件列表在submitList后 运行完会调用此方法, 若之前未滚动则回到列表顶部
    private final AsyncListDiffer.ListListener<ImageItem> mCurrentListChangedCallback =
            (previousList, currentList) -> {
                // post queues the scroll on the view's message queue instead of running it inside
                // the differ callback.
                if (mRecyclerView != null) {
                    if (!hasScrolled) {
                        mRecyclerView.post(() -> mRecyclerView.scrollToPosition(0));
                    }
                }
            };

    //文件列表DIFF工具
    private final DiffUtil.ItemCallback<ImageItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<ImageItem>() {
        // Rows with equal ids count as the same entry, so the diff can report a move or change
        // instead of a removal plus an insertion.
        @Override
        public boolean areItemsTheSame(ImageItem oldItem, ImageItem newItem) {
            // id对比
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(ImageItem oldItem, ImageItem newItem) {
            // TextUtils.equals treats two null strings as equal, so items with no name or path
            // compare without throwing.
            return TextUtils.equals(oldItem.name, newItem.name)
                    && TextUtils.equals(oldItem.path, newItem.path)
                    && oldItem.selected == newItem.selected;
        }
    };
    /**
     * Built with this adapter as its update target, so diff results arrive as item-level notify
     * calls rather than a full refresh.
     */
    private final AsyncListDiffer<ImageItem> mDiffer = new AsyncListDiffer<>(this, DIFF_CALLBACK);

    {
        // Instance initializers and field initializers run in source order, so mDiffer and the
        // listener above already exist here.
        mDiffer.addListListener(mCurrentListChangedCallback);
    }

    /**
     * Read at click time and bind time. It decides whether taps toggle selection and whether the
     * select flag is shown.
     */
    private boolean selectMode;
    /**
     * Holds the items whose selected flag is true. Clicks add and remove entries, and leaving
     * select mode empties it.
     */
    private HashSet<ImageItem> selectSet = new HashSet<>();

    private ImageListAdapterClickListener listClickListener;

    public ImageListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view types come from getItemViewType. 0 is the how-to row, 2 is a group header, 3 is
        // the intro row, and anything else falls through to an image tile.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.rv_item_video_list_use, parent, false);
            return new ImageHOWTOHolder(itemView);
        }
        if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.rv_item_iamge_g_use, parent, false);
            return new ImageGroupHolder(itemView);
        }

        if (viewType == 3) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_record_v_intro, parent, false);
            return new ImageHOWTOHolderINTRO(itemView);
        }


        View itemView = LayoutInflater.from(context).inflate(R.layout.rv_item_image_list, parent, false);
        return new ImageListAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The item comes from the differ's current list, so the position must match the list that
        // the last dispatched diff produced.
        ImageItem item = mDiffer.getCurrentList().get(position);
        if (holder instanceof ImageDataView) {
            ((ImageDataView) holder).setupData(item);
        }

        if (holder instanceof ImageGroupHolder) {
            ((ImageGroupHolder) holder).setupData(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row type is chosen by the item's name. For example, an item named "IMAGEGROUP" gives
        // 2, and an ordinary file name gives 1.
        if (TextUtils.equals("HowToUse", mDiffer.getCurrentList().get(position).name)) {
            return 0;
        } else if (TextUtils.equals("IMAGEGROUP", mDiffer.getCurrentList().get(position).name)) {
            return 2;
        } else if (TextUtils.equals("HowToUse_Intro", mDiffer.getCurrentList().get(position).name)) {
            return 3;
        }
        return 1;
    }

    //提交列表
    public void submitList(List<ImageItem> list) {
        if (mRecyclerView != null) {
            // The cast also works with a GridLayoutManager, since it extends LinearLayoutManager.
            // On an empty list, findFirstVisibleItemPosition returns -1, so hasScrolled becomes
            // false.
            hasScrolled = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 0;
        }
        // The diff runs off the main thread. Updates and the list listener run only once it
        // finishes.
        mDiffer.submitList(list);
    }

    @Override
    public int getItemCount() {
        return mDiffer.getCurrentList().size();
    }

    //选中的列表
    public HashSet<ImageItem> getSelectSet() {
        // Returns the live set, not a copy, so the caller sees every later toggle and the clearing
        // done when select mode ends.
        return selectSet;
    }

    public void setListClickListener(ImageListAdapterClickListener listener) {
        this.listClickListener = listener;
    }

    //进入选择模式
    public void setSelectMode(boolean enable) {
        // Turning the mode on keeps any existing selection. Turning it off resets each selected
        // item's flag before the set is emptied.
        this.selectMode = enable;
        if (!selectMode) {
            for (ImageItem item : selectSet) {
                item.selected = false;
            }
            selectSet.clear();
        }
        // Rebinds every row, so the select flags appear or hide together.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the reference that submitList and the list listener use for scroll handling.
        mRecyclerView = recyclerView;
    }

    /**
     * 按日期分组的悬浮标题
     */
    private PowerfulStickyDecoration decoration;

    private void addItemDecoration(RecyclerView recyclerView) {
        if (decoration != null) {
            //清除缓存
            decoration.clearCache();
            return;
        }
        recyclerView.addItemDecoration(decoration = PowerfulStickyDecoration.PowerfulStickyDecorationBuilder
                .init(new PowerGroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        if (position > -1 && position < mDiffer.getCurrentList().size()) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                            return sdf.format(mDiffer.getCurrentList().get(position).updateTime);//年月日
                        } else return "";
                    }

                    @Override
                    public View getGroupView(int position) {
                        View view = LayoutInflater.from(context).inflate(R.layout.rv_group_video_list, null, false);
                        if (position > -1 && position < mDiffer.getCurrentList().size()) {
                            String group = getGroupName(position);
                            TextView tv_group_time = view.findViewById(R.id.tv_group_time);
                            tv_group_time.setText(group);
                        }
                        return view;
                    }
                })
                .setGroupHeight(SizeUtils.dp2px(35)) //分组标题高度
                .build());
    }

    /**
     * 列表数据显示接口
     */
    interface ImageDataView {
        void setupData(ImageItem item);
    }

    /**
     * 分组item
     */
    class ImageGroupHolder extends RecyclerView.ViewHolder implements ImageDataView {

        /**
         * Screen width in pixels, read once per holder.
         */
        int sw = ScreenUtils.getScreenWidth();
        TextView gName;

        public ImageGroupHolder(View v) {
            super(v);
            gName = v.findViewById(R.id.group_name);
        }

        @Override
        public void setupData(ImageItem item) {

            // Forces the header row to the full screen width. When no layout params exist yet, new
            // ones are made with a wrapped height.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(sw, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                lp.width = sw;
            }
            itemView.setLayoutParams(lp);
            if (item != null) {
                if (gName != null) {
                    // Formats createTime as month/day/two-digit year, with no zero padding, using
                    // English formatting rules.
                    gName.setText(TimeUtils.millis2String(item.createTime, new SimpleDateFormat("M/d/yy", Locale.ENGLISH)));
                }
            }

        }
    }

    /**
     * 首个item
     */
    class ImageHOWTOHolderINTRO extends RecyclerView.ViewHolder implements VideoListAdapter.DataView {
        public ImageHOWTOHolderINTRO(View v) {
            super(v);
        }

        @Override
        public void setupData(VideoItem item) {

        }
    }

    /**
     * 首个item
     */
    class ImageHOWTOHolder extends RecyclerView.ViewHolder implements ImageDataView {

        private View share;

        ImageHOWTOHolder(View v) {
            super(v);
            // A tap anywhere on the how-to row asks the listener to open the usage screen. Nothing
            // happens if no listener is set.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listClickListener != null) {
                        listClickListener.goToHowUse();
                    }
                }
            });

            share = v.findViewById(R.id.htu_share);
            // The share button handles its own clicks, so tapping it does not also trigger the
            // row's usage callback. Any exception from sharing is printed and swallowed.
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ShareUtil.shareApp(context, "Share");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void setupData(ImageItem item) {

        }
    }

    /**
     * 列表item
     */
    class ImageListAdapterViewHolder extends RecyclerView.ViewHolder implements ImageDataView {
        /**
         * The item last bound by setupData. Click handlers act on this object, not on a lookup by
         * position.
         */
        private ImageItem imageItem;

        private final ImageView img;
        private final View flag;

        ImageListAdapterViewHolder(View v) {
            super(v);
            v.setOnClickListener(view -> {
                //选择
                if (selectMode) {
                    // getAdapterPosition returns -1 while a layout update is pending. The bounds
                    // check drops taps made in that window, or after the list has shrunk.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition < 0 || adapterPosition >= mDiffer.getCurrentList().size()) {
                        return;
                    }
                    // Toggles the flag on the bound item itself and keeps selectSet in step with
                    // it.
                    imageItem.selected = !imageItem.selected;
                    if (imageItem.selected) {
                        selectSet.add(imageItem);
                    } else {
                        selectSet.remove(imageItem);
                    }
                    // Rebinds only this row so its select flag shows the new state.
                    notifyItemChanged(adapterPosition);
                }
            });

            img = findViewById(R.id.rv_item_image_preview_img);
            flag = findViewById(R.id.rv_item_select_flag);

            // Clicks on the preview image go to onClick, which sends play to the listener.
            findViewById(R.id.rv_item_image_preview_img).setOnClickListener(view -> {
                //播放
                onClick(view);
            });

        }

        private void onClick(View v) {
            // Clicks are dropped when no listener has been set.
            if (listClickListener == null) {
                return;
            }
            if (v.getId() == R.id.rv_item_image_preview_img) {
                //播放
                listClickListener.play(imageItem);
            }
        }

        @SuppressWarnings("unchecked")
        private <T extends View> T findViewById(int id) {
            return (T) itemView.findViewById(id);
        }


        /**
         * One third of the screen width in pixels. For example, a 1080 px wide screen gives tiles
         * 360 px across.
         */
        int size = ScreenUtils.getScreenWidth() / 3;
        /**
         * Corner radius in pixels for Glide's RoundedCorners transform.
         */
        int corner = 6;

        @Override
        public void setupData(ImageItem item) {
            this.imageItem = item;

            File file = new File(item.path);
            // Only an existing regular file is loaded. Both a missing path and a directory go to
            // the clear branch.
            if (file.exists() && file.isFile()) {
                // override(size) asks Glide for a size by size bitmap, so each tile decodes at
                // about display size instead of full resolution.
                RequestOptions options = new RequestOptions()
                        .override(size).transform(new RoundedCorners(corner));
                //填充
                Glide.with(context)
                        .load(file)
                        .apply(options)
                        .into(img);
            } else {
                // Clearing cancels any pending load and releases the image, so a recycled holder
                // does not keep showing the previous tile.
                Glide.with(context).clear(img);
            }
            //编辑状态
            if (selectMode) {
                // setSelected drives the flag's selected state, which the layout can style as
                // checked or unchecked.
                flag.setVisibility(View.VISIBLE);
                flag.setSelected(item.selected);
            } else {
                flag.setVisibility(View.GONE);
            }
        }
    }

    public interface ImageListAdapterClickListener {

        void play(ImageItem item);

        void edit(ImageItem item);

        void share(ImageItem item);

        void rename(ImageItem item);

        void delete(ImageItem item);

        void goToHowUse();
    }


    public int getSpanSize(int position) {
        // Rows with the names "IMAGEGROUP", "HowToUse" or "HowToUse_Intro" take a span of 3, and
        // image tiles take 1. If the lookup throws, for example because the position is out of
        // range, the exception is printed and a span of 1 is used.
        try {
            ImageItem mItem = mDiffer.getCurrentList().get(position);
            if (TextUtils.equals(mItem.name, "IMAGEGROUP") || TextUtils.equals(mItem.name, "HowToUse")) {
                return 3;
            } else if (TextUtils.equals(("HowToUse_Intro"), mDiffer.getCurrentList().get(position).name)) {
                return 3;
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }
}
