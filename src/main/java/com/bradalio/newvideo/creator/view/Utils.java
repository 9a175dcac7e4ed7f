/*
 * Reads video metadata with FFmpegMediaMetadataRetriever and uses it to fill in rotation, pixel
 * size, duration and date on media models. When FFmpeg reports no size, it falls back to Android's
 * MediaMetadataRetriever. Each public init method opens one retriever, reads keys in a fixed
 * order, writes the results into the passed object and releases the retriever in a finally block.
 * Parsing goes through parseInt and parseLong, which turn missing or malformed metadata into
 * caller-supplied defaults instead of exceptions. Most failures therefore end as a printed stack
 * trace rather than a thrown error.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.video.editor.effect.cut.FFmpegMediaMetadataRetriever;
import com.bradalio.newvideo.creator.picker.utils.MediaItemRes;
import com.bradalio.newvideo.creator.play.VideoMedia;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Formats milliseconds as minutes:seconds.tenths with no zero padding; for 125340 ms the parts
     * are 125340/60000=2, 5340/1000=5 and 340/100=3, giving "2:5.3".
     */
    public static String getTimeString(long time) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(time / 60000)
                .append(":")
                .append(time % 60000 / 1000)
                .append(".")
                .append(time % 1000 / 100);

        return stringBuilder.toString();
    }

    /**
     * Sets the orientation, and any missing width and height, on each item of the list in place,
     * using one retriever for all items. Items whose path the retriever rejects with
     * IllegalArgumentException are removed from the caller's list. Any other exception is caught
     * outside the loop, so it ends processing for the remaining items.
     */
    public static void initRotation(Context context, List<MediaItemRes> list) {
        FFmpegMediaMetadataRetriever mediaMmr = new FFmpegMediaMetadataRetriever();
        try {
            if (list != null) {
                try {
                    // Iterating over a copy lets the loop remove entries from list without a
                    // ConcurrentModificationException.
                    for (MediaItemRes item : new ArrayList<>(list)) {
                        if (item != null) {
                            try {
                                mediaMmr.setDataSource(item.getData());
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                list.remove(item);
                                continue;
                            }
                            String rotation = mediaMmr.extractMetadata("rotate");
                            int oriRotation = parseInt(rotation, 0);
                            // Wraps the angle into range, so a rotate tag of -90 becomes 270 and
                            // 450 becomes 90; a tag that can't be parsed counts as 0.
                            while (oriRotation < 0) {
                                oriRotation += 360;
                            }
                            while (oriRotation > 360) {
                                oriRotation -= 360;
                            }
                            int width = item.videoWidth;
                            int height = item.videoHeight;
                            // Sizes already known on the item are kept; only a zero width or
                            // height triggers a metadata read, with 300 used for each value that
                            // can't be parsed.
                            if (height == 0 || width == 0) {
                                String video_width = mediaMmr.extractMetadata("video_width");
                                String video_height = mediaMmr.extractMetadata("video_height");
                                int video_width_int = parseInt(video_width, 300);
                                int video_height_int = parseInt(video_height, 300);
                                item.videoWidth = video_width_int;
                                item.videoHeight = video_height_int;
                            }
                            item.setOrientation(oriRotation);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            mediaMmr.release();
        }

    }


    /**
     * Returns the duration metadata of the file at path as parsed by parseInt. It returns 0 if the
     * retriever can't open the file or the value is missing or not a plain integer.
     */
    public static long getMediaDuration(String path) {
        int duration = 0;
        FFmpegMediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            duration = parseInt(mediaMetadataRetriever.extractMetadata("duration"), 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return duration;
    }

    /**
     * Fills rotation, duration and, when unknown, width and height on media, returning true only
     * if every step ran without an exception. Fields written before a failure stay changed even
     * though the method returns false. A null media returns false without touching anything.
     */
    public static boolean initVideoMedia(Context context, VideoMedia media) {
        boolean flag = false;
        FFmpegMediaMetadataRetriever mediaMmr = new FFmpegMediaMetadataRetriever();
        try {
            if (media != null) {
                mediaMmr.setDataSource(media.getPath());
                String rotation = mediaMmr.extractMetadata("rotate");
                int oriRotation = parseInt(rotation, 0);
                while (oriRotation < 0) {
                    oriRotation += 360;
                }
                while (oriRotation > 360) {
                    oriRotation -= 360;
                }
                int width = media.getWidth();
                int height = media.getHeight();
                if ((height == 0) || (width == 0)) {
                    String video_width = mediaMmr.extractMetadata("video_width");
                    String video_height = mediaMmr.extractMetadata("video_height");
                    int video_width_int = parseInt(video_width, 0);
                    int video_height_int = parseInt(video_height, 0);

                    // A zero here means FFmpeg gave no usable size, so the platform retriever is
                    // tried instead, which itself defaults each unreadable side to 300.
                    if (video_width_int == 0 || video_height_int == 0) {
                        androidRetriever(media);
                    } else {
                        media.setWidth(video_width_int);
                        media.setHeight(video_height_int);
                    }

                }
                media.setRotation(oriRotation);
                String duration = mediaMmr.extractMetadata("duration");
                media.setDuration(parseInt(duration, 0));

                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaMmr.release();
        }
        return flag;
    }

    /**
     * Reads width and height with the platform retriever and stores them, using 300 for any side
     * it can't parse; if opening the file fails, the exception is printed and media keeps its
     * previous size.
     */
    private static void androidRetriever(VideoMedia media) {


        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(media.getPath());
            media.setWidth(parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 300));
            media.setHeight(parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 300));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mmr != null) {
                try { mmr.release(); } catch (java.io.IOException ignored) { }  // declared since API 29
            }
        }
    }


    /**
     * Follows the same sequence as initVideoMedia for a MediaItemRes, reading from getData and
     * also setting the date-added value.
     */
    public static boolean initMediaItemRes(Context context, MediaItemRes res) {
        boolean flag = false;
        FFmpegMediaMetadataRetriever mediaMmr = new FFmpegMediaMetadataRetriever();
        try {
            if (res != null) {
                mediaMmr.setDataSource(res.getData());
                String rotation = mediaMmr.extractMetadata("rotate");
                int oriRotation = parseInt(rotation, 0);
                while (oriRotation < 0) {
                    oriRotation += 360;
                }
                while (oriRotation > 360) {
                    oriRotation -= 360;
                }
                int width = res.videoWidth;
                int height = res.videoHeight;
                if ((height == 0) || (width == 0)) {
                    String video_width = mediaMmr.extractMetadata("video_width");
                    String video_height = mediaMmr.extractMetadata("video_height");
                    int video_width_int = parseInt(video_width, 0);
                    int video_height_int = parseInt(video_height, 0);
                    if (video_width_int == 0 || video_height_int == 0) {
                        androidRetriever(res);
                    } else {
                        res.videoWidth = video_width_int;
                        res.videoHeight = video_height_int;
                    }

                }
                res.setOrientation(oriRotation);
                String duration = mediaMmr.extractMetadata("duration");
                res.videoDuration = parseInt(duration, 0);
                // Only a plain decimal string parses as a long; any other form of the date tag, or
                // no tag at all, records the current time in milliseconds.
                String date_added = mediaMmr.extractMetadata("date");
                res.setDateAdded(parseLong(date_added, System.currentTimeMillis()));

                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaMmr.release();
        }
        return flag;
    }


    /**
     * Platform-retriever fallback for MediaItemRes, with the same 300 default and exception
     * handling as the VideoMedia overload.
     */
    private static void androidRetriever(MediaItemRes res) {


        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(res.getData());
            res.videoWidth = parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 300);
            res.videoHeight = parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 300);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mmr != null) {
                try { mmr.release(); } catch (java.io.IOException ignored) { }  // declared since API 29
            }
        }
    }


    /**
     * Returns num for null, non-numeric or out-of-range input; for example "90" gives 90, while
     * "90.0" gives num.
     */
    public static int parseInt(String str, int num) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return num;
        }
    }

    /**
     * Long counterpart of parseInt with the same fallback rule, used for the date metadata.
     */
    public static long parseLong(String str, long num) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return num;
        }
    }

}
