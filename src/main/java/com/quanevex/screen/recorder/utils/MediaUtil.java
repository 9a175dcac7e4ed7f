/*
 * Extracts still frames from video files, builds image and video media descriptors, and names new
 * capture files. getBitmapFromVideo3 and getBitmapFromVideo4 sample evenly spaced frames with
 * FFmpegMediaMetadataRetriever, sized to cover the requested box in the source aspect ratio and
 * rotated upright; mergeBitmap then lays such an array side by side into one bitmap and recycles
 * the inputs. getBitmapAtTime does the same for a single frame with the platform retriever.
 * getBitmapFromVideo4 also reads and writes the static isSameStack, which is shared by every
 * caller.
 */
package com.quanevex.screen.recorder.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.database.image.ImageItem;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.video.editor.effect.cut.FFmpegMediaMetadataRetriever;
import com.bradalio.newvideo.creator.play.ImageMedia;
import com.bradalio.newvideo.creator.play.VideoMedia;
import com.bradalio.newvideo.creator.view.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

public class MediaUtil {
    private static final String TAG="MediaUtil";

    // Remembers the last requested path so a repeated request for the same video is skipped
    public static Stack<String> isSameStack = new Stack<String>();
    /**
     * Returns count frames from the centres of equal slices of startMs to endMs, or null when the
     * window is outside 0 to duration, count is not positive or the source cannot be opened. When
     * the stack still holds this same path, because a call for it is running, left early or was
     * itself skipped, an array of count nulls comes back without decoding; a finished decode
     * clears the stack so the next request decodes again.
     */
    public static Bitmap[] getBitmapFromVideo4( String path, int count, long duration, int startMs, int endMs, int outWidth, int outHeight) {
        if (path == null || path.length() == 0)
            return null;
        if (duration <= 0 || outWidth < 0 || outHeight < 0 || startMs < 0
                || startMs > endMs || startMs > duration || endMs < 0
                || endMs > duration || count <= 0)
            return null;

        boolean bCreated = true;
        if (isSameStack.empty() == false) {
            String p = isSameStack.pop();
            if (p != null && p.equals(path)) {
                bCreated = false;
            }
        }
        // Only this call's path remains in the stack afterwards.
        isSameStack.clear();
        isSameStack.push(path);

        Bitmap[] bm = null;
        if (bCreated == true) {
            FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
            } catch (IllegalArgumentException ex) {
                retriever.release();
                return null;
            }

            // A missing or non-numeric key makes parseInt throw, and the exception reaches the
            // caller after the retriever is released.
            String videoWidth = retriever.extractMetadata("video_width");
            String videoHeight = retriever.extractMetadata("video_height");
            String rotation2 = retriever.extractMetadata("rotate");
            int srcWidth, srcHeight, rotation;
            try {
                srcWidth = Integer.parseInt(videoWidth);
                srcHeight = Integer.parseInt(videoHeight);
                rotation = Integer.parseInt(rotation2);
            } catch (RuntimeException ex) {
                retriever.release();
                throw ex;
            }
            Matrix matrix = new Matrix();
            // For 90 or 270 degree video the stored width and height are swapped without a
            // temporary, so the fit works on the upright shape.
            if (rotation == 90 || rotation == 270) {
                // swap
                srcWidth = srcWidth + srcHeight;
                srcHeight = srcWidth - srcHeight;
                srcWidth = srcWidth - srcHeight;
            }
            // One side of the box grows so the frame keeps the source aspect ratio and covers the
            // box: 1920x1080 into 200x200 gives sx = 9.6 and sy = 5.4, so outWidth = 1920 / 5.4 =
            // 355. The > 0 checks keep a zero ratio from becoming a divisor.
            float sx = srcWidth * 1.0f / outWidth;
            float sy = srcHeight * 1.0f / outHeight;
            if (sx > sy && sy > 0) {
                outWidth = (int) (srcWidth / sy);
            } else if (sx > 0) {
                outHeight = (int) (srcHeight / sx);
            }
            // The box is swapped back to stored orientation, since frames arrive unrotated:
            // upright 1080x1920 into 200x200 fits to 200x355 and is requested as 355x200.
            if (rotation == 90 || rotation == 270) {
                // swap
                outWidth = outWidth + outHeight;
                outHeight = outWidth - outHeight;
                outWidth = outWidth - outHeight;
            }
            bm = new Bitmap[count];
            // d is the slice length in microseconds and dd half of it: 0 to 10000 ms with count 5
            // gives d = 2000000 and frames at 1, 3, 5, 7 and 9 s.
            int d = (endMs - startMs) * 1000 / count;
            int dd = d/2;
            for (int i = 0; i < count; i++) {
                long time = (startMs * 1000L + i * d + dd);
                bm[i] = retriever.getScaledFrameAtTime(time, outWidth, outHeight);
                if (bm[i] == null)
                    bm[i] = retriever.getScaledFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST, outWidth, outHeight);
                // Rotating about the centre with createBitmap turns the frame upright and swaps
                // its size, 355x200 becoming 200x355.
                if (bm[i] != null && (rotation == 90 || rotation == 270)) {
                    matrix.setRotate(rotation, bm[i].getWidth() / 2f, bm[i].getHeight() / 2f);
                    bm[i] = Bitmap.createBitmap(bm[i], 0, 0, bm[i].getWidth(), bm[i].getHeight(), matrix, true);
                }
                // A frame that still failed reuses the previous slot's Bitmap object, so entries
                // can share one bitmap; slot 0 stays null if it failed.
                if (bm[i] == null && i != 0) {
                    bm[i] = bm[i - 1];
                }
            }
            retriever.release();
            isSameStack.clear();
        } else {
            return new Bitmap[count];
        }
        return bm;
    }

    /**
     * Works like getBitmapFromVideo4 without the duplicate check, but samples slice starts: 0 to
     * 10000 ms with count 5 gives 0, 2, 4, 6 and 8 s. Unparsable metadata releases the retriever
     * and rethrows.
     */
    public static Bitmap[] getBitmapFromVideo3( String path, int count, long duration, int startMs, int endMs, int outWidth, int outHeight)
    {
        if ( path == null || path.length() == 0
                || duration <= 0 || outWidth < 0 || outHeight < 0 || startMs < 0
                || startMs > endMs || startMs > duration || endMs < 0
                || endMs > duration || count <= 0 )
            return null;
        Bitmap[] bm = null;
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (IllegalArgumentException ex) {
            retriever.release();
            return null;
        }

        // Orientation
        int orientation, srcWidth, srcHeight;
        try {
            String rotation2 = retriever.extractMetadata("rotate");
            orientation = Integer.parseInt(rotation2);
            String widthStr = retriever.extractMetadata("video_width");
            srcWidth = Integer.parseInt(widthStr);
            String heightStr = retriever.extractMetadata("video_height");
            srcHeight = Integer.parseInt(heightStr);
        } catch (RuntimeException ex) {
            retriever.release();
            throw ex;
        }
        if ( orientation == 90 || orientation == 270 )
        {
            // swap
            srcWidth = srcWidth+srcHeight;
            srcHeight = srcWidth-srcHeight;
            srcWidth = srcWidth-srcHeight;
        }
        float sx = srcWidth*1.0f/ outWidth;
        float sy = srcHeight*1.0f/ outHeight;
        if ( sx > sy && sy > 0 )
        {
            outWidth = (int)(srcWidth/sy);
        }
        else if ( sx > 0 )
        {
            outHeight = (int)(srcHeight/sx);
        }
        if ( orientation == 90 || orientation == 270 )
        {
            // swap
            outWidth = outWidth+outHeight;
            outHeight = outWidth-outHeight;
            outWidth = outWidth-outHeight;
        }
        Matrix matrix = new Matrix();
        bm = new Bitmap[count];
        int d = (endMs-startMs)*1000/count;
        for ( int i = 0; i < count; i++)
        {
            long time = (startMs*1000L+i*d);
            bm[i] = retriever.getScaledFrameAtTime(time, outWidth, outHeight);
            if ( bm[i] == null )
                bm[i] = retriever.getScaledFrameAtTime(time,MediaMetadataRetriever.OPTION_CLOSEST,outWidth, outHeight);

            if ( bm[i] != null && ( orientation == 90 || orientation == 270 ) )
            {
                matrix.setRotate(orientation, bm[i].getWidth() / 2f, bm[i].getHeight() / 2f);
                bm[i] = Bitmap.createBitmap(bm[i], 0, 0, bm[i].getWidth(), bm[i].getHeight(), matrix, true);
            }
            if ( bm[i] == null && i != 0 )
            {
                bm[i] = bm[i-1];
            }
        }
        retriever.release();
        return bm;
    }

    /**
     * Draws the frames left to right into a new width x height RGB_565 bitmap, frame i at x = i *
     * width / length without scaling, so a frame wider than its slot is overlapped by the next:
     * width 600 with 5 frames places them at 0, 120, 240, 360 and 480. A null or empty array gives
     * null.
     */
    public static Bitmap mergeBitmap( Bitmap[] bm, int width, int height) {
        Bitmap b = null;
        if ( bm != null && bm.length != 0 )
        {
            b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(b);
            float w = width*1.0f/bm.length;
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            for ( int i = 0; i < bm.length; i++)
            {
                if ( bm[i] != null && bm[i].isRecycled() == false )
                {
                    canvas.drawBitmap(bm[i], i*w, 0, paint);
                    // Inputs are recycled once drawn, so callers must not reuse them; a slot
                    // repeating an already recycled bitmap, as getBitmapFromVideo4 can produce, is
                    // skipped and left unpainted.
                    bm[i].recycle();
                }
            }
        }
        return b;
    }

    /**
     * Returns one upright frame at time milliseconds, sized as in getBitmapFromVideo4 where the
     * platform allows, or null on bad arguments, empty size metadata or any exception; finally
     * releases the retriever on every path, including the early returns.
     */
    public static Bitmap getBitmapAtTime( String path, int time, int outWidth, int outHeight)
    {
        if ( path == null || path.length() == 0
                || outWidth < 0 || outHeight < 0 || time < 0 )
            return null;
        Bitmap bm = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(path);
            String rotation2 = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int orientation = 0;
            if ( rotation2 != null )
                orientation = Integer.parseInt(rotation2);
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if(TextUtils.isEmpty(widthStr))
                return null;
            int srcWidth = Integer.parseInt(widthStr);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if(TextUtils.isEmpty(heightStr))
                return null;
            int srcHeight = Integer.parseInt(heightStr);
            Matrix matrix = new Matrix();
            // Zero source dimensions are replaced by the box itself, so both ratios are 1 and a
            // positive box is used unchanged.
            if ( srcWidth == 0 || srcHeight == 0 )
            {
                srcWidth = outWidth;
                srcHeight = outHeight;
            }
            if ( orientation == 90 || orientation == 270 )
            {
                // swap
                srcWidth = srcWidth+srcHeight;
                srcHeight = srcWidth-srcHeight;
                srcWidth = srcWidth-srcHeight;
            }
            float sx = srcWidth*1.0f/ outWidth;
            float sy = srcHeight*1.0f/ outHeight;
            if ( sx > sy && sy > 0 )
            {
                outWidth = (int)(srcWidth/sy);
            }
            else if ( sx > 0 )
            {
                outHeight = (int)(srcHeight/sx);
            }
            if ( orientation == 90 || orientation == 270 )
            {
                // swap
                outWidth = outWidth+outHeight;
                outHeight = outWidth-outHeight;
                outWidth = outWidth-outHeight;
            }
            // getScaledFrameAtTime exists from API 27 on; older devices get a full-size frame, so
            // the computed box does not apply there.
            if(Build.VERSION.SDK_INT >= 27) {
                bm = retriever.getScaledFrameAtTime(time * 1000L,
                        MediaMetadataRetriever.OPTION_CLOSEST, outWidth, outHeight);
                if (bm != null && (orientation == 90 || orientation == 270)) {
                    matrix.setRotate(orientation, bm.getWidth() / 2f, bm.getHeight() / 2f);
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                }
            } else {
                bm = retriever.getFrameAtTime(time * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                if (bm != null && (orientation == 90 || orientation == 270)) {
                    matrix.setRotate(orientation, bm.getWidth() / 2f, bm.getHeight() / 2f);
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                }
            }

        }
        catch (Exception e) {e.printStackTrace(); bm = null;}
        finally {
            // A failing release is only logged, so bm is still returned.
            try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
        }
        return bm;
    }


    /**
     * Gives a VideoMedia for an existing regular file at v.path when Utils.initVideoMedia accepts
     * it, otherwise null.
     */
    public static VideoMedia toVideoMediaItem(Context context, VideoItem v) {
        if(v == null)
            return null;
        VideoMedia tmp = new VideoMedia();
        File file = new File(v.path);
        if(!file.exists() || !file.isFile())
            return null;
        tmp.setPath(v.path);
        if(Utils.initVideoMedia(context, tmp))
            return tmp;
        return null;
    }

    /**
     * Gives an ImageMedia for an existing regular file with a fixed duration of 4000, rotation
     * from the EXIF orientation tag and size from EXIF or the decoded header; missing size or any
     * exception gives null.
     */
    public static ImageMedia toImageMediaItem(Context context, ImageItem v) {
        if(v == null)
            return null;
        ImageMedia tmp = new ImageMedia();
        File file = new File(v.path);
        if(!file.exists() || !file.isFile())
            return null;
        tmp.setPath(v.path);
        tmp.setDuration(4000L);
        try {
            ExifInterface exif = new ExifInterface(v.path);
            int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations set a rotation; normal, mirrored and transposed
            // orientations leave it unset.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    tmp.setRotation(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    tmp.setRotation(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    tmp.setRotation(270);
                    break;
            }
            int width = 0, height = 0;
            try {
                width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            }catch (Exception e) {
                e.printStackTrace();
            }
            if(width == 0 || height == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills outWidth and outHeight from the header without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(v.path, options);
                width = options.outWidth;
                height = options.outHeight;
            }
            if(width == 0 || height == 0)
                return null;
            tmp.setWidth(width);
            tmp.setHeight(height);
            return tmp;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // mediaType: 1 for an image, 3 for a video
    public static File getOutputMediaFile(Context context, int mediaType) {
        // The folder sits at the external storage root, named after the app with spaces turned
        // into underscores; failing to create it gives null.
        String appName = context.getString(R.string.app_name).replaceAll(" ", "_");
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + appName);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Log.d("UriUtils", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssS").format(new Date());
        File mediaFile;
        // Names carry the time down to milliseconds, so two calls in the same millisecond get the
        // same name; only the path is built, no file is created.
        if (mediaType == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_"+ timeStamp + ".jpg");
        } else if(mediaType == 3){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }
}
