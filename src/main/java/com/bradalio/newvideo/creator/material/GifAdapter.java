/*
 * Outer list adapter with one row per GIFGroupBean, showing the group name and a nested
 * RecyclerView of that group's GIFs. Each bind builds a fresh GifListAdapter for the group and
 * passes down the item info and tap listener it was given. Those must therefore be set before rows
 * are bound.
 */
package com.bradalio.newvideo.creator.material;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.gif.GIFBean;
import com.bradalio.newvideo.creator.material.bean.gif.GIFGroupBean;
import com.bradalio.newvideo.creator.utils.NoScrollGLM;

import java.util.List;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifAdapterHolder> {

    private IMaterialItemInfo<GIFBean> info;

    /**
     * Returns the list the adapter shows, not a copy. GIfFragment reads it to map a group id to
     * its name.
     */
    public List<GIFGroupBean> getData() {
        return data;
    }

    private List<GIFGroupBean> data;

    public void setInfo(IMaterialItemInfo<GIFBean> info) {
        this.info = info;
    }

    private GifListAdapter.GifItemListener listener;

    public void setListener(GifListAdapter.GifItemListener listener) {
        this.listener = listener;
    }

    public GifAdapter(List<GIFGroupBean> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public GifAdapterHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new GifAdapterHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.material_gif_adapter, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GifAdapterHolder gifAdapterHolder, int i) {
        // Without info the row is left untouched, and not even the name is set.
        if (info == null || data == null) return ;
        GIFGroupBean bean = data.get(i);
        if (bean == null) return ;
        gifAdapterHolder.name.setText(bean.getName());
        // A new layout manager and inner adapter are made on every bind, so a recycled row never
        // keeps another group's GIFs. It is created with the arguments 5, VERTICAL and false.
        NoScrollGLM linearMg = new NoScrollGLM(gifAdapterHolder.itemView.getContext(),5,OrientationHelper.VERTICAL, false);
        gifAdapterHolder.list.setLayoutManager(linearMg);
        // Running downloads reattach inside the inner adapter through MultipleTaskUtil, so
        // rebuilding the adapter does not lose their progress.
        GifListAdapter adapter = new GifListAdapter(bean.getConf());
        adapter.setInfo(info);
        adapter.setListener(listener);
        gifAdapterHolder.list.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    class GifAdapterHolder extends RecyclerView.ViewHolder{
        private RecyclerView list;
        private TextView name;

        GifAdapterHolder(View itemView) {
            super(itemView);
            list = itemView.findViewById(R.id.gif_list);
            name = itemView.findViewById(R.id.gif_g_name);
        }
    }
}
