/*
 * Builds the folder view of scanned media. Each added item joins the group for its bucket id,
 * which is created the first time that id appears, and it also joins a fixed Recent group. The map
 * gives lookup by id and the list gives indexed access and display order. Every group is added to
 * both at the same moment, so size and get cover the same groups. A ScreenRecoder group is filled
 * only through addRecoder, and sorDir moves it to the front of the list.
 */
package com.bradalio.newvideo.creator.picker.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MediaManager {
    private HashMap<String, MediaDirRes> dirResMap = new HashMap<>();
    private List<MediaDirRes> dirResList = new ArrayList<>();

    String dcimPath;
    String cameraPath;
    String cameraBucketId;
    Context mContext;

    /**
     * Both built-in groups exist from construction and sit in the map under the ids recent and
     * recoder, so lookups and the camera search treat them like any other group.
     */
    private MediaDirRes recentDir;
    private MediaDirRes recoderDir;
    public MediaManager(Context context) {
        mContext = context;
        dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        cameraPath = dcimPath + File.separator + "Camera";

        recentDir = new MediaDirRes();
        recentDir.bucketId = "recent";
        recentDir.bucketName = "Recent";
        dirResMap.put(recentDir.bucketId, recentDir);
        dirResList.add(recentDir);

        recoderDir = new MediaDirRes();
        recoderDir.bucketId = "recoder";
        recoderDir.bucketName = "ScreenRecoder";
        dirResMap.put(recoderDir.bucketId, recoderDir);
        dirResList.add(recoderDir);
    }

    /**
     * Makes up to three passes over the groups, each testing one group's icon path: first a parent
     * directory equal to DCIM/Camera, then a parent equal to DCIM, then any path containing the
     * DCIM path. The first match's bucket id is cached, so later calls skip the searches and look
     * it up directly. Returns null when nothing matches.
     */
    public MediaDirRes getCameraDirRes() {
        if (cameraBucketId == null) {
            Iterator<String> it = dirResMap.keySet().iterator();
            while(it.hasNext()) {
                String key = it.next();
                MediaDirRes dirRes = dirResMap.get(key);
                // The icon is the group's first image, or its first video, so that single file
                // decides the match.
                String iconPath = dirRes.getIconPath();
                if (iconPath == null) {
                    continue;
                }
                // For a path ending in DCIM/Camera/a.jpg, this cuts off the file name and leaves
                // the path ending in DCIM/Camera.
                int lastPos = iconPath.lastIndexOf(File.separator);
                if (lastPos > 0) {
                    iconPath = iconPath.substring(0, lastPos);
                    if (iconPath.equals(cameraPath)) {
                        cameraBucketId = dirRes.bucketId;
                        return dirRes;
                    }
                }
            }
        }

        if (cameraBucketId == null) {
            Iterator<String> it = dirResMap.keySet().iterator();
            while(it.hasNext()) {
                String key = it.next();
                MediaDirRes dirRes = dirResMap.get(key);
                String iconPath = dirRes.getIconPath();
                if (iconPath == null) {
                    continue;
                }
                int lastPos = iconPath.lastIndexOf(File.separator);
                if (lastPos > 0) {
                    iconPath = iconPath.substring(0, lastPos);
                    if (iconPath.equals(dcimPath)) {
                        cameraBucketId = dirRes.bucketId;
                        return dirRes;
                    }
                }
            }
        }

        if (cameraBucketId == null) {
            Iterator<String> it = dirResMap.keySet().iterator();
            while(it.hasNext()) {
                String key = it.next();
                MediaDirRes dirRes = dirResMap.get(key);
                String iconPath = dirRes.getIconPath();
                if (iconPath != null && iconPath.contains(dcimPath)) {
                    cameraBucketId = dirRes.bucketId;
                    return dirRes;
                }
            }
        }

        if (TextUtils.isEmpty(cameraBucketId) || !dirResMap.containsKey(cameraBucketId)) {
            return null;
        }
        else {
            MediaDirRes dirRes = dirResMap.get(cameraBucketId);
            return dirRes;
        }
    }

    /**
     * Returns whichever group the HashMap iterates first, and that order is unspecified. The map
     * always holds the two built-in groups, so the result is not null.
     */
    public MediaDirRes getFirstDirRes() {
        MediaDirRes mediaDirRes = null;
        Iterator<String> it = dirResMap.keySet().iterator();
        while(it.hasNext()) {
            String key = it.next();
            mediaDirRes = dirResMap.get(key);
            break;
        }

        return mediaDirRes;
    }

    public MediaDirRes getRecentDirRes(){
        return recentDir;
    }


    public MediaDirRes getRecoderDir() {
        return recoderDir;
    }

    /**
     * An item whose bucket id is already known joins that group; otherwise a new group named after
     * the item's display name goes into both the map and the list. Every item also lands in
     * Recent.
     */
    public void addMediaItem(MediaItemRes mediaItem) {
        String buketId = mediaItem.getBuketId();

        MediaDirRes mediaDirRes = null;
        if (dirResMap.containsKey(buketId)) {
            mediaDirRes = dirResMap.get(buketId);
        } else {
            mediaDirRes = new MediaDirRes();
            mediaDirRes.bucketId = buketId;
            mediaDirRes.bucketName = mediaItem.getBuketDisplayName();

            dirResMap.put(buketId, mediaDirRes);
            dirResList.add(mediaDirRes);
        }
        mediaDirRes.addMediaItem(mediaItem);

        //add to recently list
        if (recentDir != null) {
            recentDir.addMediaItem(mediaItem);
        }
    }

    public MediaDirRes getDirResListById(String buketId) {
        if (dirResMap.containsKey(buketId)) {
            MediaDirRes res = dirResMap.get(buketId);
            return res;
        }
        return null;
    }

    public int size() {
        try {
            if (dirResMap != null) {
                return dirResMap.size();
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public MediaDirRes get(int index) {
        if (index < 0 || index >= dirResList.size()) {
            return null;
        }

        return dirResList.get(index);
    }

    public void sorDir() {
        try {
            // The ScreenRecoder group compares as smaller than any other, so it ends up first. The
            // rest order by case-sensitive bucket name, with Recent among them. Any exception is
            // caught and printed.
            Collections.sort(dirResList, new Comparator<MediaDirRes>() {
               @Override
               public int compare(MediaDirRes lhs, MediaDirRes rhs) {
                   if (lhs.bucketName.equalsIgnoreCase("ScreenRecoder")) {
                       return -1;
                   }

                   if (rhs.bucketName.equalsIgnoreCase("ScreenRecoder")) {
                       return 1;
                   }

                   return lhs.bucketName.compareTo(rhs.bucketName);
               }
            });

            // Only the ScreenRecoder group's items are reordered here; the item lists of other
            // groups stay in the order they were added.
            if (recoderDir != null) {
                recoderDir.sort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addRecoder(MediaItemRes itemRes) {
        if (itemRes == null) {
            return;
        }

        if (recoderDir != null) {
            recoderDir.addMediaItem(itemRes);
        }
    }
}
