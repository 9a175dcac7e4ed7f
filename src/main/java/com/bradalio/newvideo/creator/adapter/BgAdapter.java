/*
 * Shows a fixed palette of sixteen colors as swatches and tracks at most one selected index, where
 * -1 means none. The constructor preselects the swatch equal to the current color, or none when
 * that color is not in the palette. A tap on an unselected swatch reports its color through
 * BgListener and moves the selection to it. A tap on the selected swatch reports 0 and clears the
 * selection. Only the rows whose selection mark changed are rebound.
 */
package com.bradalio.newvideo.creator.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;

public class BgAdapter extends RecyclerView.Adapter<BgAdapter.BgAdapterHolder> {
    /**
     * Each entry is a packed ARGB int passed straight to setBackgroundColor. The array order is
     * both the on-screen order and the index space used by selectP.
     */
    private int[] colors = new int[]{-2302756, -1558, -138566, -3101761, -2035212, -3939636, -2569144, -408977, -203288, -336934, -9320492, -12665376, -4673590, -468489, -24331, -1145190};
    /**
     * Index into colors of the marked swatch; -1 when nothing is selected.
     */
    private int selectP = -1;

    public int getSelectP() {
        return selectP;
    }

    public BgAdapter(int curColor) {
        // An exact int match is required, so a color outside the palette starts with no selection.
        selectP = getColorIndex(curColor);
    }

    @Override
    public BgAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BgAdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BgAdapterHolder holder, int position) {
        holder.bgView.setBackgroundColor(colors[position]);
        // The select overlay is shown on exactly the row equal to selectP and hidden on every
        // recycled row.
        holder.selectView.setVisibility(selectP == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public class BgAdapterHolder extends RecyclerView.ViewHolder {
        private final View bgView;
        private final View selectView;

        public BgAdapterHolder(View itemView) {
            super(itemView);
            bgView = itemView.findViewById(R.id.item_bg);
            selectView = itemView.findViewById(R.id.item_s_iv);
            itemView.setOnClickListener(v -> {
                if (listener == null) {
                    return;
                }
                int p = getAdapterPosition();
                int oldP = -1;
                // Example: selection at 2, tap row 5: the listener gets colors[5], oldP becomes 2,
                // and rows 2 and 5 rebind. Tapping row 5 again reports 0 and sets selectP to -1;
                // oldP stays -1, so only row 5 rebinds.
                if (p == selectP) {
                    // Tapping the selected color clears the selection
                    listener.onColorSelect(0);
                    selectP = -1;
                } else {
                    // Skips positions outside the palette, such as RecyclerView.NO_POSITION while
                    // the item is being laid out or removed.
                    if(p >= 0 && p < colors.length) {
                        listener.onColorSelect(colors[p]);
                        oldP = selectP;
                        selectP = p;
                    }
                }
                if (oldP != -1) {
                    notifyItemChanged(oldP);
                }
                notifyItemChanged(p);
            });
        }
    }

    private BgListener listener;


    public BgAdapter setListener(BgListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Linear scan that returns the first matching index, or -1 when the color is absent.
     */
    public int getColorIndex(int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                return i;
            }
        }
        return -1;
    }


    public interface BgListener {
        void onColorSelect(int color);
    }
}
