package com.video.editor.effect.cut;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

/**
 * Reads a media file's metadata and frames with FFmpeg's key names ("duration", "video_width",
 * "video_height", "rotate", "date"), handing on to the platform's MediaMetadataRetriever.
 */
public class FFmpegMediaMetadataRetriever {

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) throws IllegalArgumentException {
        retriever.setDataSource(path);
    }

    /**
     * Returns the value for an FFmpeg key, or null when the key is unknown or the file lacks it.
     */
    public String extractMetadata(String key) {
        int platformKey = toPlatformKey(key);
        if (platformKey < 0) {
            return null;
        }
        return retriever.extractMetadata(platformKey);
    }

    /**
     * A frame near timeUs (the closest sync frame), scaled to width x height.
     */
    public Bitmap getScaledFrameAtTime(long timeUs, int width, int height) {
        return getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
    }

    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return retriever.getScaledFrameAtTime(timeUs, option, width, height);
        }
        Bitmap frame = retriever.getFrameAtTime(timeUs, option);
        if (frame == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
        if (scaled != frame) {
            frame.recycle();
        }
        return scaled;
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int toPlatformKey(String key) {
        switch (key) {
            case "duration":
                return MediaMetadataRetriever.METADATA_KEY_DURATION;
            case "video_width":
                return MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
            case "video_height":
                return MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
            case "rotate":
                return MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
            case "date":
                return MediaMetadataRetriever.METADATA_KEY_DATE;
            default:
                return -1;
        }
    }
}
