/*
 * Shows ten video-editing tools, from trim to gif, as icon-and-label cells one sixth of the screen
 * width wide. A tap is forwarded to the listener as that tool's MAINFUNC constant. The mainfunc
 * array fixes which tools are shown and in what order, and the enum holds each tool's label and
 * icon. A tap on the music tool also records in preferences, once, that the tool has been opened.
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

public class MainFuncAdapter extends RecyclerView.Adapter<MainFuncAdapter.MainFuncAdapterHolder> {
    /**
     * The array order is the display order and maps an adapter position to a tool.
     */
    private MAINFUNC[] mainfunc = new MAINFUNC[]{
            MAINFUNC.TRIM, MAINFUNC.MUSIC, MAINFUNC.TEXT, MAINFUNC.STICKER, MAINFUNC.CROP,
            MAINFUNC.EFFECT, MAINFUNC.FILTER, MAINFUNC.SCALE, MAINFUNC.BACKGROUND, MAINFUNC.GIF
    };
    private MainFuncListener listener;

    public enum MAINFUNC {
        TRIM("Trim", R.mipmap.icon_trim),
        MUSIC("Music", R.mipmap.icon_music),
        TEXT("Text", R.mipmap.icon_txt),
        STICKER("Sticker", R.mipmap.icon_sticker),
        CROP("Crop", R.mipmap.icon_crop),
        EFFECT("Effect", R.mipmap.icon_effect),
        FILTER("Filter", R.mipmap.icon_filter),
        SCALE("Scale", R.mipmap.icon_scale),
        BACKGROUND("Background", R.mipmap.icon_background),
        GIF("Gif", R.mipmap.icon_gif);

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

    public MainFuncAdapter(MainFuncListener listener) {
        this.listener = listener;
    }


    @Override
    public MainFuncAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_main_func, parent, false);
        // Cell width is one sixth of the screen width. For example, a 1080 px screen gives 180 px
        // cells, so ten cells need 1800 px of room.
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
                        // The preference write below sits inside the listener check, so it happens
                        // only when a listener is set. It also runs after the listener call.
                        listener.mainFuncItem(mainfunc[p]);
                        // Remember that the new music function has been seen
                        if (mainfunc[p].resId == R.mipmap.icon_music) {
                            String cur = MvPreferencesUtil.get(view.getContext(), "newfun", "home_music");
                            // The write happens only while nothing is stored. The first tap saves
                            // "home_music" under group "newfun", and later taps find the value set
                            // and skip the write.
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
