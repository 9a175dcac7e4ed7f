/*
 * Shows a fixed set of image-editing tools (crop, text, brush, sticker, rotate) as icon-and-label
 * cells. A tap is forwarded to the listener as that tool's MAINFUNC constant. Every cell is one
 * sixth of the screen width wide and fills the list's height. The enum holds each tool's label and
 * icon, and the mainfunc array decides which tools appear and in what order.
 */
package com.bradalio.newvideo.creator.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.MvPreferencesUtil;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

public class ImageMainFuncAdapter extends RecyclerView.Adapter<ImageMainFuncAdapter.MainFuncAdapterHolder> {
    /**
     * The array order is the display order and maps an adapter position to a tool. Enum
     * declaration order plays no part.
     */
    private MAINFUNC[] mainfunc = new MAINFUNC[]{
            MAINFUNC.CROP, MAINFUNC.TEXT, MAINFUNC.BRUSH, MAINFUNC.STICKER, MAINFUNC.ROTATE
    };
    private MainFuncListener listener;

    public enum MAINFUNC {
        CROP("Crop", R.mipmap.icon_crop),
        TEXT("Text", R.mipmap.icon_txt),
        BRUSH("Brush", R.mipmap.icon_brush),
        STICKER("Sticker", R.mipmap.icon_sticker),
        ROTATE("Rotate", R.mipmap.icon_rotate);

        /**
         * Label text goes directly into the TextView, with no string resource lookup.
         */
        private String name;
        private int resId;

        MAINFUNC(String name, int id) {
            this.name = name;
            resId = id;
        }
    }

    public interface MainFuncListener {
        void mainFuncItem(MAINFUNC mainfunc);
    }

    /**
     * The listener is fixed at construction. If it is null, taps do nothing.
     */
    public ImageMainFuncAdapter(MainFuncListener listener) {
        this.listener = listener;
    }


    @Override
    public MainFuncAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_main_func, parent, false);
        // Cell width is computed for each created holder. For example, a 1080 px wide screen gives
        // 180 px cells.
        return new MainFuncAdapterHolder(view, ScreenInfoUtil.screenWidth(parent.getContext()) / 6);
    }

    @Override
    public void onBindViewHolder(MainFuncAdapterHolder holder, int position) {
        // The range guard keeps a position outside the array from indexing it.
        if (position >= 0 && position < mainfunc.length) {
            holder.name.setText(mainfunc[position].name);
            holder.icon.setImageResource(mainfunc[position].resId);
        }
    }

    @Override
    public int getItemCount() {
        return mainfunc.length;
    }

    class MainFuncAdapterHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private View newIndi;

        MainFuncAdapterHolder(View view, int width) {
            super(view);
            // Replacing the inflated layout params makes this fixed width override the width set
            // in the item XML.
            view.setLayoutParams(new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.MATCH_PARENT));
            icon = view.findViewById(R.id.main_func_icon);
            name = view.findViewById(R.id.main_func_name);
            newIndi = view.findViewById(R.id.fun_new_indi);
            view.setOnClickListener(v -> {
                // NO_POSITION (-1) and out-of-range positions are dropped before indexing
                // mainfunc.
                int p = getAdapterPosition();
                if (p >= 0 && p < mainfunc.length) {
                    if (listener != null) {
                        listener.mainFuncItem(mainfunc[p]);
                        // Remember that the new music function has been seen
                        if (mainfunc[p].resId == R.mipmap.icon_music) {
                            String cur = MvPreferencesUtil.get(view.getContext(), "newfun", "home_music");
                            if (TextUtils.isEmpty(cur)) {
                                MvPreferencesUtil.save(view.getContext(), "newfun", "home_music", "home_music");
                            }
                        }
                    }
                }
            });
        }
    }
}
