/*
 * Grid adapter showing video thumbnails under sticky date headers, with an optional multi-select
 * mode. Lists go through an AsyncListDiffer; before each submission the adapter records whether
 * the user had scrolled past the first item, and after the diff is applied it scrolls back to the
 * top only when the user had not. Attaching to a RecyclerView installs a PowerfulStickyDecoration
 * whose group names are each item's updateTime formatted as a date. In select mode, taps on a cell
 * flip the item's selected flag and keep selectSet in step; taps on the thumbnail image go to the
 * click listener.
 */
package com.quanevex.screen.recorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.stickydecoration.PowerfulStickyDecoration;
import com.quanevex.screen.recorder.stickydecoration.listener.PowerGroupListener;
import com.quanevex.screen.recorder.utils.ScreenUtil;
import com.quanevex.screen.recorder.utils.VideoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class EditListVideoAdapter extends RecyclerView.Adapter<EditListVideoAdapter.EditListVideoAdapterViewHolder> {
    /**
     * Rows are matched by id; a change in name, path or selected flag marks the row's content as
     * changed, so it is bound again.
     */
    private final DiffUtil.ItemCallback<VideoItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<VideoItem>() {
        @Override
        public boolean areItemsTheSame(VideoItem oldItem, VideoItem newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(VideoItem oldItem, VideoItem newItem) {
            return oldItem.name.equals(newItem.name) && oldItem.path.equals(newItem.path) && oldItem.selected == newItem.selected;
        }
    };
    private final AsyncListDiffer<VideoItem> mDiffer = new AsyncListDiffer<>(this, DIFF_CALLBACK);
    private final Context context;
    private boolean hasScrolled;
    private RecyclerView mRecyclerView;
    private PowerfulStickyDecoration decoration;
    private EditListVideoAdapterClickListener listClickListener;
    private boolean selectMode;
    /**
     * Holds the same VideoItem objects as the list, and getSelectSet returns this set itself, so
     * callers see later changes to it.
     */
    private HashSet<VideoItem> selectSet = new HashSet<>();

    public EditListVideoAdapter(Context context) {
        this.context = context;
        // Runs each time the differ applies a list. The scroll is posted so that it happens after
        // the new items are laid out.
        mDiffer.addListListener((previousList, currentList) -> {
            if (mRecyclerView == null) {
                return;
            }
            if (!hasScrolled) {
                mRecyclerView.post(() -> mRecyclerView.scrollToPosition(0));
            }
        });
    }

    @NonNull
    @Override
    public EditListVideoAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_editlist_video, parent, false);
        return new EditListVideoAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EditListVideoAdapterViewHolder holder, int position) {
        holder.setupData(mDiffer.getCurrentList().get(position));
    }

    public void submitList(List<VideoItem> videoItems) {
        if (mRecyclerView != null) {
            // The cast holds for GridLayoutManager, which extends LinearLayoutManager. For
            // example, if the first visible position is 12, hasScrolled becomes true and the view
            // stays where it is; for 0, or -1 when the list is empty, it returns to the top.
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int pos = layoutManager.findFirstVisibleItemPosition();
            hasScrolled = pos > 0;
        }
        mDiffer.submitList(videoItems);
    }

    @Override
    public int getItemCount() {
        return mDiffer.getCurrentList().size();
    }

    public HashSet<VideoItem> getSelectSet() {
        return selectSet;
    }

    public void setListClickListener(EditListVideoAdapterClickListener listClickListener) {
        this.listClickListener = listClickListener;
    }

    /**
     * Leaving select mode resets the selected flag on every collected item and empties the set;
     * entering it keeps any earlier picks. Every row is rebound afterwards so the cells pick up
     * the new state.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            for (VideoItem v : selectSet) {
                v.selected = false;
            }
            selectSet.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        addItemDecoration(recyclerView);
    }

    private void addItemDecoration(RecyclerView mRecyclerView) {
        if (decoration != null) {
            decoration.clearCache();
            return;
        }
        decoration = PowerfulStickyDecoration.PowerfulStickyDecorationBuilder
                .init(new PowerGroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        if (position > -1 && position < mDiffer.getCurrentList().size()) {
                            // A new formatter in the default locale is made per call; positions
                            // outside the list get an empty name.
                            return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(mDiffer.getCurrentList().get(position).updateTime);
                        }
                        return "";
                    }

                    @Override
                    public View getGroupView(int position) {
                        //自定义组view
                        View rv_group_video_list = LayoutInflater.from(context).inflate(R.layout.rv_group_video_list, null, false);
                        if (position > -1 && position < mDiffer.getCurrentList().size()) {
                            String group = getGroupName(position);
                            TextView tv_group_time = rv_group_video_list.findViewById(R.id.tv_group_time);
                            tv_group_time.setText(group);
                        }
                        return rv_group_video_list;
                    }
                })
                .setGroupHeight(SizeUtils.dp2px(35)) //设置高度
                .resetSpan(mRecyclerView, (GridLayoutManager) mRecyclerView.getLayoutManager())
                .build();
        mRecyclerView.addItemDecoration(decoration);
    }

    public interface EditListVideoAdapterClickListener {
        void select(VideoItem videoItem);
    }

    class EditListVideoAdapterViewHolder extends RecyclerView.ViewHolder {
        private final ImageView img;
        private final TextView length;
        private VideoItem videoItem;

        EditListVideoAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            img = this.findViewById(R.id.iv_thumb);
            length = this.findViewById(R.id.tv_long);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Three square cells per row share the screen width minus 20dp; for example, 1080px at
            // density 3 gives (1080 - 60) / 3 = 340px per side.
            layoutParams.width = (ScreenUtil.screenWidth(context) - ScreenUtil.dp2px(context, 20)) / 3;
            layoutParams.height = layoutParams.width;
            itemView.setOnClickListener(v -> {
                if (selectMode) {
                    // The position is used only to reject stale taps and to rebind the row; the
                    // toggle acts on the item bound to this holder.
                    int p = getAdapterPosition();
                    if (p < 0 || p >= mDiffer.getCurrentList().size()) {
                        return;
                    }
                    videoItem.selected = !videoItem.selected;
                    if (videoItem.selected) {
                        selectSet.add(videoItem);
                    } else {
                        selectSet.remove(videoItem);
                    }
                    notifyItemChanged(p);
                }
            });
            // The listener is called with the bound item whether or not select mode is on.
            img.setOnClickListener(this::onClick);
        }

        private void onClick(View v) {
            if (v.getId() == R.id.iv_thumb && listClickListener != null) {
                listClickListener.select(videoItem);
            }
        }

        @SuppressWarnings("unchecked")
        private <T extends View> T findViewById(int resId) {
            return (T) itemView.findViewById(resId);
        }

        void setupData(VideoItem videoItem) {
            this.videoItem = videoItem;
            File file = new File(videoItem.path);
            // When the file is missing, the thumbnail and duration text are cleared.
            if (file.exists() && file.isFile()) {
                Glide.with(context).load(file).centerCrop().into(img);
                length.setText(VideoUtils.generateTime(VideoUtils.getLocalVideoDuration(file.getPath())));
            } else {
                // Clearing the image keeps a recycled cell from showing the thumbnail of the video
                // it held before.
                Glide.with(context).clear(img);
                length.setText("");
            }
        }
    }
}
