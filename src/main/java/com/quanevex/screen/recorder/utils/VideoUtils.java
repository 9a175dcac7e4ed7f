package com.quanevex.screen.recorder.utils;

import android.media.MediaMetadataRetriever;

import com.blankj.utilcode.util.ConvertUtils;
import com.quanevex.screen.recorder.recorder.config.MediaRecorderConfig;
import com.quanevex.screen.recorder.recorder.config.MediaRecorderConfigManager;

import java.util.Locale;

/**
 * Sizes, durations and storage figures shown in the lists, the settings and the home screen.
 */
public class VideoUtils {

    public static String renderFileSize(long bytes) {
        return ConvertUtils.byte2FitMemorySize(bytes, 2);
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String generateTime(long ms) {
        long totalSeconds = ms / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Duration in ms, 0 when the file cannot be read.
     */
    public static long getLocalVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * "width x height" as stored in the file, "" when it cannot be read.
     */
    public static String getLocalVideoWAH(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width == null || height == null) {
                return "";
            }
            return width + " x " + height;
        } catch (Exception e) {
            return "";
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    /**
     * Free and total space where recordings are saved, e.g. "12.50GB / 64.00GB".
     */
    public static String generateStorageSize() {
        MediaRecorderConfig config = MediaRecorderConfigManager.getInstance().createConfig();
        return ConvertUtils.byte2FitMemorySize(config.getFreeSpaceInBytes(), 2)
                + " / " + ConvertUtils.byte2FitMemorySize(config.getTotalSpaceInBytes(), 2);
    }

    /**
     * Free bytes where recordings are saved.
     */
    public static long generateStorageSizeLong() {
        return MediaRecorderConfigManager.getInstance().createConfig().getFreeSpaceInBytes();
    }

    /**
     * How long the free space lasts at the current video (and audio) bitrate, as "h:mm:ss".
     */
    public static Object generateRecordLength() {
        MediaRecorderConfig config = MediaRecorderConfigManager.getInstance().createConfig();
        long bitsPerSecond = config.getVideoBitrate();
        if (config.isAudioEnable()) {
            bitsPerSecond += config.getAudioBitRate();
        }
        if (bitsPerSecond <= 0) {
            return generateTime(0);
        }
        long seconds = config.getFreeSpaceInBytes() * 8 / bitsPerSecond;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
