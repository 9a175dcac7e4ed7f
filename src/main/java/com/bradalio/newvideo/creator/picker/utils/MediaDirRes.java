/*
 * Groups the media items of one folder, keeping images and videos in separate lists and all items
 * in a combined list in the order they were added. The summary text and icon path are computed on
 * first request and cached, so items added afterwards do not change them. sort reorders only the
 * image and video lists.
 */
package com.bradalio.newvideo.creator.picker.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaDirRes {
    public String bucketId;
    public String bucketName;

    public List<MediaItemRes> imageResList = new ArrayList<>();
    public List<MediaItemRes> videoResList = new ArrayList<>();
    public List<MediaItemRes> resList = new ArrayList<>();

    private String cntStr = null;
    public int getImageCnt() {
        return imageResList.size();
    }

    public int getVideoCnt() {
        return videoResList.size();
    }

    /**
     * With 3 videos and 2 images this yields "Video 3 Image 2"; with neither it yields a single
     * space, which is then cached as well.
     */
    public String getCountStr() {
        if (cntStr == null) {
            int imageTotal = imageResList.size();
            int videoTotal = videoResList.size();
            String tmpStr = " ";
            String imageStr = "Image ";
            String videoStr = "Video ";
            if (imageTotal > 0 && videoTotal > 0) {
                cntStr = String.format(videoStr + "%d " + imageStr + "%d", videoTotal, imageTotal);
            } else if (imageTotal > 0) {
                cntStr = String.format(imageStr + "%d", imageTotal);
            } else if (videoTotal > 0) {
                cntStr = String.format(videoStr + "%d", videoTotal);
            } else {
                cntStr = tmpStr;
            }
        }
        return cntStr;
    }

    private String iconPath;
    public String getIconPath() {
        // Uses the first image ahead of the first video; while both lists are empty it stays null
        // and is tried again on the next call.
        if (iconPath == null) {
            int imageTotal = imageResList.size();
            int videoTotal = videoResList.size();
            if (imageTotal > 0) {
                iconPath = imageResList.get(0).getData();
            } else if (videoTotal > 0) {
                iconPath = videoResList.get(0).getData();
            }
        }
        return iconPath;
    }

    public void addMediaItem(MediaItemRes itemRes) {
        if (itemRes.isVideo) {
            videoResList.add(itemRes);
        }
        else {
            imageResList.add(itemRes);
        }
        resList.add(itemRes);
    }

    /**
     * Videos go newest first by date added. Images compare by path in descending string order when
     * both paths are non-empty, and fall back to newest first otherwise. The combined list keeps
     * its order.
     */
    public void sort() {
        if (videoResList != null) {
            Collections.sort(videoResList, (lhs, rhs) -> {
                return (int) (rhs.getDateAdded() - lhs.getDateAdded());
            });
        }
        if (imageResList != null) {
            Collections.sort(imageResList, (lhs, rhs) -> {
                String l = lhs.getData();
                String r = rhs.getData();
                if (!TextUtils.isEmpty(l) && !TextUtils.isEmpty(r)) {
                    return r.compareTo(l);
                } else {
                    return (int) (rhs.getDateAdded() - lhs.getDateAdded());
                }
            });
        }
    }
}
