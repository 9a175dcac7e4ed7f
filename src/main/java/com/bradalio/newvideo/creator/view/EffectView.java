/*
 * Lets the user paint special-effect spans onto a scrolling video timeline and keeps those spans
 * in step with playback. A horizontal thumbnail strip (rvVP) turns user drags into player seeks
 * and shifts a ColorCoverView overlay by the same dx. The effect list calls fingerDown and
 * fingerUp, which start playback, grow a colored cover at the playhead every 100 ms and record
 * start and end play positions on the effect resource. Undo and redo change the cover caches of
 * both the overlay and the EffectShowManager. preScrollX is the shared strip offset: it is
 * restored after layout and handed back to the listener on dispose.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.EffectOpAdapter;
import com.bradalio.newvideo.creator.adapter.VPAdapter;
import com.bradalio.newvideo.creator.adapter.VPItemDecoration;
import com.bradalio.newvideo.creator.effect.ColorCoverContainer;
import com.bradalio.newvideo.creator.effect.EffectShowManager;
import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.Player;
import com.bradalio.newvideo.creator.utils.HeadTailItemDecoration;
import com.bradalio.newvideo.creator.utils.LogVideo;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

import java.util.List;

public class EffectView extends FrameLayout implements EffectOpAdapter.EffectListener {
    private RecyclerView rvVP;
    /**
     * Accumulated horizontal scroll of rvVP in pixels, updated by every onScrolled; converted to
     * play time as preScrollX / widthPerDPP * DPP.
     */
    private int preScrollX;
    /**
     * Stays -1 until the post in init has sized the overlay.
     */
    private int coverW = -1;
    private View undo;
    private View redo;
    private Player player;
    /**
     * Offset also given to VPItemDecoration, added to every timeToDistance result so cover x
     * positions match the strip's coordinates.
     */
    private int pd;
    /**
     * Cover being drawn while a finger is down; null at other times.
     */
    private ColorCoverView.Cover mCover;
    private ColorCoverView colorCoverView;
    private EffectViewListener listener;
    /**
     * Effect copy whose end position is still open; cleared by fingerUp or when playback
     * completes.
     */
    private MvSpecialEffectRes currentEffectRes;
    private ColorCoverContainer colorCoverContainer;
    private EffectShowManager effectShowManager;

    public EffectView(Context context, int _pd, List<BaseMedia> medias, Player p, int preScrollX,
                      ColorCoverContainer colorCoverContainer,
                      EffectShowManager effectShowManager) {
        super(context);
        this.preScrollX = preScrollX;
        this.player = p;
        this.pd = _pd;
        this.colorCoverContainer = colorCoverContainer;
        this.effectShowManager = effectShowManager;
        // init must run first: it finds colorCoverView, and setCoverContainer returns early while
        // that is null.
        init(context, _pd, medias, p);
        setCoverContainer();
    }


    /**
     * Binds undo and redo buttons that live in another view; a null view is ignored. The final
     * reundo call sets their starting visibility.
     */
    public void configUnRedoView(View view) {
        if (view == null) {
            return;
        }
        undo = view.findViewById(R.id.effect_undo);
        redo = view.findViewById(R.id.effect_redo);

        undo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorCoverView != null) {
                    colorCoverView.pushCoverCache();
                }

                if (effectShowManager != null) {
                    effectShowManager.pushCoverCache();
                }

                if (listener != null) {
                    listener.effectItem(null);
                }
                reundo();
            }
        });
        redo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorCoverView != null) {
                    colorCoverView.popCoverCache();
                }

                if (effectShowManager != null) {
                    effectShowManager.popCoverCache();
                }

                if (listener != null) {
                    listener.effectItem(null);
                }
                reundo();
            }
        });
        reundo();
    }

    /**
     * Shows each button only when the overlay reports that step is possible; GONE also removes it
     * from layout.
     */
    private void reundo() {
        if (colorCoverView == null) {
            return;
        }
        if (undo != null) {
            undo.setVisibility(colorCoverView.canUndo() ? VISIBLE : GONE);
        }

        if (redo != null) {
            redo.setVisibility(colorCoverView.canRedo() ? VISIBLE : GONE);
        }

    }


    private void setCoverContainer() {
        if (colorCoverView == null) {
            return;
        }
        // Clearing happens before the null check, so a null list from the container leaves the
        // overlay empty.
        colorCoverView.clear();
        List<ColorCoverView.Cover> covers = colorCoverContainer.getCovers();
        if (covers == null) {
            return;
        }
        for (ColorCoverView.Cover cover : covers) {
            colorCoverView.addCover(cover);
        }
    }

    private void init(Context context, int _pd, List<BaseMedia> mediaList, Player p) {
        LayoutInflater.from(context).inflate(R.layout.layout_filterview, this, true);
        colorCoverView = findViewById(R.id.effect_cover);
        rvVP = findViewById(R.id.feffect_preview);
        rvVP.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        rvVP.addItemDecoration(new VPItemDecoration(_pd, (int) getResources().getDimension(R.dimen.preview_pointer_height)));
        VPAdapter vpAdapter = new VPAdapter(mediaList);
        rvVP.setAdapter(vpAdapter);

        rvVP.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Counts every scroll, including programmatic scrollBy calls, so preScrollX always
                // matches the strip.
                preScrollX += dx;
                // Only user drags seek here; flings and scrollMethod calls move the strip without
                // seeking until the scroll goes idle.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    p.seekTo((long) (preScrollX / VPAdapter.widthPerDPP * VPAdapter.DPP));
                }
                colorCoverView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Moves the overlay by the same dx so covers stay aligned with the
                        // thumbnails.
                        colorCoverView.scrollBy(dx, 0);
                    }
                });
                LogVideo.logE("tag", "onScrolled dx:" + dx + "  dy:" + dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state pauses playback.
                if (p.isPlaying()) {
                    p.pause();
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A final lastSeek with the settled offset once scrolling stops.
                    p.lastSeek((long) (preScrollX / VPAdapter.widthPerDPP * VPAdapter.DPP));
                }
                LogVideo.logE("tag", "onScrollStateChangedL:" + newState);
            }
        });

        rvVP.post(() -> {
            // Overlay width is the pixel length of the whole duration plus half the screen width:
            // with 3000 px of timeline on a 1080 px screen, w = 3000 + 540 = 3540.
            int w = (int) (VPAdapter.timeToDistance(p.getDuration()) + (ScreenInfoUtil.screenWidth(getContext())) / 2f);
            ViewGroup.LayoutParams layoutParams = colorCoverView.getLayoutParams();
            layoutParams.width = w;
            colorCoverView.setLayoutParams(layoutParams);
            coverW = w;
            int x = preScrollX;
            // Zeroing before scrollBy lets onScrolled add the offset back and move the overlay
            // with it: a saved 400 becomes 0, then returns to 400 through onScrolled.
            preScrollX = 0;
            rvVP.scrollBy(x, 0);
        });

        RecyclerView rv = findViewById(R.id.effect_list_v);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        int padding = (int) ScreenInfoUtil.dp2px(getContext(), 12);
        // The same 12 dp value is passed for all three spacings.
        rv.addItemDecoration(new HeadTailItemDecoration(padding, padding, padding));
        EffectOpAdapter adapter = new EffectOpAdapter(getContext());
        adapter.setListener(this);
        rv.setAdapter(adapter);

    }

    /**
     * effectGone receives the final strip offset; effectItem receives the current effect copy, or
     * null after undo and redo.
     */
    public interface EffectViewListener {
        void effectGone(int preScrollX);

        void effectItem(MvSpecialEffectRes res);
    }

    public void dispose() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (colorCoverContainer != null) {
            // Saves the overlay covers back into the container before the listener is told the
            // view is gone.
            colorCoverContainer.addCovers(colorCoverView.getCovers(), true);
        }
        if (listener != null) {
            listener.effectGone(preScrollX);
        }

    }

    public void setListener(EffectViewListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls by the difference so the strip offset becomes scrollX: with preScrollX 200 and
     * scrollX 500 it scrolls 300, and onScrolled then brings preScrollX to 500.
     */
    public void scrollMethod(int scrollX) {
        if (rvVP != null) {
            rvVP.scrollBy((scrollX - preScrollX), 0);
        }
    }

    /**
     * Every 100 ms, extends the active cover to the playhead, but only while the playhead is not
     * before its start. It redraws the overlay and reposts itself until fingerUp or
     * setCurrentPlayMs removes it.
     */
    private Runnable coverRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCover != null) {
                float end = VPAdapter.timeToDistance(player.getCurrentPosition()) + pd;
                if (mCover.start <= end) {
                    mCover.end = end;
                }
            }
            colorCoverView.invalidate();
            postDelayed(coverRunnable, 100);

        }
    };

    @Override
    public void fingerDown(MvSpecialEffectRes res, int position) {
        // A null player or resource leaves everything unchanged.
        if (player == null) {
            return;
        }
        if (res == null) {
            return;
        }
        colorCoverView.getCovers().size();
        if (!player.isPlaying()) {
            player.start();
        }
        mCover = new ColorCoverView.Cover(getSpecialColor(position));
        // Cover x position comes from the current play position plus pd.
        mCover.start = VPAdapter.timeToDistance(player.getCurrentPosition()) + pd;
        if (colorCoverView != null) {
            ColorCoverView.Cover last = colorCoverView.getLastCover();
            if (last != null) {
                // Snap to the previous cover when the gap is within 100 ms
                if (VPAdapter.distanceToTime(mCover.start - last.end) <= 100 && VPAdapter.distanceToTime(mCover.start - last.end) > 0) {
                    // A gap that converts to 80 ms joins the new cover to the last one; 0 ms, an
                    // overlap, or 150 ms keeps the playhead start.
                    mCover.start = last.end;
                }
            }
            // Starts with zero length; coverRunnable grows it while the finger is held.
            mCover.end = mCover.start;
            colorCoverView.addCover(mCover);

            colorCoverView.invalidate();
        }

        // Starts the 100 ms growth loop.
        post(coverRunnable);

        currentEffectRes = res.copyRes();
        // Records the start in play milliseconds on the object returned by copyRes, not on res.
        currentEffectRes.setStartShowPosition(player.getCurrentPosition());

        if (listener != null) {
            listener.effectItem(currentEffectRes);
        }

        // Refreshes undo and redo because a cover was just added.
        reundo();
    }

    /**
     * A negative position gives the accent color; otherwise colors cycle through magic_color, so
     * with 5 colors position 7 uses index 2. The array must not be empty, because % 0 throws.
     */
    private int getSpecialColor(int position) {
        if (position < 0) {
            return getResources().getColor(R.color.colorAccent);
        }
        int[] ints = getResources().getIntArray(R.array.magic_color);
        int color = ints[position % (ints.length)];

        return color;
    }

    @Override
    public void fingerUp() {
        if (player != null) {
            player.pause();
        }

        if (colorCoverView != null && mCover != null) {
            // A tap too short to grow the cover is widened to 10 px so it stays visible.
            if (mCover.start == mCover.end) {
                mCover.end = mCover.start + 10;
                colorCoverView.invalidate();
            }
        }

        // Stops the growth loop before dropping the cover reference.
        removeCallbacks(coverRunnable);
        mCover = null;
        // currentEffectRes is already null if setCurrentPlayMs closed it at the end of playback.
        if (currentEffectRes != null) {
            currentEffectRes.setEndShowPosition(player.getCurrentPosition());
            currentEffectRes = null;
        }
    }

    /**
     * Latch so the end-of-playback close runs once; it resets as soon as the position moves back
     * below the threshold.
     */
    boolean updatedEndCover = false;

    // Closes the running effect once playback reaches the end
    public void setCurrentPlayMs(int startX, int currentPlayMs) {
        if (player == null) {
            return;
        }
        int duration = (int) player.getDuration();

        // Playback counts as complete within 200 ms of the end: with a duration of 10000 and a
        // position of 9850, 10050 ≥ 10000.
        boolean isComplete = (currentPlayMs + 200) >= duration;

        if (!isComplete) {
            updatedEndCover = false;
        }

        if (currentEffectRes != null) {
            if (isComplete && !updatedEndCover) {
                // Closes the open effect at the full duration, stops the growth loop and posts a
                // single stretch of the cover. mCover stays set, so a later fingerUp still
                // finishes it.
                currentEffectRes.setEndShowPosition(duration);
                currentEffectRes = null;
                removeCallbacks(coverRunnable);
                post(coverRunnable2);
                updatedEndCover = true;
            }
        }
    }

    /**
     * One-shot task: if the playhead is not before the cover start, it stretches the cover to the
     * pixel end of the whole duration.
     */
    private Runnable coverRunnable2 = new Runnable() {
        @Override
        public void run() {
            if (mCover != null) {
                float end = VPAdapter.timeToDistance(player.getCurrentPosition()) + pd;
                if (mCover.start <= end) {
                    mCover.end = VPAdapter.timeToDistance(player.getDuration()) + pd;
                }
            }
            if (colorCoverView != null) {
                colorCoverView.invalidate();
            }

            // Drops any copy of this task that is still pending.
            removeCallbacks(coverRunnable2);
        }
    };


}
