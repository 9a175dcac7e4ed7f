/*
 * Offers filter selection for a single media item, alongside a one-item timeline strip that scrubs
 * that item in its own Player. createPlayer builds the player only for video media and only after
 * a listener is set. It hands the player to the listener and feeds it an uncut copy of the media.
 * Player.IPlayer callbacks keep the strip on the playhead and rewind near the end, while user
 * drags on the strip seek the player. Choosing a filter writes its type onto the media and
 * forwards the choice to the listener.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.FilterAdapter;
import com.bradalio.newvideo.creator.adapter.VPAdapter;
import com.bradalio.newvideo.creator.adapter.VPItemDecoration;
import com.bradalio.newvideo.creator.element.FilterRes;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.ImageMedia;
import com.bradalio.newvideo.creator.play.Player;
import com.bradalio.newvideo.creator.play.VideoMedia;
import com.bradalio.newvideo.creator.utils.LogVideo;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterView extends FrameLayout implements Player.IPlayer, IPlayPause, FilterAdapter.FilterListener {

    private Player player;
    private FilterViewListener listener;
    private BaseMedia media;
    private RecyclerView filterPreview;
    /**
     * Strip offset accumulated from onScrolled, in pixels.
     */
    private int preScrollX;

    public FilterView(@NonNull Context context, BaseMedia baseMedia) {
        super(context);
        // media must be assigned before init, which builds both adapters from it; the attrs
        // constructors run init with media null.
        this.media = baseMedia;
        init(context);
    }
    public FilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_filter, this, true);
        RecyclerView rv = findViewById(R.id.filter_list);
        rv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        FilterAdapter adapter = new FilterAdapter(media);

        adapter.setListener(this);
        rv.setAdapter(adapter);
        // Posted so the selected filter is scrolled into view after the list is laid out.
        rv.post(()->rv.scrollToPosition(adapter.getSelectP()));


        filterPreview = findViewById(R.id.filter_preview);
        filterPreview.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Half the screen width is the decoration offset.
        int pd = ScreenInfoUtil.screenWidth(context)/2;
        filterPreview.addItemDecoration(new VPItemDecoration(pd, (int) getResources().getDimension(R.dimen.preview_pointer_height)));
        List<BaseMedia> mediaList = new ArrayList<>();
        mediaList.add(media);
        VPAdapter vpAdapter = new VPAdapter(mediaList);
        filterPreview.setAdapter(vpAdapter);

        filterPreview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                preScrollX += dx;
                // Seeks only on user drags, and only after createPlayer has made a player.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING && player != null) {
                    player.seekTo((long) (preScrollX / VPAdapter.widthPerDPP * VPAdapter.DPP));
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(player != null){
                    if(player.isPlaying()) {
                        player.pause();
                    }

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        player.lastSeek((long) (preScrollX / VPAdapter.widthPerDPP * VPAdapter.DPP));
                    }
                }

                LogVideo.logE("tag", "onScrollStateChangedL:" + newState);
            }
        });
    }

    /**
     * Does nothing until setListener has been called, or when media is not video. The player
     * reports back through this view's IPlayer methods.
     */
    public void createPlayer(){
        if (listener != null) {
            if(media instanceof VideoMedia) {
                player = new Player(this);
                listener.clipPlayer(player);
                List<BaseMedia> medias = new ArrayList<>();

                if(media instanceof VideoMedia){
                    VideoMedia baseMedia1 = (VideoMedia) media.copy();
                    // The copy is reset to start 0 and to its uncut duration, so the player covers
                    // the whole clip whatever the trim.
                    baseMedia1.setStart(0);
                    baseMedia1.setEnd(baseMedia1.getNoCutDuration());
                    medias.add(baseMedia1);
                }else if(media instanceof  ImageMedia){
                    medias.add((ImageMedia) media.copy());
                }
                player.setDataSource(medias);
            }
        }
    }

    public void dispose() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        // Pauses, then releases, and clears the field so the IPlayPause methods become no-ops.
        if (player != null) {
            player.pause();
            player.release();
        }
        player = null;

        if (listener != null) {
            listener.filterGone();
        }
    }

    public void setListener(FilterViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void updateTime(long currentPosition, final long duration) {
        // Within 200 ms of the end the player is paused and rewound to 0.
        if(200+currentPosition>=duration){
           if(player!=null){
               player.pause();
               player.seekTo(0);
           }
        }

        // Pixel offset for the playhead is currentPosition / 3000 × widthPerDPP, so 4500 ms gives
        // 1.5 × widthPerDPP.
        int pd = (int) (currentPosition/3000.0F*VPAdapter.widthPerDPP);
        if(filterPreview!=null){
            // Scrolls by the difference so the strip offset matches the playhead; onScrolled then
            // updates preScrollX.
            filterPreview.scrollBy(pd-preScrollX,0);
        }
    }

    @Override
    public void playerRequestRender(boolean show) {
        if (listener != null) {
            listener.clipRequestRender(show);
        }
    }

    @Override
    public void start() {
        // start and pause act only when the player exists and is in the other state.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    @Override
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void onFilterItem(FilterRes filterRes) {
        // A null filter is ignored; otherwise the media's filter type is set before the listener
        // is told.
        if (filterRes != null) {
            if(media!=null){
                media.setFilterType(filterRes.getFilterType());
            }
            if (listener != null) {
                listener.filterItem(filterRes);
            }
        }
    }

    @Override
    public void onCurMediaChange(BaseMedia media) {

    }

    /**
     * clipPlayer and clipRequestRender, used above, come from the parent
     * ClipView.ClipViewListener.
     */
    public interface FilterViewListener extends ClipView.ClipViewListener {

        void filterItem(FilterRes res);

        void filterGone();
    }
}
