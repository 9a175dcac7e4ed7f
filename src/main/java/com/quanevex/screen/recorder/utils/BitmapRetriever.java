package com.quanevex.screen.recorder.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;

/**
 * Grabs video frames at a fixed rate between two times (in seconds), scaled to a given size.
 * Runs off the main thread.
 */
public class BitmapRetriever {

    private int fps = 10;
    private long beginSec;
    private long endSec;
    private int width;
    private int height;

    public void setFps(int fps) {
        if (fps > 0) {
            this.fps = fps;
        }
    }

    public void setDuration(long beginSec, long endSec) {
        this.beginSec = beginSec;
        this.endSec = endSec;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Frame times in microseconds: beginSec, then every 1/fps second, before endSec.
     */
    static List<Long> frameTimesUs(long beginSec, long endSec, int fps) {
        List<Long> times = new ArrayList<>();
        long begin = beginSec * 1000000L;
        long end = endSec * 1000000L;
        for (int i = 0; ; i++) {
            long t = begin + i * 1000000L / fps;
            if (t >= end) {
                break;
            }
            times.add(t);
        }
        return times;
    }

    /**
     * Returns an empty list when the range holds no frame or the file can't be read.
     */
    public List<Bitmap> generateBitmaps(String videoPath) {
        List<Bitmap> bitmaps = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            for (long us : frameTimesUs(beginSec, endSec, fps)) {
                Bitmap frame = retriever.getFrameAtTime(us, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame == null) {
                    continue;
                }
                if (width > 0 && height > 0 && (frame.getWidth() != width || frame.getHeight() != height)) {
                    Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                    if (scaled != frame) {
                        frame.recycle();
                    }
                    frame = scaled;
                }
                bitmaps.add(frame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmaps;
    }
}
