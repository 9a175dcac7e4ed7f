/*
 * Inner adapter for one group's GIFs, showing each icon with a download badge or a progress bar.
 * Its state comes from the IMaterialItemInfo (is the file present, where it lives) and from
 * MultipleTaskUtil (is its image URL downloading). A tap forwards the item and the holder's
 * TaskCallback to the GifItemListener. That callback then drives the progress bar and, on success,
 * stores a GIFEntity in the database and rebinds the row.
 */
package com.bradalio.newvideo.creator.material;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.gif.GIFBean;
import com.bradalio.newvideo.creator.material.bean.gif.GIFEntity;
import com.bradalio.newvideo.creator.utils.AppExecutor;
import com.bradalio.newvideo.creator.utils.multi.MultipleTaskUtil;
import com.bradalio.newvideo.creator.utils.multi.TaskCallback;

import java.util.List;

public class GifListAdapter extends RecyclerView.Adapter<GifListAdapter.GifListAdapterHolder> {

    private List<GIFBean> data;

    public GifListAdapter(List<GIFBean> data) {
        this.data = data;
    }


    private IMaterialItemInfo<GIFBean> info;

    public void setInfo(IMaterialItemInfo<GIFBean> info) {
        this.info = info;
    }

    @Override
    public GifListAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GifListAdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.material_gif_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GifListAdapterHolder holder, int position) {
        if (data == null) return ;
        GIFBean bean = data.get(position);
        if (bean == null) return ;
        // The cases are: present and idle shows neither badge nor bar; downloading, whether
        // present or not, shows the bar and reattaches this holder's callback; absent and idle
        // shows the badge; with no info both are hidden.
        boolean exist = info != null && info.isMaterialExist(bean);
        if (exist) {
            holder.download.setVisibility(View.GONE);
            if (MultipleTaskUtil.getInstance().isTaskDownloading(bean.getImage())) {
                holder.cpv.setVisibility(View.VISIBLE);
                // pending records which bean the reattached callback now belongs to, so down() can
                // find its row later.
                holder.pending = bean;
                // configCallback links the running task to this holder's callback, so a rebound
                // row keeps receiving progress.
                MultipleTaskUtil.getInstance().configCallback(holder.callback, info.getStorePath(bean));
            } else {
                holder.cpv.setVisibility(View.GONE);
            }
        } else {
            if (info != null) {
                if (MultipleTaskUtil.getInstance().isTaskDownloading(bean.getImage())) {
                    holder.download.setVisibility(View.GONE);
                    holder.cpv.setVisibility(View.VISIBLE);
                    holder.pending = bean;
                    MultipleTaskUtil.getInstance().configCallback(holder.callback, info.getStorePath(bean));
                } else {
                    holder.download.setVisibility(View.VISIBLE);
                    holder.cpv.setVisibility(View.GONE);
                }
            } else {
                holder.download.setVisibility(View.GONE);
                holder.cpv.setVisibility(View.GONE);
            }
        }
        // The icon loads whether or not the GIF is downloaded.
        Glide.with(holder.itemView.getContext()).load(bean.getIconFileName()).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    public void setListener(GifItemListener listener) {
        this.listener = listener;
    }

    private GifItemListener listener;

    /**
     * GIfFragment implements this. The callback passed is the tapped row's own TaskCallback.
     */
    public interface GifItemListener{
         void onGifItem(GIFBean item, TaskCallback callback);
    }


    class GifListAdapterHolder extends RecyclerView.ViewHolder{


        private ImageView icon;
        private View download;
        private ProgressBar cpv;
        /**
         * The bean whose download this holder's callback currently reports. It is set on a tap and
         * when a downloading item is rebound.
         */
        private GIFBean pending;

        GifListAdapterHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.gif_i_icon);
            download = itemView.findViewById(R.id.gif_item_download);
            cpv = itemView.findViewById(R.id.gif_item_download_pg);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 while the adapter is mid-update, and the
                    // bounds check rejects that.
                    int position = getAdapterPosition();
                    if (listener != null && data != null && position >= 0 && position < data.size()) {
                        pending = data.get(position);
                        listener.onGifItem(data.get(position), callback);
                    }
                }
            });
        }

        /**
         * One callback per holder, reused for every download that holder reports on.
         */
        private TaskCallback callback = new TaskCallback() {
            @Override
            public void progress(int current, int length) {
                // Float division before scaling keeps the fraction, so 512 of 2048 gives 0.25 ×
                // 100 = 25. With a length of 0 the float result is NaN or infinity, which the int
                // cast turns into 0 or Integer.MAX_VALUE.
                int p = (int) ((float) current / length * 100);
                cpv.setProgress(p);
            }

            @Override
            public void down() {
                // The row is refreshed at once, without waiting for the background database insert
                // to finish.
                int position = dbop();
                notifyItemChanged(position);
            }

            @Override
            public void failed() {
                // A failure only rebinds the row, and onBindViewHolder then picks the badge or bar
                // from the current task state.
                int position = getAdapterPosition();
                notifyItemChanged(position);
            }

            @Override
            public void start() {
                // Visibility only flips while the bar is hidden, so repeated start calls change
                // nothing.
                if(cpv.getVisibility() == View.GONE) {
                    cpv.setVisibility(View.VISIBLE);
                    download.setVisibility(View.GONE);
                }
            }
        };

        /**
         * Returns -1 when pending is null or no longer in the list. indexOf matches through
         * GIFBean.equals.
         */
        private int dbop() {
            // The position of the downloading GIF is taken on the calling thread. The insert runs
            // on AppExecutor's executor and re-checks the bounds there. Insert failures are only printed.
            final int position = (data != null && pending != null) ? data.indexOf(pending) : -1;
            AppExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (data == null || position < 0 || position >= data.size()) return;
                    GIFBean bean = data.get(position);
                    if (bean == null) return;
                    try {
                        // The entity records the uid, icon, stored path and name of the finished
                        // GIF.
                        GIFEntity entity = new GIFEntity();
                        entity.uid = bean.getUniqid();
                        entity.icon = bean.getIconFileName();
                        entity.path = info.getStorePath(bean);
                        entity.name = bean.getName();
                        // The application context is used so the background task does not keep the
                        // row's activity context.
                        DBInstance.getInstance(itemView.getContext().getApplicationContext()).getDb().gifDao().insertAll(entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            return position;
        }
    }
}
