/*
 * Shows a fixed list of aspect-ratio presets in a RecyclerView and highlights exactly one of them,
 * tracked by its position in selectedPos. A tap sends the preset's width-to-height ratio to the
 * listener and moves the highlight. isFreeAndSetInitial instead picks the highlighted preset from
 * a ratio the caller gives. Both paths redraw only the old and new rows through notifyItemChanged.
 */
package com.bradalio.newvideo.creator.crop;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;

/**
 * crop适配器
 */

public class CropAdapter extends RecyclerView.Adapter<CropAdapter.CropAdapterHolder> {
    /**
     * Each preset holds its icon, its label, and a width and height whose quotient is the ratio
     * reported on tap; for example C45 gives 0.72 / 0.9 = 0.8. Index 0 (C11) is handled apart from
     * the rest in isFreeAndSetInitial.
     */
    enum CROP {
        C11(R.drawable.d_crop_c11, 0.8f, 0.8f, "1:1" ),
        C45(R.drawable.d_crop_c45, 0.72f, 0.9f, "4:5"),
        C54(R.drawable.d_crop_c54, 0.9f, 0.72f, "5:4"),
        C34(R.drawable.d_crop_c34, 0.675f, 0.9f, "3:4"),
        C43(R.drawable.d_crop_c43, 0.9f, 0.675f, "4:3"),
        C23(R.drawable.d_crop_c23, 0.5333f, 0.80f, "2:3"),
        C32(R.drawable.d_crop_c32, 0.80f, 0.5333f, "3:2"),
        C916(R.drawable.d_crop_c916, 0.5f, 0.9f, "9:16"),
        C169(R.drawable.d_crop_c169, 0.9f, 0.5f, "16:9");
        private final int  resId;
        private final float  w;
        private final float  h;
        private final String name;
        CROP( int  resId, float w, float h, String name) {
            this.resId = resId;
            this.w = w;
            this.h = h;
            this.name = name;
        }
    }

    private final CROP[] items = CROP.values();
    private CropItemListener listener;
    /**
     * Index into items of the highlighted row; the first preset starts highlighted.
     */
    private int selectedPos = 0;

    @Override
    public CropAdapterHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CropAdapterHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adapter_crop_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CropAdapterHolder cropAdapterHolder, int i) {
        final CROP temp = items[i];
        cropAdapterHolder.icon.setImageResource(temp.resId);
        // The selected row gets the selected icon state and the orange label, and every other row
        // gets the translucent white label; both colours are set each time because RecyclerView
        // reuses holders for other positions.
        cropAdapterHolder.icon.setSelected(selectedPos == i);
        cropAdapterHolder.name.setText(temp.name);
        if (selectedPos == i){
            cropAdapterHolder.name.setTextColor(Color.parseColor("#FF6310"));
        }else{
            cropAdapterHolder.name.setTextColor(Color.parseColor("#50FFFFFF"));
        }
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    class CropAdapterHolder extends RecyclerView.ViewHolder{
        private final ImageView icon;
        private final TextView name;
        CropAdapterHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_crop_view);
            name = itemView.findViewById(R.id.item_crop_text);
            itemView.setOnClickListener(v-> {
                int cur = getAdapterPosition();
                // The adapter position can be out of range while the adapter is updating. Without
                // a listener, a tap neither reports a ratio nor moves the highlight.
                if (cur >= 0 && cur < items.length && listener != null) {
                    listener.onCropItem(items[cur].w / items[cur].h);
                    int old = selectedPos;
                    selectedPos = cur;
                    notifyItemChanged(old);
                    notifyItemChanged(selectedPos);
                }
            });
        }
    }

    public int isFreeAndSetInitial(float ratio) {
        int old = selectedPos;
        selectedPos = -1;
        notifyItemChanged(old);
        // The loop skips index 0, so that preset is chosen only through the fallback below. For
        // example, 0.8 matches C45 at index 1, while 1.0 or any ratio with no match within 0.01
        // ends at index 0.
        for (int i = 1; i < items.length; i++) {
            if (Math.abs(items[i].w / items[i].h - ratio) < 0.01f) {
                selectedPos = i;
                notifyItemChanged(i);
            }
        }
        if(selectedPos == -1) {
            selectedPos = 0;
            notifyItemChanged(0);
        }
        return selectedPos;
    }

    public CropAdapter setListener(CropItemListener listener) {
        this.listener = listener;
        return this;
    }

    public interface CropItemListener{
        void onCropItem(float ratio);
    }
}
