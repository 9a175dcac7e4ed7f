/*
 * A 30 ms tick on the main-thread handler drives the timeline: setDataSource opens media 0 and
 * starts, and each tick advances currentMs, from the MediaPlayer position for a prepared video and
 * from the clock otherwise, then calls nextMedia once the current media's end is passed. Every
 * seek clamps the position, maps it to an index and a local offset with mediaIndexAt and
 * mediaStartMs, and either switches media or seeks within the current one, then moves Musician to
 * the same ms. A video opens only after doGLThreadOp has made the Surface, so switchTo and
 * onSurfaceReady share that step. The renderer pulls textures and geometry through the interface
 * getters, which read the volatile GL fields.
 */
package com.bradalio.newvideo.creator.play;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.bradalio.newvideo.creator.gl2.IGLCubeBuffer;
import com.bradalio.newvideo.creator.gl2.IGLOutTexture;
import com.bradalio.newvideo.creator.gl2.IGLTextureBuffer;
import com.bradalio.newvideo.creator.gl2.IGLThreadOp;
import com.bradalio.newvideo.creator.lib.filter.gpu.OpenGlUtils;
import com.bradalio.newvideo.creator.view.MusicItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays an ordered list of VideoMedia and ImageMedia on one timeline, with music mixed in by
 * Musician. A video plays through a MediaPlayer into a SurfaceTexture on an OES texture; an image
 * is uploaded as a 2D texture and held for its duration. The textures are made on the GL thread
 * in doGLThreadOp; everything else runs on the main thread. Playback starts by itself once a data
 * source is set.
 */
public class Player implements IGLOutTexture, IGLThreadOp, IGLCubeBuffer, IGLTextureBuffer {

    public interface IPlayer {
        /**
         * draw is false when a render pass is asked for only so that doGLThreadOp runs, as
         * switchTo does before the Surface exists.
         */
        void playerRequestRender(boolean draw);

        void updateTime(long currentMs, long totalMs);

        void onCurMediaChange(BaseMedia media);
    }

    /**
     * Also sets how finely an image's end is detected and how often updateTime fires.
     */
    private static final int TICK_MS = 30;
    /**
     * decodeImage doubles the sample size until both sides are at most this.
     */
    private static final int MAX_IMAGE_SIZE = 2048;

    private final IPlayer listener;
    private IPlayState iPlayState;
    /**
     * Ticks, frame-available and surface-ready callbacks all run here, so the non-volatile
     * playback state is touched only on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Musician musician = new Musician();

    /**
     * A copy of the caller's list, kept in step through the notify methods.
     */
    private final List<BaseMedia> medias = new ArrayList<>();
    /**
     * -1 means no media is open; reload sets it back to -1 so its seek always goes through
     * switchTo.
     */
    private int curIndex = -1;
    /**
     * Timeline position in ms. While a prepared video plays it follows the MediaPlayer, otherwise
     * the clock.
     */
    private long currentMs = -1;
    /**
     * Reset on every start and seek, so a tick adds only the time since then.
     */
    private long lastTickAt;
    private boolean playing;
    /**
     * Volatile because doGLThreadOp checks it on the GL thread.
     */
    private volatile boolean released;

    private MediaPlayer videoPlayer;
    private boolean videoPrepared;
    /**
     * Source position (ms) to show once the video is prepared, or -1.
     */
    private long pendingVideoSeek = -1;
    /**
     * Consumed together with pendingVideoSeek in onPrepared.
     */
    private boolean pendingExactSeek;

    // GL side, created in doGLThreadOp
    private volatile int oesTextureId = -1;
    private volatile SurfaceTexture surfaceTexture;
    private volatile Surface surface;
    private volatile int imageTextureId = -1;
    /**
     * A media whose path equals this is not decoded again.
     */
    private volatile String imagePath;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public Player(IPlayer listener) {
        this.listener = listener;
    }

    public void setiPlayState(IPlayState iPlayState) {
        this.iPlayState = iPlayState;
    }

    public void setDataSource(List<BaseMedia> list) {
        if (released) {
            return;
        }
        medias.clear();
        if (list != null) {
            medias.addAll(list);
        }
        curIndex = -1;
        // -1 marks an empty timeline; start and seeks return early on an empty list anyway.
        currentMs = medias.isEmpty() ? -1 : 0;
        if (medias.isEmpty()) {
            return;
        }
        // Opens media 0 at offset 0 and then starts playback.
        switchTo(0, 0, false);
        start();
    }

    // ---- timeline

    public long getDuration() {
        return timelineDuration(medias);
    }

    public long getCurrentPosition() {
        return currentMs;
    }

    public BaseMedia getCurMedia() {
        if (curIndex >= 0 && curIndex < medias.size()) {
            return medias.get(curIndex);
        }
        return null;
    }

    public int getMediaPlayIdx(BaseMedia media) {
        return medias.indexOf(media);
    }

    /**
     * Total of the media durations in ms.
     */
    static long timelineDuration(List<BaseMedia> list) {
        long total = 0;
        for (BaseMedia m : list) {
            // Negative durations count as 0 so they cannot shrink the total.
            total += Math.max(0, m.getDuration());
        }
        return total;
    }

    /**
     * Timeline ms at which media #index starts.
     */
    public static long mediaStartMs(List<BaseMedia> list, int index) {
        long start = 0;
        // An index past the end sums the whole list; with durations 3000, 2000, 4000 and index 2
        // the result is 5000.
        for (int i = 0; i < index && i < list.size(); i++) {
            start += Math.max(0, list.get(i).getDuration());
        }
        return start;
    }

    /**
     * Index of the media playing at timeline ms: each media covers [start, start + duration).
     * Positions at or past the end map to the last media; an empty list gives -1.
     */
    public static int mediaIndexAt(List<BaseMedia> list, long ms) {
        if (list.isEmpty()) {
            return -1;
        }
        long start = 0;
        for (int i = 0; i < list.size(); i++) {
            long end = start + Math.max(0, list.get(i).getDuration());
            // Durations 3000, 2000 and ms 3000: the first end is 3000, which fails ms < end, so
            // index 1 is returned; a media of duration 0 is never chosen.
            if (ms < end) {
                return i;
            }
            start = end;
        }
        return list.size() - 1;
    }

    // ---- control

    public void start() {
        if (released || medias.isEmpty()) {
            return;
        }
        long total = getDuration();
        // Starting at the end replays from the beginning.
        if (currentMs < 0 || currentMs >= total) {
            seekInternal(0, false);
        }
        playing = true;
        // An unprepared video starts later in onPrepared, which checks playing.
        if (videoPlayer != null && videoPrepared) {
            applyVolume();
            videoPlayer.start();
        }
        musician.setCurrentMs(currentMs);
        musician.start();
        // Without this reset, the first tick would count the paused time.
        lastTickAt = SystemClock.uptimeMillis();
        // Removing before posting keeps a single tick chain when start is called twice.
        handler.removeCallbacks(tick);
        handler.post(tick);
        if (iPlayState != null) {
            iPlayState.playStart();
        }
    }

    public void pause() {
        // Stopped first so no tick runs after pause.
        handler.removeCallbacks(tick);
        boolean was = playing;
        playing = false;
        if (videoPlayer != null && videoPrepared) {
            try {
                videoPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        musician.pause();
        // Fires only on a real change, so repeated pauses report once.
        if (was && iPlayState != null) {
            iPlayState.playPause();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Fast seek while dragging: a video shows the nearest key frame.
     */
    public void seekTo(long ms) {
        seekInternal(ms, false);
    }

    /**
     * The final seek when a drag ends: a video shows the exact frame.
     */
    public void lastSeek(long ms) {
        seekInternal(ms, true);
    }

    public void seekToPosition(int mediaIndex) {
        if (mediaIndex >= 0 && mediaIndex < medias.size()) {
            seekInternal(mediaStartMs(medias, mediaIndex), true);
        }
    }

    private void seekInternal(long ms, boolean exact) {
        if (released || medias.isEmpty()) {
            return;
        }
        long total = getDuration();
        // Clamped to [0, total]; ms equal to total maps to the last media at an offset equal to
        // its duration.
        if (ms < 0) {
            ms = 0;
        }
        if (ms > total) {
            ms = total;
        }
        int idx = mediaIndexAt(medias, ms);
        // Durations 3000, 2000 and ms 4200 give idx 1 and local 1200.
        long local = ms - mediaStartMs(medias, idx);
        currentMs = ms;
        // Keeps the next tick from adding time from before the seek.
        lastTickAt = SystemClock.uptimeMillis();
        if (idx != curIndex) {
            switchTo(idx, local, exact);
        } else {
            seekMedia(local, exact);
        }
        musician.seekTo(ms);
    }

    public void release() {
        // pause stops the tick, the video and the music before released blocks further callbacks.
        pause();
        released = true;
        // Also drops posted surface-ready and frame-available runnables.
        handler.removeCallbacksAndMessages(null);
        releaseVideoPlayer();
        musician.release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            // The listener is cleared first so no frame posts a render after release.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    // ---- list changes (the caller has changed its own list already)

    public void notifyItemChange(BaseMedia media) {
        // The media argument is ignored; the whole current position is reopened.
        reload();
    }

    public void notifyItemInsertBehindIndex(BaseMedia media, int index) {
        // index must name an existing item; the media goes right after it, so index size-1
        // appends.
        if (media == null || index < 0 || index >= medias.size()) {
            return;
        }
        medias.add(index + 1, media);
        reload();
    }

    public void notifyItemDelete(BaseMedia media) {
        // Matches by equals; an unknown media changes nothing.
        if (medias.remove(media)) {
            reload();
        }
    }

    public void notifyItemMove(int from, int to) {
        if (from < 0 || to < 0 || from >= medias.size() || to >= medias.size()) {
            return;
        }
        // The editor swaps the two items, so the player does the same.
        Collections.swap(medias, from, to);
        reload();
    }

    /**
     * Re-opens the media at the current position, which may now be another media or have
     * another cut.
     */
    private void reload() {
        if (released || medias.isEmpty()) {
            return;
        }
        // The list may have shrunk, so the old position is clamped to the new duration; -1 becomes
        // 0.
        long ms = Math.max(0, Math.min(currentMs, getDuration()));
        boolean wasPlaying = playing;
        // Pausing first stops the old tick chain and players before the media is reopened.
        if (wasPlaying) {
            pause();
        }
        // Forces switchTo even when the index is unchanged, so a video is reopened with its
        // current cut.
        curIndex = -1;
        seekInternal(ms, true);
        if (wasPlaying) {
            start();
        }
    }

    // ---- music

    public void addMusic(MusicMedia media) {
        musician.addMedia(media);
    }

    public boolean removeMusicItem(MusicItem item) {
        // A null item returns false without touching Musician.
        return item != null && musician.removeMedia(item.musicMedia);
    }

    // ---- media switching

    private void switchTo(int index, long localMs, boolean exact) {
        // The old player is released first; its late callbacks then fail the p == videoPlayer
        // checks and are ignored.
        releaseVideoPlayer();
        curIndex = index;
        BaseMedia media = medias.get(index);
        if (listener != null) {
            listener.onCurMediaChange(media);
        }
        if (media instanceof VideoMedia) {
            // Source position is the cut start plus the local offset; a cut start of 1000 and an
            // offset of 500 give 1500.
            pendingVideoSeek = ((VideoMedia) media).getStart() + localMs;
            pendingExactSeek = exact;
            if (surface != null) {
                openVideo((VideoMedia) media);
            } else {
                // Lets doGLThreadOp make the SurfaceTexture; onSurfaceReady opens the video.
                requestRender(false);
            }
        } else {
            // An image is uploaded in doGLThreadOp on the GL thread, not here.
            requestRender(true);
        }
    }

    private void openVideo(final VideoMedia media) {
        final MediaPlayer mp = new MediaPlayer();
        // Set before preparing so each listener can tell this player from one that replaced it.
        videoPlayer = mp;
        videoPrepared = false;
        try {
            mp.setDataSource(media.getPath());
            mp.setSurface(surface);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    // A player replaced before it finished preparing is ignored.
                    if (p != videoPlayer) {
                        return;
                    }
                    videoPrepared = true;
                    applyVolume();
                    // The deferred seek is applied once and then cleared.
                    if (pendingVideoSeek >= 0) {
                        seekVideo(pendingVideoSeek, pendingExactSeek);
                        pendingVideoSeek = -1;
                    }
                    // Starts only if play was requested while preparing.
                    if (playing) {
                        p.start();
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    // Completion moves on only while playing; when paused, the position stays at
                    // the end of the video.
                    if (p == videoPlayer && playing) {
                        nextMedia();
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    // The timeline goes on by the clock without frames.
                    if (p == videoPlayer) {
                        releaseVideoPlayer();
                    }
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // onCompletion.
                    return true;
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            releaseVideoPlayer();
        }
    }

    private void releaseVideoPlayer() {
        if (videoPlayer != null) {
            try {
                videoPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        videoPlayer = null;
        videoPrepared = false;
    }

    private void seekMedia(long localMs, boolean exact) {
        BaseMedia media = getCurMedia();
        if (media instanceof VideoMedia) {
            long source = ((VideoMedia) media).getStart() + localMs;
            if (videoPlayer != null && videoPrepared) {
                seekVideo(source, exact);
            } else {
                pendingVideoSeek = source;
                pendingExactSeek = exact;
            }
        } else {
            requestRender(true);
        }
    }

    private void seekVideo(long sourceMs, boolean exact) {
        try {
            // SEEK_CLOSEST needs API 26; below that, even an exact seek uses the int overload.
            if (exact && Build.VERSION.SDK_INT >= 26) {
                videoPlayer.seekTo(sourceMs, MediaPlayer.SEEK_CLOSEST);
            } else {
                videoPlayer.seekTo((int) sourceMs);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void applyVolume() {
        BaseMedia media = getCurMedia();
        if (videoPlayer != null && media instanceof VideoMedia) {
            float v = ((VideoMedia) media).getVideoVolume();
            videoPlayer.setVolume(v, v);
        }
    }

    private void nextMedia() {
        if (curIndex + 1 < medias.size()) {
            // The next media begins at its own timeline start with local offset 0.
            currentMs = mediaStartMs(medias, curIndex + 1);
            switchTo(curIndex + 1, 0, false);
        } else {
            // End of the timeline: stop there; start() replays from 0.
            currentMs = getDuration();
            pause();
        }
        if (listener != null) {
            listener.updateTime(currentMs, getDuration());
        }
    }

    private void onTick() {
        if (!playing || released) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastTickAt;
        lastTickAt = now;
        BaseMedia media = getCurMedia();
        long mediaStart = mediaStartMs(medias, curIndex);
        long mediaEnd = mediaStart + (media == null ? 0 : Math.max(0, media.getDuration()));
        if (media instanceof VideoMedia && videoPlayer != null && videoPrepared) {
            // Re-applied every tick so volume changes on the current media take effect while
            // playing.
            applyVolume();
            try {
                long source = videoPlayer.getCurrentPosition();
                // Media start 3000, cut start 1000 and player position 1600 give timeline 3600.
                currentMs = mediaStart + source - ((VideoMedia) media).getStart();
            } catch (IllegalStateException e) {
                // Falls back to the clock if the player rejects the position query.
                currentMs += elapsed;
            }
        } else if (media instanceof VideoMedia && videoPlayer != null) {
            // Still preparing: the timeline waits for the video.
        } else {
            currentMs += elapsed;
            if (media instanceof ImageMedia) {
                // An image needs a redraw on each tick because no frame callback drives it.
                requestRender(true);
            }
        }
        // A player position before the cut start would put the timeline into the previous media,
        // so it is held at this media's start.
        if (currentMs < mediaStart) {
            currentMs = mediaStart;
        }
        // nextMedia sends its own updateTime, so each tick reports once.
        if (currentMs >= mediaEnd) {
            nextMedia();
        } else if (listener != null) {
            listener.updateTime(currentMs, getDuration());
        }
        musician.setCurrentMs(currentMs);
        // nextMedia may have paused at the end, so the tick reposts only while still playing.
        if (playing) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void requestRender(boolean draw) {
        if (listener != null) {
            listener.playerRequestRender(draw);
        }
    }

    /**
     * Called on the main thread once the SurfaceTexture exists.
     */
    private void onSurfaceReady() {
        if (released) {
            return;
        }
        BaseMedia media = getCurMedia();
        // Opens only when switchTo found no Surface and left videoPlayer unset.
        if (media instanceof VideoMedia && videoPlayer == null) {
            openVideo((VideoMedia) media);
        }
    }

    // ---- GL thread

    @Override
    public void doGLThreadOp() {
        if (released) {
            return;
        }
        // The OES texture, SurfaceTexture and Surface are created once, on the first GL op.
        if (oesTextureId == -1) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
            OpenGlUtils.setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            SurfaceTexture st = new SurfaceTexture(ids[0]);
            st.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture s) {
                    // Frame callbacks are moved to the main handler before a render is requested.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                requestRender(true);
                            }
                        }
                    });
                }
            });
            surfaceTexture = st;
            surface = new Surface(st);
            oesTextureId = ids[0];
            // The video opens on the main thread, where all the player state lives.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSurfaceReady();
                }
            });
        }
        BaseMedia media = getCurMediaSafe();
        // Uploads only when the current media is an image whose path differs from the one already
        // in the texture.
        if (media instanceof ImageMedia && media.getPath() != null && !media.getPath().equals(imagePath)) {
            Bitmap bitmap = decodeImage(media.getPath());
            // On a failed decode, imagePath stays unchanged, so getTextureId returns -1 for this
            // media.
            if (bitmap != null) {
                // One 2D texture is reused for every image.
                if (imageTextureId == -1) {
                    int[] ids = new int[1];
                    GLES20.glGenTextures(1, ids, 0);
                    imageTextureId = ids[0];
                }
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTextureId);
                OpenGlUtils.setTextureParameters(GLES20.GL_TEXTURE_2D);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                // GL keeps its own copy after texImage2D, so the bitmap can be recycled.
                bitmap.recycle();
                imagePath = media.getPath();
            }
        }
    }

    /**
     * The GL thread reads the list while the main thread may change it.
     */
    private BaseMedia getCurMediaSafe() {
        // The GL thread may read the list between a size check and the get on the main thread.
        try {
            return getCurMedia();
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public static Bitmap decodeImage(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the size, without pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        // A 5000x3000 image gives sample 4: 5000/2 is still over 2048, and 5000/4 = 1250 fits.
        while (o.outWidth / sample > MAX_IMAGE_SIZE || o.outHeight / sample > MAX_IMAGE_SIZE) {
            sample *= 2;
        }
        // New options clear inJustDecodeBounds so the second pass decodes pixels.
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }

    // ---- IGLOutTexture

    @Override
    public SurfaceTexture getPlayerTexture() {
        return surfaceTexture;
    }

    @Override
    public int getTextureId() {
        BaseMedia media = getCurMediaSafe();
        if (media instanceof VideoMedia) {
            // For a video this is -1 until doGLThreadOp has created the texture.
            return oesTextureId;
        }
        // The image texture counts only if it holds this media's path.
        if (media != null && media.getPath() != null && media.getPath().equals(imagePath)) {
            return imageTextureId;
        }
        return -1;
    }

    @Override
    public int playerTextureType() {
        // 0 marks the OES video texture; 1 marks a 2D image texture or no media.
        return getCurMediaSafe() instanceof VideoMedia ? 0 : 1;
    }

    @Override
    public boolean isTextureActive() {
        return !released && getTextureId() != -1;
    }

    // ---- geometry

    @Override
    public float[] getCurMediaCube(int w, int h) {
        BaseMedia media = getCurMediaSafe();
        return media == null ? null : fitCube(media.getShowRadio(), w, h);
    }

    @Override
    public float[] getCurMediaBgCube(int w, int h) {
        BaseMedia media = getCurMediaSafe();
        return media == null ? null : coverTexture(media.getShowRadio(), w, h);
    }

    @Override
    public float[] getCurBgCube(int w, int h) {
        // The background uses the same crop as the media background.
        return getCurMediaBgCube(w, h);
    }

    @Override
    public float[] getCurMediaTextureCoor() {
        BaseMedia media = getCurMediaSafe();
        // The video flag makes textureCoor flip y for SurfaceTexture frames.
        return media == null ? null : textureCoor(media.getArea(), media instanceof VideoMedia);
    }

    @Override
    public float[] getCropModeMediaTextureCoor() {
        BaseMedia media = getCurMediaSafe();
        return media == null ? null : textureCoor(media.getCropModeArea(), media instanceof VideoMedia);
    }

    /**
     * Clip-space quad (bottom-left, bottom-right, top-left, top-right) that fits a picture of
     * ratio w/h = mediaRatio inside a w x h output, centred, keeping its shape.
     */
    public static float[] fitCube(float mediaRatio, int w, int h) {
        float sx = 1f;
        float sy = 1f;
        // A non-positive ratio or size leaves the full-screen quad.
        if (mediaRatio > 0 && w > 0 && h > 0) {
            float outRatio = (float) w / h;
            if (mediaRatio > outRatio) {
                // Ratio 2 in a 1000x1000 output gives outRatio 1 and sy 0.5: full width, half
                // height; ratio 0.5 instead gives sx 0.5.
                sy = outRatio / mediaRatio;
            } else {
                sx = mediaRatio / outRatio;
            }
        }
        return new float[]{-sx, -sy, sx, -sy, -sx, sy, sx, sy};
    }

    /**
     * Texture coordinates (same corner order) that crop a picture of ratio mediaRatio so it
     * covers a w x h output, centred: the background behind the fitted picture.
     */
    public static float[] coverTexture(float mediaRatio, int w, int h) {
        float u0 = 0f, u1 = 1f, v0 = 0f, v1 = 1f;
        if (mediaRatio > 0 && w > 0 && h > 0) {
            float outRatio = (float) w / h;
            if (mediaRatio > outRatio) {
                // Ratio 2 in a square output gives r 0.5, so u spans 0.25 to 0.75: the middle half
                // of the picture.
                float r = outRatio / mediaRatio;
                u0 = (1 - r) / 2;
                u1 = u0 + r;
            } else {
                float r = mediaRatio / outRatio;
                v0 = (1 - r) / 2;
                v1 = v0 + r;
            }
        }
        return new float[]{u0, v0, u1, v0, u0, v1, u1, v1};
    }

    /**
     * The media's area is already in texture space for an uploaded bitmap. A SurfaceTexture
     * frame has its rows the other way up, so video flips y.
     */
    public static float[] textureCoor(float[] area, boolean video) {
        // The area must have four x,y pairs.
        if (area == null || area.length != 8) {
            return null;
        }
        // The clone keeps the flip from changing the media's own array.
        float[] coor = area.clone();
        if (video) {
            for (int i = 1; i < coor.length; i += 2) {
                // Odd indices are y values; 0.2 becomes 0.8.
                coor[i] = 1f - coor[i];
            }
        }
        return coor;
    }
}
