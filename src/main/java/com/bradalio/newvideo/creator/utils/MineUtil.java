/*
 * Builds the display data for a saved video. getMineEntity reads the duration from the file's
 * metadata and reuses the thumbnail cached under the file name plus "_icon". When no cached
 * thumbnail exists, saveIconBitmap takes a frame, scales it, rotates it by the EXIF orientation
 * and stores it as a PNG. getFolder gives the app-named folder on external storage, and getSuffix
 * gives a lowercase extension. Failures are printed and yield null.
 */
package com.bradalio.newvideo.creator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.draft.DraftActivity;

import java.io.File;
import java.util.Locale;

public class MineUtil {
    /**
     * 获取作品路径
     */
    public static String getFolder(Context mContext) {
        // The folder's existence is not checked or created here.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + mContext.getResources().getString(R.string.app_name);
    }

    /**
     * 获取文件后缀
     */
    public static String getSuffix(File file) {
        if (file != null && file.exists() && !file.isDirectory()) {
            String name = file.getName();
            if (name.equals("")) {
                return null;
            } else {
                int dotIndex;
                // The suffix excludes the dot: "clip.MP4" gives dotIndex 4, incremented to 5,
                // which is below length 8, so "mp4" is returned. "clip." and names without a dot
                // return null.
                return ((dotIndex = name.lastIndexOf(".")) == -1 || ++dotIndex >= name.length()) ? null : name.substring(dotIndex).toLowerCase(Locale.US);
            }
        } else {
            return null;
        }
    }

    /**
     * 获取作品实体类
     */
    public static DraftActivity.MineEntity getMineEntity(File videoFile, Context context){

        MediaMetadataRetriever mmr = null;
        DraftActivity.MineEntity entity = null;

        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(videoFile.getAbsolutePath());
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String videoName = videoFile.getName();
            String videoPath = videoFile.getAbsolutePath();
            long date = videoFile.lastModified();

            String iconPath = "";
            if (!TextUtils.isEmpty(videoName)) {
                // An empty name leaves iconPath as "", and a failed save leaves it null.
                if (MvBitmapIoCache.hasBitmapExists(videoName + "_icon")) {
                    iconPath = MvBitmapIoCache.cachDir() + File.separator + videoName + "_icon";
                } else {
                    iconPath = saveIconBitmap(context, mmr, videoName, videoPath);
                }
            }

            entity = new DraftActivity.MineEntity();
            entity.setDate(date);
            entity.setIconPath(iconPath);
            entity.setName(videoName);
            entity.setVideoPath(videoPath);
            // A missing duration makes parseLong throw, which the catch turns into a null entity.
            entity.setDuration(Long.parseLong(duration));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release runs in finally, so the retriever is freed even after a failure.
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Null whenever any step above threw.
        return entity;
    }

    /**
     * 保存、获取作品显示的缩略图
     */
    private static String saveIconBitmap(Context context, MediaMetadataRetriever retriever, String hashKey, String mFilePath) {
        try {
            // The frame may be null, which is why every later step checks it.
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap != null && !bitmap.isRecycled()) {
                // The frame is scaled against a 70dp target before rotation.
                bitmap = BitmapUtils.sampeZoomFromBitmap(bitmap, (int) ScreenInfoUtil.dp2px(context, 70));
            }

            ExifInterface exifInterface = new ExifInterface(mFilePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            // Other orientation values leave the matrix as identity, so createBitmap copies the
            // frame unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270.0f);
                    break;
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                // The string returned by putPNG becomes the entity's icon path.
                return MvBitmapIoCache.putPNG(hashKey + "_icon", bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
