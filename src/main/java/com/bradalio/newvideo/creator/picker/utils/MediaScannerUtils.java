/*
 * Builds a MediaManager from four sources in a fixed order: the device image store, the device
 * video store, video files in the app's own external Movies folder, and files in its external
 * Pictures folder. Each MediaStore row or file becomes a MediaItemRes. Store entries go in through
 * addMediaItem, files from the app folders through addRecoder, and sorDir is called once at the
 * end. A failure in either MediaStore query makes scan return null, while failures in the folder
 * scans only skip that folder or file. Videos are kept only when the file exists, lasts at least
 * one second, has a listed extension and fits the screen.
 */
package com.bradalio.newvideo.creator.picker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;
import com.bradalio.newvideo.creator.view.Utils;

import java.io.File;

public class MediaScannerUtils {
    static String TAG = "Test";

    private int mScanType = 0;

    public MediaScannerUtils(int scanType)
    {
        mScanType = scanType;
    }

    /**
     * All queries and file reads run on the calling thread before the manager is returned.
     */
    public MediaManager scan(Context context)
    {
        // Reused for the video query after the image query's finally block has closed the first
        // cursor.
        Cursor mCursor = null;
        MediaManager mediaManager = new MediaManager(context);
        try {
            ContentResolver mContentResolver = context.getContentResolver();
            String[] sImageProjection;
            sImageProjection = new String[]{
                    MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATE_MODIFIED,
                    MediaStore.Images.Thumbnails.WIDTH, MediaStore.Images.Thumbnails.HEIGHT
            };
            Uri mUri;
            // From Android Q the primary external volume is addressed by name; older releases use
            // the fixed external content URI.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                mUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            }
            else
            {
                mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            // Most recently modified images come first, and items reach the manager in this order.
            mCursor = mContentResolver.query(mUri, sImageProjection, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");

            // An empty result skips the loop; any exception in this block, such as a missing
            // required column, ends scan with null.
            if (mCursor.moveToFirst()) {
                // Query successfully. Try to get all path belong this folder and the number of image.
                int indexIndex = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int indexBucketId = mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int indexBucketName = mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int indexData = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int indexDataAdd = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
                int indexWidth = mCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.WIDTH);
                int indexHeight = mCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.HEIGHT);
                int indexOrientation = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);

                do
                {
                    MediaItemRes mediaItemRes = new MediaItemRes();
                    mediaItemRes.setImgId(mCursor.getString(indexIndex));
                    mediaItemRes.setBuketId(mCursor.getString(indexBucketId));
                    mediaItemRes.setBuketDisplayName(mCursor.getString(indexBucketName));
                    mediaItemRes.setData(mCursor.getString(indexData));
                    // DATE_MODIFIED is in seconds, so it is scaled to milliseconds before being
                    // stored as the date added, e.g. 1500 becomes 1500000.
                    mediaItemRes.setDateAdded(mCursor.getLong(indexDataAdd) * 1000L);
                    mediaItemRes.setOrientation(mCursor.getInt(indexOrientation));
                    // Image dimensions are kept in the videoWidth and videoHeight fields.
                    mediaItemRes.videoWidth =  mCursor.getInt(indexWidth);
                    mediaItemRes.videoHeight =  mCursor.getInt(indexHeight);

                    mediaManager.addMediaItem(mediaItemRes);
                } while (mCursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Read images db failed" + e.getMessage());
            // Returning here means the video query and folder scans never run.
            return null;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        try {
            ContentResolver mContentResolver = context.getContentResolver();
            String[] sVideoProjection;
            sVideoProjection = new String[]{
                    MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DATE_TAKEN,
                    MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DATE_MODIFIED,
                    MediaStore.Video.VideoColumns.WIDTH, MediaStore.Video.VideoColumns.HEIGHT
            };
            Uri mUri;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                mUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            }
            else
            {
                mUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            // Videos are ordered newest-added first, although the stored date below is taken from
            // DATE_MODIFIED.
            mCursor = mContentResolver.query(mUri, sVideoProjection, null, null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");

            if (mCursor.moveToFirst()) {
                // Query successfully. Try to get all path belong this folder and the number of image.
                int indexIndex = mCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);
                int indexBucketId = mCursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
                int indexBucketName = mCursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
                int indexData = mCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
                int indexDuration = mCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
                int indexDataAdd = mCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED);
                int indexWidth = mCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH);
                int indexHeight = mCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.HEIGHT);

                do
                {
                    long duration = mCursor.getLong(indexDuration);
                    String path = mCursor.getString(indexData);
                    // For example a 999 ms clip is skipped and a 1000 ms clip is kept.
                    if ((new File(path)).exists() && duration >= 1000) {// 文件存在且时长不少于1秒
                        boolean isVideo = false;
                        // The extension is everything after the last dot, compared without regard
                        // to case, so clip.Mp4 passes; a path with no dot is not treated as a
                        // video.
                        int dpoIndex = path.lastIndexOf(".");
                        if(dpoIndex >= 0)
                        {
                            String prefix = path.substring(dpoIndex + 1);
                            isVideo =prefix.equalsIgnoreCase("MP4") ||
                                    prefix.equalsIgnoreCase("M4V") ||
                                    prefix.equalsIgnoreCase("3GP") ||
                                    prefix.equalsIgnoreCase("3GPP") ||
                                    prefix.equalsIgnoreCase("3G2") ||
                                    prefix.equalsIgnoreCase("3GPP2") ||
                                    prefix.equalsIgnoreCase("WMV");

                        }
                        if(isVideo)
                        {
                            MediaItemRes mediaItemRes = new MediaItemRes();
                            mediaItemRes.isVideo = true;
                            int width =  mCursor.getInt(indexWidth);
                            mediaItemRes.videoWidth =width ;
                            int height = mCursor.getInt(indexHeight);
                            mediaItemRes.videoHeight = height;
                            mediaItemRes.setBuketDisplayName(mCursor.getString(indexBucketName));
                            // Drops unknown sizes (zero or negative) and sizes at least as large
                            // as the screen in both directions with one strictly larger. On a
                            // 1080x2340 screen, 1920x1080 and 1080x2340 are kept and 2160x3840 is
                            // dropped. The continue jumps to the do-while condition, so the cursor
                            // still advances.
                            if(width <= 0 || height <= 0 || (width > ScreenInfoUtil.screenWidth(context)  && height >= ScreenInfoUtil.screenHeight(context)) ||
                                    (width >= ScreenInfoUtil.screenWidth(context) && height > ScreenInfoUtil.screenHeight(context)))
                            {
                                continue;
                            }
                            mediaItemRes.setImgId(mCursor.getString(indexIndex));
                            mediaItemRes.setBuketId(mCursor.getString(indexBucketId));
                            mediaItemRes.setData(path);
                            mediaItemRes.videoDuration = duration;
                            // Same seconds-to-milliseconds scaling as for images.
                            mediaItemRes.setDateAdded(mCursor.getLong(indexDataAdd) * 1000L);
                            mediaManager.addMediaItem(mediaItemRes);
                        }
                    }
                } while (mCursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Read images db failed" + e.getMessage());
            return null;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        try{
            // If getExternalFilesDir gives no folder, the resulting exception is caught and only
            // this step is skipped.
            File recodeDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath());
            if(recodeDir.isDirectory()) {
                // listFiles returns null when the folder cannot be listed, which skips the loop.
                File[] recodes = recodeDir.listFiles();
                if(recodes != null) {
                    for (File recodeFile : recodes) {
                        String recodePath = recodeFile.getAbsolutePath();
                        boolean isVideo = false;
                        int dpoIndex = recodePath.lastIndexOf(".");
                        if(dpoIndex >= 0)
                        {
                            String prefix = recodePath.substring(dpoIndex + 1);
                            isVideo =prefix.equalsIgnoreCase("MP4") ||
                                    prefix.equalsIgnoreCase("M4V") ||
                                    prefix.equalsIgnoreCase("3GP") ||
                                    prefix.equalsIgnoreCase("3GPP") ||
                                    prefix.equalsIgnoreCase("3G2") ||
                                    prefix.equalsIgnoreCase("3GPP2") ||
                                    prefix.equalsIgnoreCase("WMV");

                        }
                        if(isVideo)
                        {
                            MediaItemRes mediaItemRes = new MediaItemRes();
                            mediaItemRes.isVideo = true;
                            mediaItemRes.setData(recodePath);
                            // Utils.initMediaItemRes decides whether the file is kept; only a true
                            // result adds it as a recording.
                            if(Utils.initMediaItemRes(context, mediaItemRes)) {
                                mediaManager.addRecoder(mediaItemRes);
                            }
                        }
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try{
            // Every file in the app's Pictures folder is taken as an image, with no extension
            // check.
            File recodeDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());
            if(recodeDir.isDirectory()) {
                File[] recodes = recodeDir.listFiles();
                if(recodes != null) {
                    for (File recodeFile : recodes) {
                        String recodePath = recodeFile.getAbsolutePath();
                        MediaItemRes mediaItemRes = new MediaItemRes();
                        mediaItemRes.isVideo = false;
                        mediaItemRes.setData(recodePath);
                        try{
                            ExifInterface exifInterface = new ExifInterface(recodePath);
                            int width = 0;
                            int height = 0;
                            try {
                                // Size comes from the EXIF width and length tags, defaulting to 0
                                // when a tag is absent.
                                width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                                height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // If either value is 0, a bounds-only decode reads the size from the
                            // file header without loading pixels; a file that cannot be decoded
                            // leaves -1 in outWidth and outHeight.
                            if(width == 0 || height == 0)
                            {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(recodePath, options);
                                width = options.outWidth;
                                height = options.outHeight;

                            }
                            mediaItemRes.videoWidth = width;
                            mediaItemRes.videoHeight = height;
                            // An ExifInterface failure on one file skips only that file.
                            mediaManager.addRecoder(mediaItemRes);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Called once, after all four sources have been added.
        mediaManager.sorDir();
        return mediaManager;
    }
}
