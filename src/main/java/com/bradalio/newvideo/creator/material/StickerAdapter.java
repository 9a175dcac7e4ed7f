/*
 * Shows sticker packs as rows of banner image and name; the row layout is shared with the
 * downloaded list, and a row tap passes the bean at that row's current position to the registered
 * listener.
 */
package com.bradalio.newvideo.creator.material;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;

import java.util.List;

/**
 * Online sticker packs: banner and name per row, in the downloaded-material row layout without
 * its delete button. A tap hands the pack to the listener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerAdapterHolder> {
    /**
     * The caller's list is held by reference, so changes the caller makes to it appear only after
     * the adapter is notified.
     */
    private List<StickerBean> data;
    private StickerItemListener listener;

    public StickerAdapter(List<StickerBean> data) {
        this.data = data;
    }

    public void setListener(StickerItemListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public StickerAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StickerAdapterHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.material_downloaded, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StickerAdapterHolder holder, int position) {
        StickerBean bean = data.get(position);
        if (bean != null) {
            holder.name.setText(bean.getName());
            // For a StickerBean with material set, getIconFileName gives the banner URL, which
            // Glide loads into the row.
            Glide.with(holder.itemView.getContext()).load(bean.getIconFileName()).into(holder.icon);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return data != null ? data.size() : 0;
    }

    class StickerAdapterHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;

        StickerAdapterHolder(@NonNull View view) {
            super(view);
            icon = view.findViewById(R.id.downloaded_i_icon);
            name = view.findViewById(R.id.downloaded_i_name);
            // The shared layout has a delete button that only the downloaded list uses.
            view.findViewById(R.id.downloaded_i_delete).setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, because rows are recycled; it is -1 while
                    // a layout change is pending, which the bounds check below filters out.
                    int position = getAdapterPosition();
                    if (listener != null && data != null && position >= 0 && position < data.size()) {
                        listener.onStickerItem(data.get(position));
                    }
                }
            });
        }
    }

    public interface StickerItemListener {
        void onStickerItem(StickerBean model);
    }
}
