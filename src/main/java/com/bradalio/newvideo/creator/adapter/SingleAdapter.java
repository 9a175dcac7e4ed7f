/*
 * Shows a row of media clips, each with a thumbnail, its duration and, for video clips only, a
 * volume percentage, and keeps one row marked selected through selectP. A tap on another row moves
 * the selection, redraws the old and new rows and reports the new position to the listener.
 * Touching the row that is already selected asks the listener to start a drag instead. change
 * swaps two clips in the list the caller passed in, which the adapter keeps rather than copies,
 * and moves the selection along with the clip.
 */
package com.bradalio.newvideo.creator.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.VideoMedia;
import com.bradalio.newvideo.creator.utils.GlidePeriewIconModel;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;
import com.bradalio.newvideo.creator.view.Utils;

import java.util.List;

public class SingleAdapter extends RecyclerView.Adapter<SingleAdapter.SingleAdapterHolder> {
    private List<BaseMedia> medias;
    /**
     * Position of the selected row, 0 until setSelectP or a tap changes it; each bind compares it
     * to the row's position to set the selected state.
     */
    private int selectP;
    private SingleItemListener listener;
    public SingleAdapter(List<BaseMedia> medias) {
        this.medias = medias;
    }

    public SingleAdapter setSelectP(int selectP) {
        this.selectP = selectP;
        return this;
    }

    public interface SingleItemListener{
        void onSingleItem(int p);
        void onSratDrag(SingleAdapterHolder holder);
    }
    @Override
    public SingleAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SingleAdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_single_item,parent,false));
    }

    @Override
    public void onBindViewHolder(SingleAdapterHolder holder, int position) {
        BaseMedia baseMedia = medias.get(position);
        // A null entry returns early, so a recycled holder keeps whatever its previous bind drew.
        if (baseMedia==null){
            return;
        }
        Glide.with(holder.itemView.getContext()).load(new GlidePeriewIconModel(baseMedia,1,3, (int) ScreenInfoUtil.dp2px(holder.itemView.getContext(),70),-1)).into(holder.icon);
        holder.duration.setText(Utils.getTimeString(baseMedia.getDuration()));
        if (baseMedia instanceof VideoMedia){
            // Volume is scaled to a whole percentage and truncated, so a volume of 0.5 shows as
            // "50%".
            int v = (int) (((VideoMedia) baseMedia).getVideoVolume()*100);
            holder.volume.setVisibility(View.VISIBLE);
            holder.volume.setText(v+"%");
        }else {
            holder.volume.setVisibility(View.GONE);
        }
        holder.itemView.setSelected(selectP==position);




    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    public class SingleAdapterHolder extends RecyclerView.ViewHolder{
        private ImageView icon;
        private TextView duration;
        private TextView volume;
        SingleAdapterHolder(View view){
            super(view);
            icon = (ImageView) view.findViewById(R.id.item_s_iv);
            duration = (TextView) view.findViewById(R.id.item_s_d);
            volume = (TextView) view.findViewById(R.id.item_s_v);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = getAdapterPosition();
                    // Taps on a stale or out-of-range position, or on the row already selected,
                    // change nothing and never reach the listener.
                    if (p<0||p>=medias.size()||p==selectP){
                        return;
                    }
                    // The old position is saved first so that both the row losing the selection
                    // and the row gaining it get rebound.
                    int tempP=selectP;
                    selectP=p;
                    notifyItemChanged(tempP);
                    notifyItemChanged(selectP);

                    if (listener!=null){
                        listener.onSingleItem(p);
                    }

                }
            });

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch unconsumed, so the click listener still
                    // runs; only a touch on the already-selected row starts a drag.
                    if (getAdapterPosition()==selectP &&listener!=null){
                        listener.onSratDrag(SingleAdapterHolder.this);
                    }
                    return false;
                }
            });
        }
    }

    public void change(int op,int np){
        if (medias==null||op<0||np<0||op>=medias.size()||np>=medias.size()){
            return;
        }
        // Swaps the two entries in place by using the old value that set returns, then makes np
        // the selected position so the highlight follows the moved clip.
        BaseMedia baseMedia = medias.get(np);
        BaseMedia bop = medias.set(op,baseMedia);
        medias.set(np,bop);
        selectP=np;
        notifyItemMoved(op,np);

    }

    public SingleAdapter setListener(SingleItemListener listener) {
        this.listener = listener;
        return this;
    }
}
