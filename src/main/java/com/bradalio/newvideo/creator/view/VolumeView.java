/*
 * Shows a panel that edits a video clip's volume with a SeekBar, keeping a value label centred
 * over the thumb. It can also preview the whole uncut clip in its own Player. The new volume is
 * written on release, both to the given media and to the preview player's current media. dispose
 * removes the panel, releases the player and tells the listener. Only VideoMedia gets the seek bar
 * wired.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.Player;
import com.bradalio.newvideo.creator.play.VideoMedia;

import java.util.ArrayList;
import java.util.List;

public class VolumeView extends FrameLayout implements Player.IPlayer, IPlayPause {
    /**
     * Adds a dismissal notice to the clip listener callbacks, which also receive the player and
     * render requests.
     */
    public interface VolumeListener extends ClipView.ClipViewListener {
        void volumeGone();
    }

    private BaseMedia media;

    /**
     * This is the only constructor that sets media; with the others media stays null, so init
     * wires only the confirm button.
     */
    public VolumeView(Context context, BaseMedia media) {
        super(context);
        this.media = media;
        init(context);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_volume, this, true);
        findViewById(R.id.volume_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispose();
            }
        });
        // Non-video media leaves the seek bar unwired.
        if (!(media instanceof VideoMedia)) {
            return;
        }
        TextView textView = findViewById(R.id.v_n_i);
        SeekBar seekBar = findViewById(R.id.volume_seekbar);
        // Volume 0..1 is shown as a percent; for example, 0.75 gives 75.
        seekBar.setProgress((int) (100f * ((VideoMedia) media).getVideoVolume()));
        // Posted so the widths are measured before positioning. The label x is left + paddingLeft
        // + track width * progress / 100 − half the label width. For example, with left 0, padding
        // 20, width 520 and progress 50: 20 + 240 − label/2.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                textView.setText("" + seekBar.getProgress());
                float ex = seekBar.getLeft() + seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd()) * (seekBar.getProgress() / 100f) - textView.getWidth() / 2f;
                textView.setX(ex);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textView.setText("" + progress);
                float ex = seekBar.getLeft() + seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd()) * (seekBar.getProgress() / 100f) - textView.getWidth() / 2f;
                textView.setX(ex);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Preview playback pauses while dragging.
                pause();
            }

            // Volume is applied only on release, as progress / max.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((VideoMedia) media).setVideoVolume((float) seekBar.getProgress() / seekBar.getMax());
                // Also updates the preview player's media so playback reflects the new volume.
                if (player.getCurMedia() instanceof VideoMedia) {
                    ((VideoMedia) player.getCurMedia()).setVideoVolume((float) seekBar.getProgress() / seekBar.getMax());
                }
            }
        });
    }

    private VolumeListener listener;

    private Player player;

    /**
     * Requires the listener to be set first. A copy of the media is reset to run from 0 to its
     * uncut duration, so the preview covers the whole clip. The player is handed to the listener.
     */
    public void createPlayer() {
        if (listener == null) return;
        if (media instanceof VideoMedia) {
            player = new Player(this);
            listener.clipPlayer(player);
            List<BaseMedia> medias = new ArrayList<>();
            VideoMedia videoMedia = (VideoMedia) media.copy();
            videoMedia.setStart(0L);
            videoMedia.setEnd(videoMedia.getNoCutDuration());
            medias.add(videoMedia);
            player.setDataSource(medias);
        }
    }

    /**
     * Detaches from the parent, stops and releases the player, drops it, then notifies the
     * listener.
     */
    public void dispose() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (player != null) {
            player.pause();
            player.release();
        }
        player = null;
        if (listener != null) listener.volumeGone();
    }

    public void setListener(VolumeListener listener) {
        this.listener = listener;
    }

    @Override
    public void playerRequestRender(boolean seek) {
        if (listener != null) listener.clipRequestRender(seek);
    }

    @Override
    public void updateTime(long curTM, long sumTM) {

    }

    @Override
    public void onCurMediaChange(BaseMedia media) {

    }

    @Override
    public void start() {
        // Both start and pause check the current state first, so repeated calls do nothing.
        if (player != null && !player.isPlaying()) player.start();
    }

    @Override
    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }
}
