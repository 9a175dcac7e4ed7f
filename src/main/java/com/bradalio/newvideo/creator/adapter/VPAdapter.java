/*
 * Lays out each media clip as a strip of thumbnails, one for every started three-second slice
 * (DPP). A full slice is widthPerDPP pixels wide, and the last slice is trimmed to the clip's
 * leftover time. The static timeToDistance and distanceToTime convert between milliseconds and
 * pixels on that same scale, so they rely on a bind having set widthPerDPP. The adapter copies the
 * list it is given, and a tap reports the clip and its position to the listener.
 */
package com.bradalio.newvideo.creator.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.utils.GlidePeriewIconModel;
import com.bradalio.newvideo.creator.utils.LogVideo;

import java.util.ArrayList;
import java.util.List;

public class VPAdapter extends RecyclerView.Adapter<VPAdapter.VPAdapterHolder> {
    private List<BaseMedia> medias = new ArrayList<>();
    /**
     * pointerHeight and widthPerDPP are static and shared by all instances. widthPerDPP stays -1 until the
     * first bind reads the dimens.
     */
    public static float pointerHeight = 0;
    public static float widthPerDPP = -1f;
    /**
     * Milliseconds covered by one full-width thumbnail.
     */
    public static final long DPP = 3 * 1000L;
    private VPItemListener listener;
    public VPAdapter(List<BaseMedia> m) {
        if (m!=null){
            this.medias.addAll(m);
        }
    }

    @Override
    public VPAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VPAdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vp_item,parent,false));
    }

    @Override
    public void onBindViewHolder(VPAdapterHolder holder, int position) {
        BaseMedia media = medias.get(position);
        if (media==null){
            return;
        }
       // Adding 0.999 before truncating rounds any fractional slice up: 7000 ms gives 2.333 +
       // 0.999, so 3 views, while exactly 6000 ms gives 2.999, so 2 views. A zero duration gives
       // no views.
       float v = media.getDuration()/(DPP*1f)+0.999f;
       int count = (int) v;
       LogVideo.logE("PlayerPreview","media:"+media.getPath()+"  duration:"+media.getDuration()+"  rl:"+v+"  count:"+count);
       // Image views are rebuilt only when the count changes; otherwise the existing ones are
       // reused and the last one is resized to this media's leftover time.
       if (holder.imageViews==null||holder.imageViews.size()!=count){
           if (holder.imageViews!=null){
               holder.imageViews.clear();
               holder.vp_c.removeAllViews();
           }else {
               holder.imageViews=new ArrayList<>();
           }
           for (int i=0;i<count;i++){
               ImageView iv = new ImageView(holder.itemView.getContext());
               iv.setScaleType(ImageView.ScaleType.CENTER_CROP);


               // Read from resources only while widthPerDPP is still -1, that is, on the first
               // view built by any instance; later binds reuse the static values.
               if (widthPerDPP==-1){
                   pointerHeight = holder.itemView.getContext().getResources().getDimension(R.dimen.preview_pointer_height);
                   widthPerDPP=holder.itemView.getContext().getResources().getDimension(R.dimen.preview_height)*1.5f+pointerHeight;
               }

               float w = widthPerDPP;

               //最后一项
               if (i==count-1){
                   // The last thumbnail covers only the leftover time, minus pointerHeight. For example, 7000
                   // ms with i=2 leaves 1000 ms, which is a third of widthPerDPP.
                   w=(int)((media.getDuration()-DPP*i)*1.0f/DPP*w)-pointerHeight;
               }
               // A width of zero or less, as when the leftover time maps to fewer pixels than
               // pointerHeight, is raised to 1 px.
               w=w<=0?1:w;
               LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(w),-1);
               holder.vp_c.addView(iv,lp);
               holder.imageViews.add(iv);
           }
       }else if (count>0){
           // When the count is unchanged the views are kept and only the last one's width is
           // recomputed, because two clips with the same count can still differ in leftover time.
           ImageView last = holder.imageViews.get(count-1);
           float w=(int)((media.getDuration()-DPP*(count-1))*1.0f/DPP*widthPerDPP)-pointerHeight;
           w=w<=0?1:w;
           ViewGroup.LayoutParams lp = last.getLayoutParams();
           lp.width=(int)(w);
           last.setLayoutParams(lp);
       }
       if (holder.imageViews!=null){
           for (int i=0;i<holder.imageViews.size();i++){
               ImageView imageView = holder.imageViews.get(i);
               RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.icon_load_d).error(R.mipmap.icon_load_d);
               // The last argument is the view's width as a fraction of a full slice, so full
               // thumbnails pass about 1 and the trimmed last one passes less.
               Glide.with(holder.itemView.getContext()).load(new GlidePeriewIconModel(media,i,holder.imageViews.size(),(int)widthPerDPP,-1,imageView.getLayoutParams().width*1f/(int)widthPerDPP)).apply(requestOptions).into(imageView);
           }
       }
    }

    public float getWidthPerDPP(){
        // Instance access to the shared static scale.
        return widthPerDPP;
    }
//计算当前媒体长度占的像素距离
    public static float timeToDistance(long time){
        // Example: with widthPerDPP at 300, 1500 ms maps to 150 px, and distanceToTime(150) gives
        // back 1500 ms, truncated to a whole millisecond.
        return time*1.0f/DPP*widthPerDPP;
    }
//当前像素距离得到媒体时间长度
    public static  long distanceToTime(float distance){
        return (long) (distance/widthPerDPP*DPP);
    }
    @Override
    public int getItemCount() {
        return medias.size();
    }

    class VPAdapterHolder extends RecyclerView.ViewHolder{
        private LinearLayout vp_c;
        private List<ImageView> imageViews;
        VPAdapterHolder(View view){
            super(view);
            vp_c = (LinearLayout) view.findViewById(R.id.vp_c);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A stale position is skipped, so medias.get never goes out of range.
                    if (listener!=null&&position>=0&&position<medias.size()){
                        listener.onVPItem(medias.get(position),position);
                    }
                }
            });
        }
    }

    public VPAdapter setListener(VPItemListener listener) {
        this.listener = listener;
        return this;
    }

    public interface VPItemListener{
        void onVPItem(BaseMedia media,int p);
    }
}
