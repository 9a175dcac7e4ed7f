/*
 * Binds music entries to rows and turns taps into download, selection or local-music actions.
 * Position 0 always opens the local picker through showMyMusic. A tap on any other item starts a
 * MusicStore download if its mp3 is missing, ignores the tap while that download runs, and
 * otherwise selects the item and reports it to the listener. Each holder owns a TaskCallback that
 * is rebound to the item's path on every bind, so progress reaches whichever row now shows that
 * path. currentSelectItem and currentHolder together track the highlighted row.
 */
package com.bradalio.newvideo.creator.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.play.MusicMedia;
import com.bradalio.newvideo.creator.utils.multi.TaskCallback;
import com.bradalio.newvideo.creator.view.CircularProgressView;

import java.util.List;

/**
 * 音乐选择适配器
 */
public class MusicOpAdapter extends RecyclerView.Adapter<MusicOpAdapter.MusicHolder> {

    public interface MusicOpListener {
        //显示本地音乐活动
        void showMyMusic();
        void onMusicSelected(int position, MusicMedia object);
    }

    private Context mContext;

    private List<MusicMedia> musicEntities;

    /**
     * Adapter position of the selected item, or -1 for none.
     */
    private int currentSelectItem = -1;

    /**
     * Holder last highlighted, kept so its text can be reset; it may since have been recycled for
     * another row.
     */
    private MusicHolder currentHolder = null;

    private MusicStore musicStore;

    public MusicOpAdapter(Context context, List<MusicMedia> entities) {
        mContext = context;
        musicEntities = entities;
        musicStore=new MusicStore(context);
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adpter_music_item, viewGroup, false);
        return new MusicHolder(view);
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int i) {
        MusicMedia mediaTheme =musicEntities.get(i);
        holder.nameView.setText(mediaTheme.getName());
        // Position 0 holds a resource id as text. If parsing it throws, the error is logged and
        // the image is left unset.
        if(i==0){
            try{
                Glide.with(mContext).load(Integer.valueOf(mediaTheme.getAlbum())).transform(new CircleCrop()).into(holder.albumView);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // Type 34 album names are read from assets; anything else is loaded as a URL.
            if(mediaTheme.getType()==34){//assets中的资源
                Glide.with(mContext).load( "file:///android_asset/" +mediaTheme.getAlbum()).into(holder.albumView);
            }else{//网络请求json串数据
                Glide.with(mContext).load(mediaTheme.getAlbum()).into(holder.albumView);
            }
        }
        // Rebinds this holder's callback to the item's path, so a download started earlier reports
        // to the row now showing it.
        musicStore.configCallback(holder.callback, mediaTheme.getPath());
        // Holders are reused, so the progress and text color are reset before the item's own state
        // is applied.
        holder.progressContainer.setVisibility(View.GONE);
        holder.nameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.app_txt_color_main));
        if(musicStore.isMusicDownloading(mediaTheme)){
            holder.progressContainer.setVisibility(View.VISIBLE);
        }
        // The highlighted row's holder is remembered so a later selection can reset its color.
        if (currentSelectItem == i) {
            holder.nameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.colorAccent));
            currentHolder = holder;
        }
    }

    @Override
    public int getItemCount() {
        if (musicEntities != null) {
            return musicEntities.size();
        }
        return 0;
    }


    class MusicHolder extends RecyclerView.ViewHolder {

        private ImageView albumView;
        private TextView nameView;
        //加载进度
        private View progressContainer;

        private CircularProgressView progressView;

        private TaskCallback callback=new TaskCallback() {
            @Override
            public void progress(int cur, int total) {
                if(progressContainer.getVisibility() == View.GONE){
                    progressContainer.setVisibility(View.VISIBLE);
                }
                // Shows the share done as a fraction, so 30 of 120 gives 0.25.
                progressView.setProgress((float) cur/total);
            }

            @Override
            public void down() {
                // Rebinding the row lets onBindViewHolder hide the progress unless the download
                // still runs.
                notifyItemChanged(getAdapterPosition());
            }

            @Override
            public void failed() {
                notifyItemChanged(getAdapterPosition());
            }

            @Override
            public void start() {
                if(progressContainer.getVisibility() == View.GONE){
                    progressContainer.setVisibility(View.VISIBLE);
                }
            }
        };

        public MusicHolder(View itemView) {
            super(itemView);
            albumView = (ImageView) itemView.findViewById(R.id.music_img);
            nameView = (TextView) itemView.findViewById(R.id.music_txt);
            progressContainer = itemView.findViewById(R.id.progressContainer);
            progressView = (CircularProgressView) itemView.findViewById(R.id.progress);
            albumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //根据列表中选择的元素显示对应的详情,这个地方需要通过getAdapterPosition()进行处理，不要通过position
                    int curPosition=getAdapterPosition();
                    MusicMedia object = musicEntities.get(curPosition);
                    if (object == null) {
                        return;
                    }
                    // The first entry opens local music and clears any online selection.
                    if (curPosition == 0) {//选择了我的音乐
                        cleanSelectState();
                        if (listener != null) {
                            listener.showMyMusic();
                        }
                    } else {
                        //如果当前正在下载当前的音乐
                        if(musicStore.isMusicDownloading(object)){
                            return;
                        }
                        //如果音乐没有下在当前音乐
                        if(!musicStore.isMusicExits(object)){
                            musicStore.save(object,callback,mContext);
                            return;
                        }
                        // Tapping the row that is already selected does nothing.
                        if (currentSelectItem != curPosition) {
                            if (currentHolder != null) {
                                // Uses the literal colors -1 and 0xff3290ff here, while
                                // onBindViewHolder applies resource colors on the next bind.
                                currentHolder.nameView.setTextColor(-1);
                            }
                            currentSelectItem = curPosition;
                            currentHolder = MusicHolder.this;
                            nameView.setTextColor(0xff3290ff);
                            if (listener != null) {
                                listener.onMusicSelected(curPosition, musicEntities.get(curPosition));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Changes only the remembered holder and the index; no rebind is requested.
     */
    public void cleanSelectState() {
        if (currentHolder != null) {
            currentHolder.nameView.setTextColor(-1);
        }
        currentSelectItem = -1;
    }

    /**
     * Only stores the index; the highlight appears on the row's next bind.
     */
    public void setCurrentSelectItem(int currentSelectItem){
        this.currentSelectItem = currentSelectItem;
    }

    private MusicOpListener listener;

    public void setListener(MusicOpListener listener1) {
        listener=listener1;
    }
}
