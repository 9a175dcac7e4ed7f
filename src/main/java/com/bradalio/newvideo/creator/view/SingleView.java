/*
 * Shows a horizontal list of the clips and a strip of edit functions for the clip at mediaIdx,
 * plus a volume seek bar when that clip is a VideoMedia. setMedias must run first: it copies the
 * clips, builds SingleAdapter, attaches drag support and then calls configSingleEdit. Tapping a
 * clip moves mediaIdx, rebuilds the controls and asks the listener to seek there, while drags go
 * through exchangeDataItemPosition. Function taps queue the panel's removal and then the matching
 * listener callback on the view's message queue, so the callback runs after the panel has left its
 * parent.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.SingleAdapter;
import com.bradalio.newvideo.creator.adapter.SingleFuncAdapter;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.VideoMedia;
import com.bradalio.newvideo.creator.utils.PointEventUtil;
import com.bradalio.newvideo.creator.utils.SingleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Editing panel for one clip in the sequence. It closes itself through dispose on start, on pause
 * and on most function taps, and reports every action through SingleViewListener.
 */
public class SingleView extends FrameLayout implements IPlayPause, SingleAdapter.SingleItemListener,SingleFuncAdapter.SingleFuncListener {
    /**
     * Clips appended by setMedias and handed to SingleAdapter; mediaIdx indexes into this list.
     */
    private List<BaseMedia> medias = new ArrayList<>();
    private SingleViewListener listener;
    /**
     * Index of the clip being edited. configSingleEdit does nothing while it is outside
     * 0..medias.size()-1, as it is before setMedias accepts a list.
     */
    private int mediaIdx;

    /**
     * Null until setMedias, so onSratDrag ignores drags before then.
     */
    private ItemTouchHelper singleItemTouchHelper;
    private SingleAdapter singleAdapter;
    public SingleView(@NonNull Context context,SingleEdit singleEdit) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // A clickable view consumes touches, so taps on empty parts of the panel do not reach the
        // views beneath it.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_single_m, this, true);
    }

    /**
     * Rebuilds the function strip and volume controls for medias[mediaIdx]. On an out-of-range
     * index it returns before touching any view, so the previous controls stay as they were.
     */
    private void configSingleEdit(){
        BaseMedia currentMedia = null;
        if (mediaIdx >= 0 && mediaIdx < medias.size()) {
            currentMedia = medias.get(mediaIdx);
        }
        if (currentMedia == null) {
            return;
        }
        // currentMedia is reassigned above and so is not effectively final; this copy is what the
        // anonymous seek-bar listener captures.
        final BaseMedia finalMedia = currentMedia;
        SingleFuncAdapter singleFuncAdapter=new SingleFuncAdapter(this);
        RecyclerView sop_r = findViewById(R.id.single_op_list);
        sop_r.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        sop_r.setAdapter(singleFuncAdapter);
        View se_v_p = findViewById(R.id.se_v_p);
        //视频
        if (currentMedia instanceof VideoMedia) {
            se_v_p.setVisibility(View.VISIBLE);
            SeekBar seekBar = findViewById(R.id.single_e_sb);
            // Volume is a fraction shown times 100, and the write-back divides by getMax, so with
            // a max of 100 a volume of 0.5 shows as 50 and returns as 50/100 = 0.5.
            seekBar.setProgress((int) (((VideoMedia) currentMedia).getVideoVolume()*100));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // Volume is written only when the drag ends, not on every progress change; the
                // clip's row is then rebound so its cell shows the new value.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    ((VideoMedia) finalMedia).setVideoVolume(((float) seekBar.getProgress())/seekBar.getMax());
                    if(singleAdapter!=null)
                        singleAdapter.notifyItemChanged(mediaIdx);
                }
            });
        }
        else{
            se_v_p.setVisibility(View.GONE);
        }

    }

    @Override
    public void mainFuncItem(SingleFuncAdapter.SINGLEFUNC funcTitleID) {
        // Every case except ROTATE posts dispose before the callback; posted tasks run in order,
        // so the panel is gone before the listener reacts. gPoint runs at once, ahead of both
        // posted tasks.
        switch (funcTitleID){
            case TRIM:
                post(this::dispose);
                post(() -> {
                    if(listener!=null)
                        listener.onTrim();
                });
                gPoint("trim");
                break;
            case MUSIC:
                post(this::dispose);
                post(() -> {
                    if(listener!=null)
                        listener.onMusic();
                });
                gPoint("music");
                break;
            case TEXT:
                post(this::dispose);
                post(() -> {
                    if(listener!=null)
                        listener.onText();
                });
                gPoint("text");
                break;
            case STICKER:
                post(this::dispose);
                post(() -> {
                    if(listener!=null)
                        listener.onSticker();
                });
                gPoint("sticker");
                break;
            case CROP:
                post(this::dispose);
                post(() -> {
                    if(listener!=null)
                        listener.onCrop();
                });
                gPoint("crop");
                break;
            case ROTATE:
                // No dispose is posted here, so the panel stays open after a rotation.
                post(() -> {
                    if(listener!=null)
                        listener.onRotate();
                });
                gPoint("ROTATE");
                break;
            case EFFECT:
                post(this::dispose);
                post(() -> {
                    if(listener!=null)
                        listener.onEffect();
                });
                gPoint("effect");
                break;
            case FILTER:
                post(this::dispose);
                post(() -> {
                    if(listener!=null)
                        listener.onFilter();
                });
                gPoint("filter");
                break;
        }
    }

    /**
     * Reports the tapped function under "MainFunc" and "SINGLE"; any exception is printed and
     * swallowed so a failed report does not stop the tap.
     */
    public void gPoint(String item){
        try {
            PointEventUtil.pointItemEvent(getContext(),"MainFunc","SINGLE", item);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * A null list or an out-of-range position is ignored with nothing set up. Each accepted call
     * appends to medias and builds a fresh adapter and touch helper.
     */
    public void setMedias(List<BaseMedia> medias,int position) {
        if(medias==null||position<0||position>=medias.size())
            return;
        mediaIdx=position;
        this.medias.addAll(medias);
        final RecyclerView rv = findViewById(R.id.single_m_list);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        singleAdapter = new SingleAdapter(this.medias).setSelectP(position).setListener(this);
        rv.setAdapter(singleAdapter);
        // The scroll is deferred to a later main-thread message, giving the list a chance to take
        // its adapter and lay out first.
        rv.post(new Runnable() {
            @Override
            public void run() {
                rv.scrollToPosition(position);
            }
        });
        singleItemTouchHelper=new ItemTouchHelper(new SingleItemTouchHelperCallback(this));
        singleItemTouchHelper.attachToRecyclerView(rv);
        // Runs last because it reads mediaIdx and medias, both set above.
        configSingleEdit();
    }

    @Override
    public void start() {
        dispose();
    }

    @Override
    public void pause() {
        dispose();
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    /**
     * Detaches only when the parent is a ViewGroup, but notifies singleGone on every call, even
     * when the panel is already detached.
     */
    public void dispose(){
       if(getParent() instanceof ViewGroup) {
           ((ViewGroup)getParent()).removeView(this);
       }
       if(listener!=null)
           listener.singleGone();
    }

    public void setListener(SingleViewListener listener) {
        this.listener = listener;
    }

    public interface SingleViewListener{
        void onTrim();
        void onMusic();
        void onText();
        void onSticker();
        void onCrop();
        void onRotate();
        void onEffect();
        void onFilter();
        void onSingleMove(int src,int target);
        void deleteMediaItem(BaseMedia baseMedia);
        void singleSeekToPosition(int position);
        void singleGone();
        void singleOldWithNewItem(BaseMedia newBaseMedia,BaseMedia oldBaseMedia);
    }

    @Override
    public void onSingleItem(int position) {
        this.mediaIdx =  position;
        configSingleEdit();
        if(listener!=null)
            listener.singleSeekToPosition(position);
    }

    @Override
    public void onSratDrag(SingleAdapter.SingleAdapterHolder singleAdapterHolder) {
        if(singleItemTouchHelper!=null&&singleAdapterHolder!=null)
        {
            singleItemTouchHelper.startDrag(singleAdapterHolder);
        }
    }

    /**
     * Swaps the rows in the adapter first, then reports src and desc so the owner can reorder its
     * own data to match.
     */
    public void exchangeDataItemPosition(int src,int desc) {
        if(singleAdapter!=null){
            singleAdapter.change(src,desc);
        }
        if(listener!=null)
            listener.onSingleMove(src,desc);
    }


}
