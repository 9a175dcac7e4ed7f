/*
 * RecyclerView adapter showing each downloaded bean's name and its icon loaded through Glide.
 * Deletion is split in two: a tap on an item's delete view only reports the bean to the
 * DeleteListener, and the listener's owner then calls removeItem to drop it from the list and
 * animate the removal.
 */
package com.bradalio.newvideo.creator.material;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.BaseBean;
import com.bradalio.newvideo.creator.view.CircleImageView;

import java.util.List;

public class DownloadedAdapter<T extends BaseBean> extends RecyclerView.Adapter<DownloadedAdapter<T>.DownloadedAdapterHolder> {
    /**
     * Kept by reference as passed to the constructor, so removeItem also changes the caller's
     * list.
     */
    private List<T> data;
    private DeleteListener<T> listener;

    public DownloadedAdapter(List<T> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public DownloadedAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DownloadedAdapterHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.material_downloaded, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadedAdapterHolder holder, int position) {
        if (data != null) {
            T bean = data.get(position);
            if (bean != null) {
                holder.name.setText(bean.getName());
                Glide.with(holder.itemView.getContext()).load(bean.getIconFileName()).into(holder.icon);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    /**
     * The bean is found with indexOf, so matching follows BaseBean equality and only the first
     * match is removed. A null bean, or one not in the list, changes nothing.
     */
    public void removeItem(T bean) {
        if (bean != null) {
            int position = data.indexOf(bean);
            if (position >= 0) {
                data.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    public void setListener(DeleteListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Inner class so the click handler reads the adapter's current data and listener at click
     * time.
     */
    class DownloadedAdapterHolder extends RecyclerView.ViewHolder {
        private CircleImageView icon;
        private TextView name;
        private View delete;

        DownloadedAdapterHolder(@NonNull View view) {
            super(view);
            icon = (CircleImageView) view.findViewById(R.id.downloaded_i_icon);
            name = (TextView) view.findViewById(R.id.downloaded_i_name);
            delete = view.findViewById(R.id.downloaded_i_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is negative when the holder has no current position, for
                    // example during an update, so the range check keeps data.get from throwing.
                    int position = getAdapterPosition();
                    if (listener != null && data != null && position >= 0 && position < data.size()) {
                        listener.onItemDelete(data.get(position));
                    }
                }
            });
        }
    }

    public interface DeleteListener<T extends BaseBean> {
        void onItemDelete(T bean);
    }
}
