/*
 * RecyclerView adapter for a list of option strings with one highlighted choice. submitList stores
 * the list together with the index of the selected row, and onBindViewHolder colours that row
 * orange, marks its flag view as selected and, when enabled, shows a go icon on it. Tapping a row
 * moves the highlight, rebinds the old and new rows, and reports both indexes with the tapped text
 * to the listener. Both the highlight and the click handling read the differ's current list, so
 * they follow the most recent list that has been applied.
 */
package com.quanevex.screen.recorder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevex.screen.recorder.R;

import java.util.List;

public class ConfigSelectAdapter extends RecyclerView.Adapter<ConfigSelectAdapter.ConfigSelectAdapterViewHolder> {
    /**
     * areItemsTheSame always returns false, so the differ treats each new list as entirely new
     * items; every row is removed and inserted again rather than matched.
     */
    private final DiffUtil.ItemCallback<String> DIFF_CALLBACK = new DiffUtil.ItemCallback<String>() {
        @Override
        public boolean areItemsTheSame(String oldItem, String newItem) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(String oldItem, String newItem) {
            return true;
        }
    };
    private final AsyncListDiffer<String> mDiffer = new AsyncListDiffer<>(this, DIFF_CALLBACK);
    private final Context context;
    private OnItemSelectListener listener;
    /**
     * Index of the highlighted row; it is never checked against the list, so a value outside the
     * list simply highlights nothing.
     */
    private int curPosition;
    private int initPosition;
    /**
     * When false, the go icon is hidden on every row, including the selected one.
     */
    private boolean goShow = false;

    public ConfigSelectAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ConfigSelectAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_item_config_select, parent, false);
        return new ConfigSelectAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConfigSelectAdapterViewHolder holder, int position) {
        holder.config.setText(mDiffer.getCurrentList().get(position));
        // Each bind sets both the selected and the unselected look, so a recycled holder never
        // keeps the colours of the row it showed before.
        if (curPosition == position) {
            holder.flag.setSelected(true);
            holder.config.setTextColor(Color.parseColor("#FF6310"));
        } else {
            holder.flag.setSelected(false);
            holder.config.setTextColor(Color.parseColor("#333333"));
        }
        if (goShow) {
            if (curPosition == position) {
                holder.goICon.setVisibility(View.VISIBLE);
            } else {
                holder.goICon.setVisibility(View.GONE);
            }
        } else {
            holder.goICon.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mDiffer.getCurrentList().size();
    }

    /**
     * The selection is stored before the differ applies the list, so rows bound from the new list
     * already see the new index.
     */
    public void submitList(List<String> list, int curPosition) {
        this.curPosition = curPosition;
        this.initPosition = curPosition;
        mDiffer.submitList(list);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify the adapter; the change shows only when rows are bound again.
     */
    public void setGOIconShow(boolean b) {
        this.goShow = b;
    }

    public interface OnItemSelectListener {
        void onSelect(int selectPosition, int oldSelectPosition, String item);
    }

    class ConfigSelectAdapterViewHolder extends RecyclerView.ViewHolder {
        private final View flag;
        private final TextView config;
        private View goICon;

        ConfigSelectAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            flag = this.findViewById(R.id.rv_item_select_flag);
            config = this.findViewById(R.id.rv_item_config);
            goICon = this.findViewById(R.id.icon_go_id);
            // Taps are ignored entirely while no listener is set, and the highlight does not move
            // either.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    int p = getAdapterPosition();
                    // getAdapterPosition is -1 while a layout update is pending, and a stale index
                    // may be beyond the current list; both cases drop the tap.
                    if (p < 0 || p >= mDiffer.getCurrentList().size()) {
                        return;
                    }
                    int oldSelectPosition = curPosition;
                    curPosition = p;
                    // Both rows are rebound so the highlight moves; for example, with row 2
                    // selected, tapping row 5 rebinds rows 2 and 5 and reports (5, 2, text of row
                    // 5). Tapping the selected row rebinds it twice, which only redraws it.
                    notifyItemChanged(oldSelectPosition);
                    notifyItemChanged(curPosition);
                    // The string passed is the item at the tapped position. The call is skipped when
                    // that position is outside the current list.
                    if (p < mDiffer.getCurrentList().size()) {
                        listener.onSelect(p, oldSelectPosition, mDiffer.getCurrentList().get(p));
                    }
                }
            });
        }

        @SuppressWarnings("unchecked")
        private <T extends View> T findViewById(int resId) {
            return (T) itemView.findViewById(resId);
        }
    }

}
