/*
 * Recording overlay that records a voice track while the project plays and shows it growing on the
 * timeline. Scrolling a horizontal RecyclerView of previews drives playback: the scroll is summed
 * in preScrollX, turned into a position for the player's seeks, and the music layout is shifted by
 * the same amount. Tapping record starts the AudioRecorder and the player, adds an item at the
 * current position and extends it every 100 ms. Tapping again stops, then hands the media to the
 * player and the listener. dispose removes the overlay and reports the final scroll offset.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.VPAdapter;
import com.bradalio.newvideo.creator.adapter.VPItemDecoration;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.MusicMedia;
import com.bradalio.newvideo.creator.play.Player;
import com.bradalio.newvideo.creator.utils.AudioRecorder;
import com.bradalio.newvideo.creator.utils.LogVideo;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

import java.util.List;

public class RecordView extends FrameLayout {

    private MusicItem currentMusicItem;

    private AudioRecorder audioRecorder;
    private Player player;

    private Handler handler = new Handler();
    /**
     * Reposts itself every 100 ms on the handler until removeRunnable is called.
     */
    private Runnable update = new Runnable() {
        @Override
        public void run() {
            if (currentMusicItem != null && player != null) {
                // Stretches the item's end to the current playback position, which also moves its
                // media end via MusicItem.setEndMs.
                currentMusicItem.setEndMs(player.getCurrentPosition());
            }
            if (musicLayout != null)
                musicLayout.invalidate();
            handler.postDelayed(update, 100);
        }
    };

    public void setCurrentPlayMs(int now, int total) {

    }

    private void startRunnable() {
        handler.post(update);
    }

    private void removeRunnable() {
        handler.removeCallbacks(update);
    }

    private VideoMusic musicLayout;

    private RecyclerView rvVP;
    private String recordPath;


    public RecordView(Context context, int pd, List<BaseMedia> baseMedia, Player player, int initOffset) {
        super(context);
        // The initial offset is held here and applied by the scroll that init posts once the
        // RecyclerView is laid out.
        preScrollX = initOffset;
        this.pd = pd;
        init(context, pd, baseMedia, player);
    }

    /**
     * Left padding in pixels, used by the item decoration and as the x origin of new recording
     * items.
     */
    private int pd;

    private void init(Context context, int pd, List<BaseMedia> baseMedia, final Player player) {
        LayoutInflater.from(context).inflate(R.layout.layout_record, this, true);
        findViewById(R.id.record_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispose();
            }
        });
        findViewById(R.id.record_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recordClick();
            }
        });
        musicLayout = findViewById(R.id.record_video_music);
        this.player = player;
        rvVP = findViewById(R.id.record_preview);
        rvVP.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        rvVP.addItemDecoration(new VPItemDecoration(pd, (int) getResources().getDimension(R.dimen.preview_pointer_height)));
        rvVP.setAdapter(new VPAdapter(baseMedia));
        rvVP.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change pauses playback, and when the state returns to idle the
                // player gets lastSeek with the scrolled position.
                if (player.isPlaying()) {
                    player.pause();
                }
                if (newState == 0) {
                    player.lastSeek((long) (.0f + preScrollX / VPAdapter.widthPerDPP * VPAdapter.DPP));
                }
                LogVideo.logE("tag", "onScrollStateChangedL:" + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, final int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // preScrollX is the total horizontal scroll in pixels; seeking happens only while
                // the finger drags, not during a fling.
                preScrollX += dx;
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    player.seekTo((long) (.0f + preScrollX / VPAdapter.widthPerDPP * VPAdapter.DPP));
                }


                if (musicLayout != null) {
                    musicLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            // The music layout moves opposite to dx so its items stay lined up
                            // with the previews.
                            musicLayout.updateLocation(-dx);
                        }
                    });
                }
                LogVideo.logE("tag", "onScrolled dx:" + dx + "  dy:" + dy);
            }
        });

        rvVP.post(new Runnable() {
            @Override
            public void run() {
                if (musicLayout != null) {
                    ViewGroup.LayoutParams layoutParams = musicLayout.getLayoutParams();
                    float timeToDistance = VPAdapter.timeToDistance(player.getDuration());
                    // The music layout is as wide as the whole duration in pixels plus half a
                    // screen.
                    layoutParams.width = (int) (timeToDistance + ScreenInfoUtil.screenWidth(getContext()) / 2f);
                    musicLayout.setLayoutParams(layoutParams);
                }
                // preScrollX is zeroed before scrolling because onScrolled adds each dx back, so
                // it ends at the initial offset instead of twice it.
                int tmp = preScrollX;
                preScrollX = 0;
                rvVP.scrollBy(tmp, 0);
            }
        });

    }

    private int preScrollX;

    private void recordClick() {
        // The recorder is created on first use, and the same button toggles between start and stop
        // based on its state.
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder();
        }
        if (audioRecorder.isRecoding()) {
            audioRecorder.stopRecord();
            removeRunnable();
            if (player != null) {
                // The finished media is added and reported only when an item is in progress;
                // clearing it drops the item the update loop was stretching.
                if (currentMusicItem != null && currentMusicItem.musicMedia != null) {
                    player.addMusic(currentMusicItem.musicMedia);

                    if (listener != null) {
                        listener.onRecorded(currentMusicItem.musicMedia);
                    }

                    currentMusicItem = null;
                }
            }
        } else {
            // The current time in milliseconds names both the recording passed to the recorder and
            // the media.
            String name = System.currentTimeMillis() + "";
            recordPath = audioRecorder.startRecord(name, getContext());


            // An empty path means recording did not start, so nothing is played or shown.
            if (!TextUtils.isEmpty(recordPath)) {
                if (musicLayout != null) {
                    if (player != null) {
                        // The player starts before the item is built, so the total start is read
                        // from the playback position at record time.
                        player.start();
                        startRunnable();

                        final MusicMedia media = new MusicMedia();
                        media.setName(name);
                        media.setStart(0);
                        media.setPath(recordPath);
                        media.setTotalStart(player.getCurrentPosition());
                        long s = media.getTotalStart();
                        long e = media.getTotalStart() + media.getCutDuration();
                        // x is the start time mapped to pixels, offset by pd and shifted left by
                        // the current scroll.
                        float x = pd + (media.getTotalStart() / 3000.f * VPAdapter.widthPerDPP)
                                - preScrollX;
                        float y = media.draftNeed ? media.draftY : -1;
                        currentMusicItem = new AudioItem(media, s, e, x, y);
                        if (media.draftNeed) {
                            musicLayout.addItem(currentMusicItem);
                        } else {
                            // Without draft placement, the item goes through addItemWithCheck with
                            // its x and its span converted to a pixel width.
                            musicLayout.addItemWithCheck(currentMusicItem, currentMusicItem.getX()
                                    , VPAdapter.timeToDistance(currentMusicItem.getEndMs() - currentMusicItem.getStartMs()));
                        }
                    }
                }
            }
        }
    }

    public void dispose() {
        // The update loop stops first so nothing touches the item after removal; the listener then
        // gets preScrollX to restore the scroll.
        removeRunnable();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (audioRecorder != null) {
            audioRecorder.dispose();
        }
        if (listener != null) {
            listener.recordGone(preScrollX);
        }
    }


    /**
     * onRecorded gets the media of each finished recording; recordGone gets the scroll offset on dispose.
     */
    public interface RecordListener {
        void onRecorded(MusicMedia musicMedia);

        void recordGone(int position);
    }

    private RecordListener listener;


    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void scrollMethod(int position) {
        if (rvVP != null) {

            // position is an absolute scroll offset, so scrolling by the difference lands on it:
            // 300 now and 500 requested scrolls by 200, and onScrolled then updates preScrollX.
            rvVP.scrollBy(position - preScrollX, 0);


        }
    }
}
