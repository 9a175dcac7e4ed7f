/*
 * Shows a bottom panel in one of two modes, chosen by setShow. With no item, it lists the music
 * entries from MusicManager so the user can pick one or open local music. With an existing
 * MusicItem, it shows an editor for trimming and volume. The editor previews a full-length copy of
 * the track in its own Musician, and the clip handles are stored as fractions of the track's
 * length. Confirming writes the start, end and volume back to the item's MusicMedia. Most exits go
 * through dispose, which detaches the view, notifies the listener and releases the preview player.
 */
package com.bradalio.newvideo.creator.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.play.MusicMedia;
import com.bradalio.newvideo.creator.play.Musician;
import com.bradalio.newvideo.creator.view.IPlayPause;
import com.bradalio.newvideo.creator.view.MusicClipView;
import com.bradalio.newvideo.creator.view.MusicItem;
import com.bradalio.newvideo.creator.view.Utils;

public class MusicView extends FrameLayout implements IPlayPause, MusicOpAdapter.MusicOpListener, Musician.MusicianListener {

    /**
     * Container shown only when setShow receives null.
     */
    private View musicList;
    /**
     * Container shown only when setShow receives an item that has a MusicMedia.
     */
    private View musicAdjust;
    /**
     * Preview player; created in the edit mode of setShow and set to null by dispose.
     */
    private Musician musician;
    private MusicItem media;
    private MusicClipView clipView;
    /**
     * Clip handles as fractions 0..1 of the track length; for example, clipL 0.25 on an 8000 ms
     * track means a start at 2000 ms.
     */
    private float clipL = 0, clipR = 1;
    /**
     * Full length in ms of the preview copy; while it is still 0, updateCurMediaMs does nothing.
     */
    private long cDuration;
    /**
     * Volume 0..1 that is written back on confirm; setShow seeds it from the item.
     */
    private float audioVolume = 1;

    public MusicView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this to inflate the layout and wire the buttons.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_music, this, true);
        findViewById(R.id.music_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispose();
            }
        });

        findViewById(R.id.music_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispose();
            }
        });

        findViewById(R.id.music_e_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects clips shorter than 1000 ms; for example, cDuration 4000 with handles
                // 0.1..0.3 gives 800 ms, so a toast is shown and the panel stays open.
                if (cDuration * (clipR - clipL) < 1000) {
                    Toast.makeText(getContext(), "music duration is at lease 1s", Toast.LENGTH_SHORT).show();
                    return;
                }
                // dispose does not clear media, so the item is still available for the write-back
                // below.
                dispose();
                if (media != null && media.musicMedia != null && listener != null) {
                    media.musicMedia.setVolume(audioVolume);
                    // Fractions become ms against the item's own duration; for example, 0.25 of
                    // 8000 gives 2000.
                    media.musicMedia.setStart((long) (clipL * media.musicMedia.getDuration()));
                    media.musicMedia.setEnd((long) (clipR * media.musicMedia.getDuration()));
                    // Sets the timeline end to start plus the cut length, so the item's length
                    // matches the trimmed range.
                    media.setEndMs(media.getStartMs() + media.musicMedia.getCutDuration());
                    listener.updateMusicLayout();
                }
            }
        });

        findViewById(R.id.music_e_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispose();
            }
        });

        findViewById(R.id.music_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispose();
                if (listener != null) {
                    listener.musicLayoutDeleteItem(media);
                }
            }
        });


        musicList = findViewById(R.id.music_list_v);
        musicAdjust = findViewById(R.id.music_adjust_v);
    }

    /**
     * A null argument selects the list mode, and a non-null one selects the edit mode.
     */
    public void setShow(final MusicItem _media) {
        media = _media;
        if (_media == null) {
            if (musicList != null) {
                musicList.setVisibility(VISIBLE);
            }
            if (musicAdjust != null) {
                musicAdjust.setVisibility(GONE);
            }
            RecyclerView music_l = findViewById(R.id.music_l_r);
            music_l.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            // Builds a new adapter on each call, and this view handles its selection callbacks.
            final MusicOpAdapter adapter = new MusicOpAdapter(getContext(), MusicManager.getInstance().getMusicEntities());
            adapter.setListener(this);
            music_l.setAdapter(adapter);
        } else {
            // Without a MusicMedia the method returns before changing visibility; the media field
            // is already assigned at this point.
            if (media.musicMedia == null) {
                return;
            }
            if (musicAdjust != null) {
                musicAdjust.setVisibility(VISIBLE);
            }
            if (musicList != null) {
                musicList.setVisibility(GONE);
            }

            clipView = findViewById(R.id.m_clip_a);
            // Converts the stored ms bounds into handle fractions; for example, a start of 2000 on
            // an 8000 ms track gives 0.25.
            clipL = (float) _media.musicMedia.getStart() / (float) _media.musicMedia.getDuration();
            clipR = (float) _media.musicMedia.getEnd() / (float) _media.musicMedia.getDuration();
            clipView.setHandlePosition(clipL, clipR);

            final TextView clipTotal = findViewById(R.id.t_t_d);
            clipTotal.setText(Utils.getTimeString(_media.musicMedia.getCutDuration()));

            clipView.setClipListener(new MusicClipView.ClipListener() {
                @Override
                public void range(float start, float end) {
                    clipL = start;
                    clipR = end;
                    if (musician != null) {
                        // Seeks the preview to the new left handle, so playback resumes from the
                        // clip start.
                        musician.seekTo((long) (cDuration * clipL));
                    }

                    if (clipTotal != null) {
                        // The label shows the clip length from cDuration; for example, 0.25..0.75
                        // of 8000 ms shows 4000 ms.
                        clipTotal.setText(Utils.getTimeString((long) (cDuration * (clipR - clipL))));
                    }
                }
            });

            SeekBar volumeSeekBar = findViewById(R.id.m_volume_seekbar);
            final TextView seekVolume = findViewById(R.id.t_t_volume);
            // Converts volume 0..1 to a percent; for example, 0.5 gives 50.
            int VP = (int) (100 * _media.musicMedia.getVolume());
            volumeSeekBar.setProgress(VP);
            seekVolume.setText(VP + "%");
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (seekVolume != null) {
                        seekVolume.setText(progress + "%");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Volume is committed only when the touch ends, while dragging only updates
                    // the label; for example, progress 50 of max 100 gives 0.5.
                    float volume = (float) seekBar.getProgress() / (float) seekBar.getMax();
                    audioVolume = volume;
                    if (musician != null) {
                        musician.setCurrentMediaVolume(volume);
                    }
                    if (seekVolume != null) {
                        seekVolume.setText(seekBar.getProgress() + "%");
                    }
                }
            });

            // The preview plays a copy reset to the full track, so the handles can reach any
            // point; the item itself changes only on confirm.
            musician = new Musician();
            MusicMedia media = _media.musicMedia.copy();
            media.setStart(0);
            media.setTotalStart(0);
            media.setEnd(media.getDuration());
            cDuration = media.getDuration();
            // Seeding from the item keeps its volume if the user confirms without touching the
            // seek bar.
            audioVolume = media.getVolume();
            musician.addMedia(media);
            musician.setListener(this);
            musician.start();
        }
    }

    @Override
    public void updateCurMediaMs(long ms) {
        if (cDuration > 0 && clipView != null) {
            if (ms < cDuration * clipL || ms > cDuration * clipR) {
                musician.seekTo((long) (cDuration * clipL) + 10);
            } else {
                clipView.setPointPosition((float) (ms) / (float) (cDuration));
            }
        }
    }

    /**
     * Any play request from the host closes the panel.
     */
    @Override
    public void start() {
        dispose();
    }

    /**
     * Any pause request from the host closes the panel as well.
     */
    @Override
    public void pause() {
        dispose();
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    /**
     * Calling this twice notifies the listener twice, but the player is released only once because
     * musician is set to null.
     */
    public void dispose() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.musicViewGone();
        }
        if (musician != null) {
            musician.release();
        }
        musician = null;
    }

    private MusicViewListener listener;

    public MusicViewListener getListener() {
        return listener;
    }

    public void setListener(MusicViewListener listener) {
        this.listener = listener;
    }

    /**
     * Closes the panel before handing the chosen media to the listener for insertion.
     */
    @Override
    public void onMusicSelected(int position, MusicMedia media) {
        dispose();
        if (listener != null) {
            listener.onMusicInsert(media);
        }
    }

    @Override
    public void showMyMusic() {
        dispose();
        if (listener != null) {
            listener.onMusicLocal();
        }
    }

    /**
     * Callbacks to the host when the panel closes, when music is inserted or deleted, or when the
     * layout must be refreshed.
     */
    public interface MusicViewListener {
        void musicViewGone();

        void onMusicInsert(MusicMedia media);

        void onMusicLocal();

        void musicLayoutDeleteItem(MusicItem media);

        void updateMusicLayout();
    }


}
