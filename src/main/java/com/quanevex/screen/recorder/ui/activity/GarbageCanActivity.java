/*
 * Shows the recycle bin: a list of recycle-video records, observed from a view model, where each
 * record can be deleted for good, recovered or opened. On every emission of findAll, the observer
 * rebuilds the shared list recycleVideoItems, which the adapter reads by position. Records older
 * than 30 whole days are not listed; they go to the view model's delete instead. Row click
 * handlers change that same list and notify the adapter, so list and adapter stay in step. Viewing
 * hands the item to the target activity through a static field before starting it.
 */
package com.quanevex.screen.recorder.ui.activity;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseActivity1;
import com.quanevex.screen.recorder.database.recycle_video.RecycleVideoItem;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.utils.MediaUtil;
import com.quanevex.screen.recorder.utils.VideoUtils;
import com.quanevex.screen.recorder.viewmodel.RecycleVideoListViewModel;
import com.quanevex.screen.recorder.viewmodel.ViewModelFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GarbageCanActivity extends BaseActivity1 {
    /**
     * Backing list for the adapter. The observer clears and refills it, and the row click handlers
     * remove entries from it by adapter position.
     */
    private final List<RecycleVideoItem> recycleVideoItems = new ArrayList<>();
    private RecycleVideoListViewModel recycleVideoListViewModel;
    /**
     * Image that clears the whole bin; it is shown only while the latest emission holds at least
     * one record.
     */
    private ImageView empty;
    private GarbageCanAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_garbage_can;
    }

    @Override
    protected void initView() {
        recycleVideoListViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(getApplication()))
                .get(RecycleVideoListViewModel.class);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view);
                // The first row gets no top gap, every other row gets 5dp on top, and every row
                // gets 5dp below, so adjacent rows end up 10dp apart.
                if (itemPosition == 0) {
                    outRect.top = 0;
                } else {
                    outRect.top = SizeUtils.dp2px(5);
                }
                outRect.bottom = SizeUtils.dp2px(5);
            }
        });
        adapter = new GarbageCanAdapter();
        recyclerView.setAdapter(adapter);
        empty = (ImageView) findViewById(R.id.empty_view);
        // Passes all entries now in recycleVideoItems to the view model's delete in one call;
        // expired records are not in this list, as the observer sends them separately.
        empty.setOnClickListener(v -> {
            recycleVideoListViewModel.delete(recycleVideoItems.toArray(new RecycleVideoItem[0]));
        });
        findViewById(R.id.back_image).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {

        recycleVideoListViewModel.findAll().observe(this, recycleVideoItemList -> {
            empty.setVisibility(recycleVideoItemList.size() > 0 ? View.VISIBLE : View.GONE);
            // The list is rebuilt from scratch on each emission, so no rows from an earlier update
            // survive.
            recycleVideoItems.clear();
            long currentTimeMillis = System.currentTimeMillis();
            ArrayList<RecycleVideoItem> needDel = new ArrayList<>();
            for (RecycleVideoItem recycleVideoItem : recycleVideoItemList) {
                // Integer division cuts the millisecond age to whole days, and an item expires
                // only above 30 days. Example: 31 days and 2 hours gives 31, so the item is
                // deleted; 30 days and 23 hours gives 30, so it stays.
                if ((currentTimeMillis - recycleVideoItem.addTime) / 1000 / 24 / 60 / 60 > 30)
                    needDel.add(recycleVideoItem);
                else recycleVideoItems.add(recycleVideoItem);
            }
            // Notified once after the loop, so the adapter redraws from the filtered list in a
            // single refresh.
            adapter.notifyDataSetChanged();
            // The view model is called only when something expired, so no empty delete is issued.
            if (needDel.size() != 0) {
                recycleVideoListViewModel.delete(needDel.toArray(new RecycleVideoItem[0]));
            }

        });

    }


    /**
     * Binds rows straight from recycleVideoItems; positions index that list directly, so it must
     * match what was last notified.
     */
    private class GarbageCanAdapter extends RecyclerView.Adapter<GarbageCanAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_recycle_video_list, parent, false);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            RecycleVideoItem recycleVideoItem = recycleVideoItems.get(position);
            holder.name.setText(recycleVideoItem.name);
            File file = new File(recycleVideoItem.path);
            // 避免视频在其他地方被删除
            if (file.exists() && file.isFile()) {
                Glide.with(holder.itemView.getContext()).load(file).into(holder.img);
                holder.size.setText(VideoUtils.renderFileSize(file.length()));
            } else {
                // Clearing the image and size matters because rows are recycled; without this, a
                // reused row would keep the previous file's thumbnail and size.
                Glide.with(holder.itemView.getContext()).clear(holder.img);
                holder.size.setText("");
            }

            if (recycleVideoItem.isVideo) {
                holder.length.setVisibility(View.VISIBLE);
                // The duration is read from the file on every bind, including when the file is
                // missing.
                long localVideoDuration = VideoUtils.getLocalVideoDuration(file.getPath());
                String s = VideoUtils.generateTime(localVideoDuration);
                holder.length.setText(s);
            } else holder.length.setVisibility(View.GONE);

            //文件在30天后删除
            String s = (System.currentTimeMillis() - recycleVideoItem.addTime) / 1000 / 24 / 60 / 60 + "day";
            // Shows the number of whole days elapsed, using the same division as the expiry check
            // in initData; for example, 3 days and 5 hours gives "3day".
            holder.wah.setText(s);
        }


        @Override
        public int getItemCount() {
            return recycleVideoItems.size();
        }

        /**
         * Looks up its views once and installs the row's click handlers. Each handler resolves the
         * row through getAdapterPosition at click time rather than the bound position, since rows
         * shift after removals.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView img;
            private final TextView length;
            private final TextView name;
            private final TextView size;
            private final TextView wah;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                img = (ImageView) itemView.findViewById(R.id.rv_item_video_preview_img);
                length = (TextView) itemView.findViewById(R.id.rv_item_video_length);
                name = (TextView) itemView.findViewById(R.id.rv_item_video_name);
                size = (TextView) itemView.findViewById(R.id.rv_item_video_size);
                wah = (TextView) itemView.findViewById(R.id.rv_item_video_wah);
                ImageView delImg = (ImageView) itemView.findViewById(R.id.rv_item_del);
                ImageView recoverImg = (ImageView) itemView.findViewById(R.id.rv_item_recover);
                delImg.setOnClickListener(v -> {
                    int adapterPosition = getAdapterPosition();
                    // the item may already be removed while its removal animation runs
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    RecycleVideoItem recycleVideoItem = recycleVideoItems.get(adapterPosition);
                    File inVideo = new File(recycleVideoItem.path);
                    boolean delete = inVideo.delete();
                    // The list entry and the database record are removed only if the file itself
                    // was deleted or is already gone. When deletion fails, nothing changes.
                    if (delete || !inVideo.exists()) {
                        // The entry is removed before notifying, so getItemCount already reflects
                        // the new size.
                        recycleVideoItems.remove(adapterPosition);
                        adapter.notifyItemRemoved(adapterPosition);
                        adapter.notifyItemChanged(adapterPosition, adapter.getItemCount());
                        recycleVideoListViewModel.delete(recycleVideoItem);
                    }
                });

                recoverImg.setOnClickListener(v -> {
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    RecycleVideoItem recycleVideoItem = recycleVideoItems.get(adapterPosition);

                    // Recovering does not check the file: the record goes to the view model's
                    // recover, and the row is dropped from the list.
                    recycleVideoListViewModel.recover(recycleVideoItem);
                    recycleVideoItems.remove(adapterPosition);
                    adapter.notifyItemRemoved(adapterPosition);
                    adapter.notifyItemChanged(adapterPosition, adapter.getItemCount());
                });

                itemView.setOnClickListener(v -> {
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    RecycleVideoItem recycleVideoItem = recycleVideoItems.get(adapterPosition);
                    if (recycleVideoItem.isVideo) {
                        // The item must be placed in the static field before the intent starts,
                        // because the player reads it from there.
                        VideoItem videoItem = PlayActivity.curVideoItem = recycleVideoItem.toVideoItem();
                        startActivity(new PlayActivity.Builder(v.getContext(), false, MediaUtil.toVideoMediaItem(v.getContext(), videoItem)).build());
                    } else {
                        // Passing false to the builder hides the preview's delete button, since
                        // ImagePreActivity shows it only when the flag is true.
                        ImagePreActivity.curImageItem = recycleVideoItem.toImageItem();
                        startActivity(new ImagePreActivity.Builder(v.getContext(), false).build());
                    }
                });
            }

        }

    }
}
