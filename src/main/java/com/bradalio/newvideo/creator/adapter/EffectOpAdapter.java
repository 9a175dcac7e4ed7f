/*
 * Lists special effects from an AppSpecialEffectManager, each as a circle-cropped icon loaded from
 * app assets with a name below it. It turns press-and-hold on an icon into start and stop
 * callbacks. A press arms a 150 ms delayed runnable, and fingerDown fires with that row's effect
 * only if the finger is still down when it runs; the later release then sends fingerUp. A release
 * before the delay cancels the runnable, so a quick tap sends nothing.
 */
package com.bradalio.newvideo.creator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.effect.AppSpecialEffectManager;
import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;
import com.bradalio.newvideo.creator.view.EffectItemImageView;

public class EffectOpAdapter extends RecyclerView.Adapter<EffectOpAdapter.EffectHolder> {
    private Context mContext;
    private AppSpecialEffectManager effectManager;
    private EffectListener listener;

    public EffectOpAdapter(Context context){
        mContext=context;
        // The manager is the only source of row count and per-row resources, so getCount and
        // getRes(position) must agree for both binding and presses.
        effectManager=new AppSpecialEffectManager();
    }
    @Override
    public EffectOpAdapter.EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EffectHolder holder;
        View itemView=LayoutInflater.from(mContext).inflate(R.layout.layout_effect_item,parent,false);
        holder=new EffectHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(EffectOpAdapter.EffectHolder holder, int position) {
        MvSpecialEffectRes specialEffectRes=effectManager.getRes(position);
        // A null resource returns early and leaves the recycled row showing its previous icon and
        // name.
        if (specialEffectRes == null){
            return;
        }
        Glide.with(mContext)
                .load("file:///android_asset/"+specialEffectRes.getIconFileName())
                .transform(new CircleCrop())
                .into(holder.imageView);
        holder.name.setText(specialEffectRes.getName());
    }

    @Override
    public int getItemCount() {
        if (effectManager != null){
            return effectManager.getCount();
        }
        return 0;
    }

    public void setListener(EffectOpAdapter.EffectListener listener) {
        this.listener = listener;
    }

    public interface EffectListener{
        void fingerDown(MvSpecialEffectRes specialEffectRes,int position);
        void fingerUp();
    }

    class EffectHolder extends RecyclerView.ViewHolder{
        EffectItemImageView imageView;
        TextView name;
        public EffectHolder(View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.effect_img);
            name=itemView.findViewById(R.id.effect_name);
            imageView.setFingerAction(new EffectItemImageView.FingerAction() {

                // Per-holder press state shared by down and up: canEffect marks that the delayed
                // start ran, upFinger marks that the finger lifted, and pending holds the runnable
                // to cancel.
                boolean canEffect=false;
                boolean upFinger =false;
                Runnable pending;

                @Override
                public void down() {
                    upFinger=false;
                    // Only start the effect if the finger is still down after a short delay
                    itemView.postDelayed(pending = new Runnable() {
                        @Override
                        public void run() {
                            // canEffect is set before the checks below, so a later up sends
                            // fingerUp whenever this runnable ran.
                            canEffect=true;
                            if (upFinger){
                                return;
                            }
                            if (listener != null && effectManager != null){
                                int p =getAdapterPosition();
                                // Positions at or past the manager's count are ignored.
                                if (p >= effectManager.getCount()){
                                    return;
                                }
                                listener.fingerDown(effectManager.getRes(p),p);
                            }
                        }
                    }, 150L);
                }

                @Override
                public void up() {
                    upFinger=true;
                    // Trace: a release at 100 ms removes the pending runnable, canEffect stays
                    // false, and no callback fires. A release at 400 ms finds canEffect true and
                    // sends fingerUp after the fingerDown sent at 150 ms.
                    itemView.removeCallbacks(pending);
                    if (listener != null && canEffect){
                        listener.fingerUp();
                    }
                    // Cleared so the next press starts from a clean state.
                    canEffect =false;
                }
            });
        }
    }


}
