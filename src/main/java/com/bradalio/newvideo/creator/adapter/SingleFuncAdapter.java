/*
 * Lists a fixed set of editing functions, one cell per SINGLEFUNC constant in declaration order,
 * each with a label and an icon. A tap hands the matching constant to the listener given at
 * construction.
 */
package com.bradalio.newvideo.creator.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

public class SingleFuncAdapter extends RecyclerView.Adapter<SingleFuncAdapter.SingleFuncAdapterHolder>{
    private SingleFuncListener listener;
    /**
     * Taken once from values(), so position i maps to the i-th declared constant, from TRIM at 0
     * through ROTATE at 7.
     */
    private SINGLEFUNC[] SINGLEFUN = SINGLEFUNC.values();


    public SingleFuncAdapter(SingleFuncListener listener) {
        this.listener = listener;
    }

    public interface SingleFuncListener{
        void mainFuncItem(SINGLEFUNC singlefunc);
    }
    @Override
    public SingleFuncAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each cell is a sixth of the screen width; for example, a 1080 px screen gives 180 px
        // cells.
        return new SingleFuncAdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_func,parent,false),ScreenInfoUtil.screenWidth(parent.getContext())/6);
    }

    @Override
    public void onBindViewHolder(SingleFuncAdapterHolder holder, int position) {
        if (position<0||position>=SINGLEFUN.length){
            return;
        }
        holder.name.setText(SINGLEFUN[position].name);
        holder.icon.setImageResource(SINGLEFUN[position].resId);

    }

    @Override
    public int getItemCount() {
        return SINGLEFUN.length;
    }

    class SingleFuncAdapterHolder extends RecyclerView.ViewHolder{
        private ImageView icon;
        private TextView name;
        SingleFuncAdapterHolder(View view,int w){
            super(view);
            // -1 is MATCH_PARENT, so the cell fills the list's height while its width stays fixed.
            view.setLayoutParams(new RecyclerView.LayoutParams(w,-1));
            icon = (ImageView) view.findViewById(R.id.main_func_icon);
            name = (TextView) view.findViewById(R.id.main_func_name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = getAdapterPosition();
                    // A stale click with no adapter position is ignored.
                    if (p<0||p>=SINGLEFUN.length){
                        return;
                    }

                    if (listener!=null){
                        listener.mainFuncItem(SINGLEFUN[p]);
                    }
                }
            });
        }
    }
    /**
     * Each constant carries the label shown in its cell and its mipmap icon id, and
     * onBindViewHolder reads both by position.
     */
    public enum SINGLEFUNC{
        TRIM("Trim",R.mipmap.icon_trim),
        MUSIC("Music",R.mipmap.icon_music),
        TEXT("Text",R.mipmap.icon_txt),
        STICKER("Sticker",R.mipmap.icon_sticker),
        CROP("Crop",R.mipmap.icon_crop),
        EFFECT("Effect",R.mipmap.icon_effect),
        FILTER("Filter",R.mipmap.icon_filter),
        ROTATE("Rotate",R.mipmap.icon_rotate);
        private String name;
        private int resId;
        SINGLEFUNC(String name,int r){
            this.name=name;
            this.resId=r;
        }
    }

}
