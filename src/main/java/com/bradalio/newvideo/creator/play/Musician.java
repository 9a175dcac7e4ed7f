/*
 * Plays several audio clips in step with one shared timeline position, giving each MusicMedia its
 * own Android MediaPlayer held in playerMap. Callers add clips with addMedia, move the timeline
 * with setCurrentMs or seekTo, and call start. start posts musicRunnable on the Handler, and that
 * loop re-runs every 40 ms. On each run it starts every prepared player whose window [totalStart,
 * totalStart + cutDuration) covers currentMs, re-seeking it if it has drifted, and pauses every
 * player outside its window. pause, stop and release cancel the loop, and release also frees every
 * player and empties playerMap and preparedPlayers.
 */
package com.bradalio.newvideo.creator.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bradalio.newvideo.creator.utils.LogVideo;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class Musician implements IMediaPlayer {

    /**
     * One player per clip; a clip that is already a key is not given a second player by addMedia.
     */
    private Map<MusicMedia, MediaPlayer> playerMap = new HashMap<>();

    // Players whose async prepare has completed
    private Set<MediaPlayer> preparedPlayers = new HashSet<>();

    /**
     * Timeline position in ms; the loop only reads it, so the caller must keep advancing it with
     * setCurrentMs or seekTo while playing.
     */
    private long currentMs = 0;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this object.
     */
    private Handler handler = new Handler();

    /**
     * Optional; when null, the loop skips position updates.
     */
    private MusicianListener listener;

    // Polls every 40 ms: starts media whose time window covers currentMs, pauses the rest
    private Runnable musicRunnable = new Runnable() {
        @Override
        public void run() {
            Set<MusicMedia> musicMedias = playerMap.keySet();
            for (MusicMedia media : musicMedias) {
                MediaPlayer player = playerMap.get(media);
                StringBuilder sb = new StringBuilder();
                sb.append(media.getPath()).append(": currentMs ").append(currentMs);
                // Half-open window: with totalStart 5000 and cutDuration 3000 the clip is active
                // for currentMs 5000 through 7999.
                if (media.getTotalStart() <= currentMs &&
                        (media.getTotalStart() + media.getCutDuration()) > currentMs) {
                    // Unprepared players are skipped here and picked up on a later tick once
                    // onPrepared has added them.
                    if (player != null && preparedPlayers.contains(player) && !player.isPlaying()) {
                        sb.append("in and play");
                        // Maps the player's clip-local position back onto the timeline; with
                        // totalStart 5000, start 1000 and position 2960, that gives 6960, which
                        // differs from currentMs 7000, so the player is re-seeked.
                        if (media.getTotalStart() + (player.getCurrentPosition() - media.getStart()) != currentMs) {
                            // Timeline-to-clip conversion: 7000 - 5000 + 1000 = 3000 ms into the
                            // source file.
                            long seekPosition = currentMs - media.getTotalStart() + media.getStart();
                            if (seekPosition < 0) {
                                seekPosition = media.getStart();
                            }
                            player.seekTo((int) seekPosition);
                            sb.append(" Seek to::").append(seekPosition);
                        }
                        // The clip's own volume is reapplied on every restart, so a value set by
                        // setCurrentMediaVolume lasts only until the next pause and start.
                        player.setVolume(media.getVolume(), media.getVolume());
                        player.start();
                    }
                    // Runs on every tick for each in-window player, and reports the player's
                    // position in the source file, not the timeline ms.
                    if (player!=null&& listener != null) {
                        listener.updateCurMediaMs(player.getCurrentPosition());
                    }

                } else {
                    if (player != null && player.isPlaying()) {
                        sb.append("out and pause  currentMs");
                        player.pause();
                    }
                }
                LogVideo.logE("Musician", sb.toString());

            }
            // The runnable re-posts itself, so the loop continues until pause, stop or release
            // removes it.
            handler.postDelayed(musicRunnable, 40);


        }
    };

    /**
     * Creates and asynchronously prepares a player for a new clip; null and already-present clips
     * are ignored.
     */
    public void addMedia(MusicMedia media) {
        if (media == null) {
            return;
        }

        if (!playerMap.keySet().contains(media)) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(media.getPath());
                // Marks readiness for the playback loop and for start, which both check
                // preparedPlayers before calling MediaPlayer.start.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        preparedPlayers.add(mp);
                    }
                });
                player.prepareAsync();
                // When a clip plays to the end of its file, this rewinds the player to the clip's
                // trimmed start so a later start resumes from there.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        player.seekTo((int) media.getStart());
                        LogVideo.logE("Musician onPrepared", media.getPath());
                    }
                });
                // The player is stored before preparation finishes; until then it only receives
                // seeks, volume changes and pauses.
                playerMap.put(media, player);
                return;
            } catch (Exception e) {
                // On any setup failure the player is freed and never stored, so the clip stays
                // absent and a later addMedia call can try again.
                player.release();
                LogVideo.logE("Musician addMedia", "failed: " + media.getPath());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the clip had a player, which is then dropped from both collections
     * and released.
     */
    public boolean removeMedia(MusicMedia media) {
        if (media == null) {
            return false;
        }
        try {
            MediaPlayer remove = playerMap.remove(media);
            if (remove != null) {
                preparedPlayers.remove(remove);
                remove.release();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Rewinds every player to its clip's trimmed start without touching currentMs.
     */
    public void allToCutStart() {
        try {
            Set<MusicMedia> musicMedias = playerMap.keySet();
            for (MusicMedia media : musicMedias) {
                MediaPlayer player = playerMap.get(media);
                if (player != null) {
                    player.seekTo((int) media.getStart());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only stores the position; players catch up on the next loop tick through the drift check, or
     * immediately through seekTo.
     */
    public void setCurrentMs(long currentMs) {

        this.currentMs = currentMs;
    }

    public long getCurrentMs() {
        return currentMs;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {

    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {

    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {

    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {

    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {

    }

    @Override
    public String getDataSource() {
        return null;
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {

    }

    @Override
    public void prepareAsync() throws IllegalStateException {

    }

    /**
     * Starts the polling loop and immediately starts in-window prepared players, so playback does
     * not wait for the first tick.
     */
    @Override
    public void start() throws IllegalStateException {
        handler.post(musicRunnable);
        try {
            Set<MusicMedia> keySet = playerMap.keySet();
            for (MusicMedia musicMedia : keySet) {
                // These players are started at their current position with no seek; any
                // misalignment is corrected by the loop's drift check.
                if ((musicMedia.getTotalStart() <= currentMs)
                        && (musicMedia.getTotalStart() + musicMedia.getCutDuration()) > currentMs) {
                    MediaPlayer mediaPlayer = playerMap.get(musicMedia);
                    if (mediaPlayer != null && preparedPlayers.contains(mediaPlayer)) {
                        mediaPlayer.setVolume(musicMedia.getVolume(), musicMedia.getVolume());
                        mediaPlayer.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Only clips whose window covers currentMs are changed.
     */
    public void setCurrentMediaVolume(float volume) {
        Set<MusicMedia> keySet = playerMap.keySet();
        for (MusicMedia musicMedia : keySet) {
            if ((musicMedia.getTotalStart() <= currentMs)
                    && (musicMedia.getTotalStart() + musicMedia.getCutDuration()) > currentMs) {
                MediaPlayer mediaPlayer = playerMap.get(musicMedia);
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(volume, volume);
                }
            }
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        // Cancels the loop first so that no tick can restart a player after it is stopped.
        handler.removeCallbacks(musicRunnable);
        try {
            Collection<MediaPlayer> values = playerMap.values();
            for (MediaPlayer player : values) {
                if (player != null && player.isPlaying()) {
                    player.stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        // Removing the callback first keeps the loop from resuming players right after this pause.
        handler.removeCallbacks(musicRunnable);
        try {
            Collection<MediaPlayer> values = playerMap.values();
            for (MediaPlayer player : values) {
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any player is playing, and false for an empty map.
     */
    @Override
    public boolean isPlaying() {
        boolean playing = false;
        try {
            Collection<MediaPlayer> values = playerMap.values();
            for (MediaPlayer mediaPlayer : values) {
                playing = mediaPlayer.isPlaying();
                if (playing) break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playing;
    }


    @Override
    public void seekTo(long time) throws IllegalStateException {
        // Updates the timeline and seeks only the in-window players; the others are aligned by the
        // loop's drift check once their window is reached.
        currentMs = time;
        try {
            Set<MusicMedia> musicMedias = playerMap.keySet();
            for (MusicMedia media : musicMedias) {
                if (media.getTotalStart() <= currentMs &&
                        (media.getTotalStart() + media.getCutDuration()) > currentMs) {
                    MediaPlayer player = playerMap.get(media);
                    if (player != null) {
                        // Same conversion as the loop: the target is the offset into the window
                        // plus the clip's trimmed start.
                        long seekPosition = currentMs - media.getTotalStart() + media.getStart();
                        if (seekPosition < 0) {
                            seekPosition = media.getStart();
                        }
                        player.seekTo((int) seekPosition);
                        LogVideo.logE("Musician  seekTo", media.getPath() + "  " + seekPosition);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }


    @Override
    public void release() {
        // Stops the loop before freeing the players so that no tick touches a released
        // MediaPlayer.
        handler.removeCallbacks(musicRunnable);
        try {
            Collection<MediaPlayer> values = playerMap.values();
            for (MediaPlayer player : values) {
                player.release();
            }
            playerMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing here also runs when a release call throws, so stale players never stay in
            // the map.
            if (playerMap != null) {
                playerMap.clear();
            }
            // Prepared players are all released now, so the set is emptied to stay in step with
            // the map.
            preparedPlayers.clear();

        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void setLooping(boolean looping) {

    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {

    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {

    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {

    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {

    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {

    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {

    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {

    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {

    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {

    }

    @Override
    public int getVideoSarNum() {
        return 0;
    }

    @Override
    public int getVideoSarDen() {
        return 0;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {

    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public void setAudioStreamType(int streamtype) {

    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {

    }

    @Override
    public void setWakeMode(Context context, int mode) {

    }

    @Override
    public void setLogEnabled(boolean enable) {

    }

    @Override
    public void setSurface(Surface surface) {

    }

    public void setListener(MusicianListener listener) {
        this.listener = listener;
    }

    /**
     * Receives, on every tick, the source-file position of each in-window player.
     */
    public interface MusicianListener {
        void updateCurMediaMs(long ms);
    }
}
