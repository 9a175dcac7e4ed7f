/*
 * Shows recorded video files in a RecyclerView, from a list handed over through submitList.
 * Entries named "HowToUse" or "HowToUse_Intro" become special rows, and all others become video
 * rows with a thumbnail, size, duration, resolution and creation date. The AsyncListDiffer holds
 * the only copy of the list. After each diff, the list scrolls to the top unless the user had
 * scrolled away when the list was submitted. Attaching the adapter installs a sticky header
 * decoration that groups rows by date. Taps on a row's buttons are sent to the listener. In select
 * mode, taps on the row itself toggle the item in selectSet instead.
 */
package com.quanevex.screen.recorder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.stickydecoration.PowerfulStickyDecoration;
import com.quanevex.screen.recorder.stickydecoration.listener.PowerGroupListener;
import com.quanevex.screen.recorder.utils.ShareUtil;
import com.quanevex.screen.recorder.utils.VideoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * 视频预览列表
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows and the sticky header view, as the Glide request scope, and for
     * sharing.
     */
    private final Context context;
    /**
     * Null until the adapter is attached. While it is null, submitList skips saving the scroll
     * state and the list listener skips scrolling.
     */
    private RecyclerView mRecyclerView;
    /**
     * Saved at submit time and read only after that diff completes.
     */
    private boolean hasScrolled;

    //文件列表DIFF工具
    private final DiffUtil.ItemCallback<VideoItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<VideoItem>() {
        @Override
        public boolean areItemsTheSame(VideoItem oldItem, VideoItem newItem) {
            // Rows with equal ids count as the same entry, so the diff can report a move or change
            // instead of a removal plus an insertion.
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(VideoItem oldItem, VideoItem newItem) {
            // These comparisons call equals on the old item's fields directly, so they rely on
            // name and path being non-null.
            return oldItem.name.equals(newItem.name)
                    && oldItem.path.equals(newItem.path)
                    && oldItem.selected == newItem.selected;
        }
    };
    /**
     * The single source of rows. Every position-based lookup in this adapter reads its current
     * list.
     */
    private final AsyncListDiffer<VideoItem> mDiffer = new AsyncListDiffer<>(this, DIFF_CALLBACK);

    //文件列表在submitList后 运行完会调用此方法, 若之前未滚动则回到列表顶部
    {
        // Runs after each submitted list has been diffed and applied. The post defers the scroll
        // to the view's message queue.
        mDiffer.addListListener((previousList, currentList) -> {
            if (mRecyclerView != null) {
                if (!hasScrolled) {
                    mRecyclerView.post(() -> mRecyclerView.scrollToPosition(0));
                }
            }
        });
    }


    /**
     * Decides whether taps toggle selection and whether the select flag is shown.
     */
    private boolean selectMode;
    /**
     * Holds the items whose selected flag is true.
     */
    private HashSet<VideoItem> selectSet = new HashSet<>();

    private VideoListAdapterClickListener listClickListener;

    public VideoListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The view types come from getItemViewType. 0 is the how-to row, 2 is the intro row, and
        // anything else becomes a video row.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.rv_item_video_list_use, parent, false);
            return new HOWTOHolder(itemView);
        }

        if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_record_v_intro, parent, false);
            return new HOWTOHolderINTRO(itemView);
        }


        View itemView = LayoutInflater.from(context).inflate(R.layout.rv_item_video_list, parent, false);
        return new VideoListAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder type here implements DataView, so each one gets setupData. For the two
        // special rows it does nothing.
        VideoItem videoItem = mDiffer.getCurrentList().get(position);
        if (holder instanceof DataView) {
            ((DataView) holder).setupData(videoItem);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The row type is chosen by the item's name. For example, an item named "HowToUse_Intro"
        // gives 2.
        if (TextUtils.equals("HowToUse", mDiffer.getCurrentList().get(position).name)) {
            return 0;
        } else if (TextUtils.equals("HowToUse_Intro", mDiffer.getCurrentList().get(position).name)) {
            return 2;
        }
        return 1;
    }

    //提交列表
    public void submitList(List<VideoItem> list) {
        if (mRecyclerView != null) {
            // The cast also works with a GridLayoutManager, since it extends LinearLayoutManager.
            // On an empty list, findFirstVisibleItemPosition returns -1, so hasScrolled becomes
            // false.
            hasScrolled = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 0;
        }
        mDiffer.submitList(list);
    }

    @Override
    public int getItemCount() {
        return mDiffer.getCurrentList().size();
    }

    //选中的列表
    public HashSet<VideoItem> getSelectSet() {
        // Returns the live set, not a copy.
        return selectSet;
    }

    public void setListClickListener(VideoListAdapterClickListener listener) {
        this.listClickListener = listener;
    }

    //进入选择模式
    public void setSelectMode(boolean enable) {
        // Turning the mode on keeps the current selection. Turning it off resets each selected
        // item's flag and empties the set.
        this.selectMode = enable;
        if (!selectMode) {
            for (VideoItem item : selectSet) {
                item.selected = false;
            }
            selectSet.clear();
        }
        // Rebinds every row so the select flags appear or hide together.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // Runs on every attach. The first attach creates and adds the decoration, and later
        // attaches only clear its cache, so one RecyclerView never gets two headers.
        addItemDecoration(recyclerView);
    }

    /**
     * 按日期分组的悬浮标题
     */
    private PowerfulStickyDecoration decoration;

    private void addItemDecoration(RecyclerView recyclerView) {
        // On a repeat attach, the decoration already exists, so its cached header data is dropped
        // and nothing new is added.
        if (decoration != null) {
            //清除缓存
            decoration.clearCache();
            return;
        }
        recyclerView.addItemDecoration(decoration = PowerfulStickyDecoration.PowerfulStickyDecorationBuilder
                .init(new PowerGroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        // Positions outside the current list get an empty name instead of an
                        // exception.
                        if (position > -1 && position < mDiffer.getCurrentList().size()) {
                            // Groups by the calendar day of updateTime, formatted year/month/day
                            // in the device's default locale.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                            return sdf.format(mDiffer.getCurrentList().get(position).updateTime);//年月日
                        } else return "";
                    }

                    @Override
                    public View getGroupView(int position) {
                        // A fresh header view is inflated for every call, and its text is the same
                        // day string that getGroupName returns.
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
    interface DataView {
        void setupData(VideoItem item);
    }

    /**
     * 首个item
     */
    class HOWTOHolderINTRO extends RecyclerView.ViewHolder implements VideoListAdapter.DataView {
        public HOWTOHolderINTRO(View v) {
            super(v);
        }

        @Override
        public void setupData(VideoItem item) {

        }
    }

    /**
     * 首个item
     */
    class HOWTOHolder extends RecyclerView.ViewHolder implements DataView {

        private View share;

        HOWTOHolder(View v) {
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
            // The share button handles its own clicks, so the row's usage callback does not also
            // fire. Any exception from sharing is printed and swallowed.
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
        public void setupData(VideoItem videoItem) {

        }
    }

    /**
     * 列表item
     */
    class VideoListAdapterViewHolder extends RecyclerView.ViewHolder implements DataView {

        /**
         * The item last bound by setupData. Every click and touch callback passes this object.
         */
        private VideoItem videoItem;
        private final ImageView img;
        private final TextView length;
        private final TextView name;
        private final TextView size;
        private final TextView wah;
        private final TextView ctime;
        private final View editLayout;
        private final View flag;

        VideoListAdapterViewHolder(View v) {
            super(v);
            v.setOnClickListener(view -> {
                //选择
                if (selectMode) {
                    // getAdapterPosition returns -1 while a layout update is pending. The bounds
                    // check drops taps made in that window.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition < 0 || adapterPosition >= mDiffer.getCurrentList().size()) {
                        return;
                    }
                    // Toggles the flag on the bound item and keeps selectSet in step with it.
                    videoItem.selected = !videoItem.selected;
                    if (videoItem.selected) {
                        selectSet.add(videoItem);
                    } else {
                        selectSet.remove(videoItem);
                    }
                    // Rebinds only this row to refresh its select flag.
                    notifyItemChanged(adapterPosition);
                }
            });

            img = findViewById(R.id.rv_item_video_preview_img);
            length = findViewById(R.id.rv_item_video_length);
            name = findViewById(R.id.rv_item_video_name);
            size = findViewById(R.id.rv_item_video_size);
            wah = findViewById(R.id.rv_item_video_wah);
            ctime = findViewById(R.id.rv_item_video_time);
            editLayout = findViewById(R.id.rv_item_edit_layout);
            flag = findViewById(R.id.rv_item_select_flag);

            // Each action button sends its click to onClick, which chooses the listener method by
            // view id.
            findViewById(R.id.rv_item_video_preview_img_ly).setOnClickListener(view -> {
                //播放
                onClick(view);
            });
            findViewById(R.id.rv_item_rename).setOnClickListener(view -> {
                //rename
                onClick(view);
            });
            findViewById(R.id.rv_item_edit).setOnClickListener(view -> {
                onClick(view);
            });
            findViewById(R.id.rv_item_delete).setOnClickListener(view -> {
                //delete
                onClick(view);
            });
            findViewById(R.id.rv_item_share).setOnClickListener(view -> {
                //share
                onClick(view);
            });
            findViewById(R.id.rv_item_edir).setOnClickListener(view -> {
                //edit
                onClick(view);
            });
            findViewById(R.id.rv_item_more).setOnClickListener(view -> {
                //more
                onClick(view);
            });
            eMore = findViewById(R.id.rv_item_more);
            // Returning true consumes every touch on the more button, so its click listener above
            // never fires. The more-edit callback is sent only on ACTION_DOWN, once per tap.
            eMore.setOnTouchListener((view, motionEvent) -> {
                if (listClickListener != null && motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (eMore != null) {
                        //屏幕X坐标
                        float rawX = motionEvent.getRawX();
                        //屏幕Y坐标
                        float rawY = motionEvent.getRawY();

                        //换算到按钮中心点
                        float dx = ((float) eMore.getWidth() / 2) - motionEvent.getX();
                        float dy = ((float) eMore.getHeight() / 2) - motionEvent.getY();

                        // The listener receives the bound item along with the button's on-screen
                        // center.
                        listClickListener.moreEdit(videoItem, rawX + dx, rawY + dy);
                    }
                }
                return true;
            });

        }

        private View eMore;


        private void onClick(View v) {
            // All button actions are dropped when no listener has been set.
            if (listClickListener == null) {
                return;
            }
            switch (v.getId()) {
                // The play action covers the whole preview area, not just the thumbnail image.
                case R.id.rv_item_video_preview_img_ly:
                    //播放
                    listClickListener.play(videoItem);
                    break;
                case R.id.rv_item_delete:
                    //delete
                    listClickListener.delete(videoItem);
                    break;
                case R.id.rv_item_rename:
                    //重命名
                    listClickListener.rename(videoItem);
                    break;
                case R.id.rv_item_share:
                    //share
                    listClickListener.share(videoItem);
                    break;
                case R.id.rv_item_edir:
                    //edit
                    listClickListener.edit(videoItem);
                    break;

            }
        }

        @SuppressWarnings("unchecked")
        private <T extends View> T findViewById(int id) {
            return (T) itemView.findViewById(id);
        }

        @Override
        public void setupData(VideoItem item) {

            this.videoItem = item;

            name.setText(item.name);
            File file = new File(item.path);
            // Thumbnail, size and duration are only set for an existing regular file. Otherwise
            // those views are cleared.
            if (file.exists() && file.isFile()) {
                //填充
                Glide.with(context)
                        .load(file)
                        .into(img);
                //大小
                size.setText(VideoUtils.renderFileSize(file.length()));
                //时长
                length.setText(VideoUtils.generateTime(VideoUtils.getLocalVideoDuration(file.getPath())));
            } else {
                // Clearing the request and the drawable keeps a recycled row from showing the
                // previous video's thumbnail.
                Glide.with(context).clear(img);
                img.setImageDrawable(null);
                size.setText("");
                length.setText("");
            }

            // When the stored size is exactly 720 by 720, the resolution text is read from the
            // file at item.path through VideoUtils. Otherwise the stored width and height are
            // shown, for example "1080 x 1920".
            if (item.videoWidth == item.videoHeight && item.videoWidth == 720) {
                wah.setText(VideoUtils.getLocalVideoWAH(file.getPath()));
            } else {
                //分辨率
                wah.setText(item.videoWidth + " x " + item.videoHeight);
            }

            //创建时间
            //M/d/yy
            ctime.setText(TimeUtils.millis2String(item.createTime, new SimpleDateFormat("M/d/yy", Locale.ENGLISH)));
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

    public interface VideoListAdapterClickListener {

        void play(VideoItem item);

        void edit(VideoItem item);

        void share(VideoItem item);

        void rename(VideoItem item);

        void delete(VideoItem item);

        void goToHowUse();

        /**
         * Receives the bound item plus the screen coordinates of the more button's center, for
         * placing a popup.
         */
        void moreEdit(VideoItem item, float x, float y);
    }
}
