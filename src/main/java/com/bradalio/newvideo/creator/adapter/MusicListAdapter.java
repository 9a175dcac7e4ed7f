/*
 * Lists audio tracks from a MediaStore cursor with their titles and mm:ss durations, and previews
 * a chosen track through one shared MediaPlayer. A tap on a new row starts async preparation of
 * that file, makes the row current (prePosition) and notifies the listener. Once prepared,
 * playback starts and loops on completion, and a Timer refreshes the current row's progress bar
 * every 100 ms on the main thread. A tap on the current row toggles between pause and resume. The
 * owner calls release to stop the timer and free the player, and can replace the cursor through
 * swapCursor or changeCursor.
 */
package com.bradalio.newvideo.creator.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;

import java.util.Timer;
import java.util.TimerTask;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicListAdapterViewHolder> {
    private Context mContext;
    private Cursor mCursor;
    /**
     * Position of the previewed row, -1 before any tap. It also decides which holder's bar the
     * timer updates.
     */
    private int prePosition = -1;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Created lazily on the first play and reused, through reset, for each new track.
     */
    MediaPlayer mediaPlayer;
    /**
     * At most one timer is kept here. It is replaced on each prepare and cancelled by a new play
     * or by release.
     */
    private Timer timer;
    /**
     * False between reset and onPrepared, so a resume tap cannot call start on a player that is
     * not yet prepared.
     */
    private boolean prepared;
    /**
     * TimerTask runs on a background thread, and posting through this handler keeps view and
     * player access on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Progress bar of the holder last bound at prePosition. Only this bar is updated by the timer.
     */
    ProgressBar curProgress;

    public MusicListAdapter(Context context, Cursor cursor) {
        this.mContext = context;
        this.mCursor = cursor;
    }


    class MusicListAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView info;
        View indicator;
        ProgressBar seekBar;
        View play;

        public MusicListAdapterViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            info = itemView.findViewById(R.id.tv_info);
            indicator = itemView.findViewById(R.id.a_item_s_i);
            play = itemView.findViewById(R.id.a_item_pan);
            seekBar = itemView.findViewById(R.id.a_audio_progress);
        }
    }


    private void play(String path) {
        try {
            // The previous track's timer is stopped before switching so that it stops writing
            // progress.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            prepared = false;
            // reset returns the reused player to the idle state, where setDataSource accepts the
            // new path.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
                prepared = true;
                // Rebinds the current row so that its play state and bar show now that isPlaying
                // is true.
                notifyItemChanged(prePosition);

                // Periodically update the progress bar of the playing item
                Timer t = new Timer();
                // Capturing t lets updates still queued from a cancelled timer see that they are
                // stale.
                timer = t;
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The update runs on the main thread, and only while this timer is current.
                        mainHandler.post(() -> {
                            if (timer == t && curProgress != null && mediaPlayer != null && mediaPlayer.getDuration() > 0) {
                                float p = mediaPlayer.getCurrentPosition();
                                // Percentage of the track played. For example, 45000 ms into a
                                // 180000 ms track gives 25.
                                curProgress.setProgress((int) (p / mediaPlayer.getDuration() * 100));
                            }
                        });
                    }
                }, 0, 100);
            });
            // Restarting on completion makes the preview loop.
            mediaPlayer.setOnCompletionListener(mp -> mp.start());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Failures, such as an unreadable path, are only logged. The caller still makes the
            // row current.
            e.printStackTrace();
        }
    }

    @Override
    public MusicListAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicListAdapterViewHolder(LayoutInflater.from(mContext).inflate((R.layout.adapter_local_music), parent, false));
    }

    @Override

    public void onBindViewHolder(MusicListAdapterViewHolder holder, int position) {
        if (mCursor == null) {
            return;
        }
        // The current row gets the selection mark plus play and bar states that follow the player.
        if (position == prePosition) {
            holder.indicator.setSelected(true);
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    holder.play.setSelected(true);
                    holder.seekBar.setVisibility(View.VISIBLE);
                } else {
                    holder.play.setSelected(false);
                    holder.seekBar.setVisibility(View.GONE);
                }
            }
            // Whichever holder last bound the current row becomes the timer's target bar.
            curProgress = holder.seekBar;
        } else {
            holder.indicator.setSelected(false);
            holder.play.setSelected(false);
            holder.seekBar.setVisibility(View.GONE);
        }
        // The shared cursor is moved before each read because it may be positioned anywhere.
        mCursor.moveToPosition(position);
        String title = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        holder.title.setText(title);
        long duration = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
        // Example: 185000 ms gives 185000/60000 = 3 minutes and 185 % 60 = 5 seconds, so "03:05".
        String info = String.format("%02d:%02d", duration / 60000, duration / 1000 % 60);
        holder.info.setText(info);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not bind time, so a moved row still resolves
            // correctly.
            int p = holder.getAdapterPosition();
            // Taps are ignored when no listener is set.
            if (onItemClickListener != null && p >= 0 && p < mCursor.getCount()) {
                if (p != prePosition) {
                    mCursor.moveToPosition(p);
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    play(path);
                    // The old and new rows are both rebound so that the selection mark moves.
                    int tp = prePosition;
                    prePosition = p;
                    notifyItemChanged(tp);
                    notifyItemChanged(prePosition);
                    // The parent is null and the id is 0; only the view and the position carry
                    // data.
                    onItemClickListener.onItemClick(null, holder.itemView, p, 0);
                } else {
                    // Same item tapped again: toggle play/pause
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        } else if (prepared) {
                            mediaPlayer.start();
                        }
                    }
                    notifyItemChanged(prePosition);
                }
            }
        });
    }

    public void release() {
        if (timer != null) {
            timer.cancel();
        }
        // Fields are nulled so that a later play creates a fresh player and timer.
        timer = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        prepared = false;
    }

    @Override
    public int getItemCount() {
        return mCursor != null ? mCursor.getCount() : 0;
    }

    public Cursor swapCursor(Cursor c) {
        // Returning null for the same cursor keeps changeCursor from closing the cursor still in
        // use.
        if (mCursor == c) {
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = c;
        notifyDataSetChanged();
        return oldCursor;
    }

    public void changeCursor(Cursor cursor) {
        Cursor oldCursor = swapCursor(cursor);
        if (oldCursor != null) {
            // The replaced cursor is closed here, whereas swapCursor leaves closing it to the
            // caller.
            oldCursor.close();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        onItemClickListener = itemClickListener;
    }

    public Cursor getCursor() {
        return mCursor;
    }
}
