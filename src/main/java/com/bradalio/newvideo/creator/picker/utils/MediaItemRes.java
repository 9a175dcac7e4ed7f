/*
 * Holds one media entry from the device store: its id, file path, date added, orientation, bucket,
 * and for videos the size and duration. Public fields also carry picker state that the list
 * adapter reads: whether the item is selected and whether it is trimmed, with the trim range in
 * milliseconds. MediaManager uses the bucket id and display name to choose which folder group the
 * item joins.
 */
package com.bradalio.newvideo.creator.picker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaItemRes {
    protected String imgId;
    protected String data;
    protected String mThumbPath = null;
    protected long dateAdded;
    protected int orientation;
    protected String buketId;
    protected String buketDisplayName;

    /**
     * Decides whether a folder puts this item in its video list or its image list, and whether the
     * adapter shows a duration label.
     */
    public boolean isVideo;
    public long videoDuration = 0;
    public int videoHeight;
    public int videoWidth;

    public boolean isCut = false;
    public long cutStartMs = 0;
    /**
     * -1 means the trim runs to the end of the video; the adapter then shows the full duration
     * minus cutStartMs.
     */
    public long cutEndMs = -1;

    public String getThumbPath() {
        return this.mThumbPath;
    }

    public void setThumbPath(String path) {
        this.mThumbPath = path;
    }

    public boolean isSelect = false;
    public String getImgId() {
        return imgId;
    }
    public void setImgId(String imgId){
        this.imgId = imgId;
    }

    /**
     * Appends imgId as the last path segment of the external images collection URI, so the result
     * only points at image entries.
     */
    public Uri getImgUri() {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imgId);
    }

    public String getBuketDisplayName() {
        return buketDisplayName;
    }
    public void setBuketDisplayName(String bucketDisplayName){
        this.buketDisplayName = bucketDisplayName;
    }

    public String getBuketId() {
        return buketId;
    }

    public void setBuketId(String buketId){
        this.buketId = buketId;
    }

    private String scaleThumbPath(ContentResolver cr, String imgId) {
        String scaleThumbnailPath = null;
        String[] projection = {
                MediaStore.Images.Thumbnails.DATA,
                MediaStore.Images.Thumbnails.KIND,
                MediaStore.Images.Thumbnails._ID
        };
        String selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=" + imgId;
        Cursor thumnailsCursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, selection, null, null);
        if (thumnailsCursor != null && thumnailsCursor.getCount() > 0) {
            int cnt = thumnailsCursor.getCount();
            thumnailsCursor.moveToFirst();

            int columnIndex = thumnailsCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
            scaleThumbnailPath = thumnailsCursor.getString(columnIndex);
        }
        if (thumnailsCursor != null) {
            thumnailsCursor.close();
        }
        return scaleThumbnailPath;
    }

    /**
     * This path is the Glide load source, the folder icon path and the image sort key.
     */
    public String getData(){
        return data;
    }
    public void setData(String data){
        this.data = data;
    }

    /**
     * Folder sorting subtracts these values to order items newest first.
     */
    public long getDateAdded() {
        return this.dateAdded;
    }
    public void setDateAdded(long dateAdded){
        this.dateAdded = dateAdded;
    }

    public int getOrientation() {
        return this.orientation;
    }
    public void setOrientation(int orientation){
        this.orientation = orientation;
    }

    public static Bitmap CropSquareImage(Context context, Uri uri, int side) {
        return null;
    }

    public Bitmap getThumbnail(Context context, int side) {
        return null;
    }
    public Bitmap getThumbnail(Context context, int side, Bitmap.Config config) {
        return null;
    }

    public String thumbPath(ContentResolver cr, String videoId) {
        return null;
    }


    public Bitmap getVideoThumbnail(Context context, int side) {
        return null;
    }
}
