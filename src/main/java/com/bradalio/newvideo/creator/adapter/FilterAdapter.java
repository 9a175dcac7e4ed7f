/*
 * Lists the filters supplied by FilterColorData, each with its name and a rounded preview icon. It
 * keeps one selected index and shows it through each row's selected state. The constructor
 * preselects the first filter whose type equals the media's current filter type, or row 0 when
 * there is no match or no media. A tap on a different row moves the selection, rebinds the old and
 * new rows and passes the tapped FilterRes to the listener. A tap on the already selected row does
 * nothing.
 */
package com.bradalio.newvideo.creator.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.element.FilterRes;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.utils.FilterColorData;
import com.bradalio.newvideo.creator.utils.GlideFilterIconModel;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterAdapterHolder> {
    private List<FilterRes> data;
    /**
     * Index into data of the highlighted filter. It defaults to 0 when the constructor finds no
     * match.
     */
    public int selectP = 0;
    private FilterListener listener;

    public int getSelectP() {
        return selectP;
    }

    public FilterAdapter(BaseMedia resultMedia) {
        data = new FilterColorData().getResList();
        if (resultMedia != null && data != null) {
            for (int i = 0; i < data.size(); i++) {
                // The loop returns on the first match, so when several entries share a type the
                // earliest row is selected.
                if (resultMedia.getFilterType().equals(data.get(i).getFilterType())) {
                    selectP = i;
                    return;
                }
            }
        }
    }

    @Override
    public FilterAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterAdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adpter_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterAdapterHolder holder, int position) {
        FilterRes filterRes = data.get(position);
        if (filterRes == null) {
            return;
        }
        holder.name.setText(filterRes.getName());
        RequestOptions options = new RequestOptions();
        // The same mipmap is shown while the icon loads and if loading fails.
        options = options.placeholder(R.mipmap.icon_load_d).error(R.mipmap.icon_load_d);
        // The corner radius is 4 dp, converted to pixels for the current screen by ScreenInfoUtil.
        options = options.transform(new RoundedCorners((int) ScreenInfoUtil.dp2px(holder.itemView.getContext(), 4)));
        // Each row's model carries its own filter type together with one fixed asset path shared
        // by every row.
        Glide.with(holder.itemView.getContext())
                .load(new GlideFilterIconModel(filterRes.getFilterType(), "filter/filterm.png"))
                .apply(options)
                .into(holder.icon);
        // Sets or clears the selected state on every bind so that recycled rows never keep a stale
        // highlight.
        if (selectP == position) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    class FilterAdapterHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;

        FilterAdapterHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.filter_img);
            name = view.findViewById(R.id.filter_txt);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The bounds check drops NO_POSITION and stale positions. Equality with
                    // selectP drops re-taps, so they neither rebind rows nor notify the listener.
                    if (position != selectP && position >= 0 && position < data.size()) {
                        int oldP = selectP;
                        selectP = position;
                        // Example: selection at 0, tap row 3: selectP becomes 3, rows 0 and 3
                        // rebind, and the listener receives data.get(3).
                        notifyItemChanged(oldP);
                        notifyItemChanged(selectP);
                        if (listener != null) listener.onFilterItem(data.get(position));
                    }
                }
            });
        }
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public interface FilterListener {
        void onFilterItem(FilterRes res);
    }

}
