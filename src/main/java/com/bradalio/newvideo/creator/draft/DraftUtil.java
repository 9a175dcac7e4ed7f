/*
 * Stores and restores editor drafts as files under the app's package folder on external storage,
 * keeps an index of draft names in preferences, and builds thumbnail bitmaps for draft media. A
 * draft is a Parcelable flattened to bytes, Base64-encoded and written as text. getDraft reverses
 * this into a Parcel rewound to position 0, which the caller reads back in the same field order.
 * saveDraft writes the file before it adds the name to the JSON list under the "draft_file" key,
 * and saveDraftsNames overwrites that list as a whole. Thumbnails are scaled through BitmapUtils
 * and then rotated to match their EXIF orientation.
 */
package com.bradalio.newvideo.creator.draft;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradalio.newvideo.creator.utils.BitmapUtils;
import com.bradalio.newvideo.creator.utils.MvPreferencesUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class DraftUtil {

    /**
     * Flattens the object into a pooled Parcel, copies out its raw bytes and returns the Parcel to
     * the pool; the byte array outlives the recycle.
     */
    private static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcel.setDataPosition(0);
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * The rewind is needed because unmarshall leaves the position at the end of the data, and
     * reads would otherwise start past it.
     */
    private static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        // The caller owns the returned Parcel and is the one to recycle it.
        return parcel;
    }

    public static void saveDraft(Context ctx, Parcelable parcelable, String name) {
        // Null or empty arguments, or a draft folder that can't be created, end the call silently
        // with nothing written.
        if (parcelable == null || ctx == null || TextUtils.isEmpty(name)) return;
        if (!checkDraftDir(ctx)) return;
        BufferedWriter bufferedWriter = null;
        try {
            String string = Base64.encodeToString(marshall(parcelable), Base64.DEFAULT);
            // FileOutputStream truncates any existing file, so saving under an existing name
            // replaces that draft's contents.
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + ctx.getPackageName() + File.separator + "draft" + File.separator + name))));
            bufferedWriter.write(string);

        } catch (Exception e) {
            e.printStackTrace();
            // A write failure, or a close failure below, returns before the index update, so a
            // name is listed only when its file was written and closed.
            return;
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        try {
            // The name is appended without checking the existing entries, so saving twice under
            // one name lists it twice.
            String drafts = MvPreferencesUtil.get(ctx, "draft_file", "draft_file");
            List<String> draftList = new ArrayList<>();
            if (!TextUtils.isEmpty(drafts)) {
                draftList = new Gson().fromJson(drafts, new TypeToken<ArrayList<String>>() {
                }.getType());
            }
            draftList.add(name);
            String json = new Gson().toJson(draftList, new TypeToken<ArrayList<String>>() {
            }.getType());
            MvPreferencesUtil.save(ctx, "draft_file", "draft_file", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole stored name list with the given one. A null list or context does nothing,
     * and serialization or storage errors are swallowed.
     */
    public static void saveDraftsNames(ArrayList<String> draftList, Context ctx){
        if (draftList != null && ctx != null) {
            try {
                String json = new Gson().toJson(draftList, new TypeToken<ArrayList<String>>() {
                }.getType());
                MvPreferencesUtil.save(ctx, "draft_file", "draft_file", json);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null when the file is missing, empty or not valid Base64. ctx must be non-null,
     * because only IO and decode errors are caught here.
     */
    public static Parcel getDraft(Context ctx, String name) {
        BufferedReader reader = null;
        Parcel parcel = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + ctx.getPackageName() + File.separator + "draft" + File.separator + name))));
            StringBuilder sb = new StringBuilder();
            String str;
            // Lines are joined without separators; Base64.DEFAULT wraps its output into lines, and
            // the decoder accepts the rejoined text.
            while ((str = reader.readLine()) != null) {
                sb.append(str);
            }
            String s = sb.toString();

            if (!TextUtils.isEmpty(s)) {
                parcel = unmarshall(Base64.decode(s, Base64.DEFAULT));
            }
            return parcel;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return parcel;
    }


    /**
     * Creates the draft folder if it is missing. Returns false if creation fails or if the path
     * exists as a plain file.
     */
    private static boolean checkDraftDir(Context ctx) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ctx.getPackageName() + File.separator + "draft");
            if (!dir.exists()) {
                return dir.mkdirs();
            }
            return dir.isDirectory();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null for an empty path or when no bitmap can be read. display is passed unchanged to
     * the BitmapUtils scaling calls.
     */
    public static Bitmap getDraftIcon(String draft_path, int display, boolean isVideo) {
        Bitmap resultbitmap = null;
        if (!TextUtils.isEmpty(draft_path)) {
            Bitmap sourceBitmap = null;
            if (isVideo) {
                MediaMetadataRetriever mediaMetadataRetriever = null;
                try {
                    mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(draft_path);
                    // Grabs a frame with no time given. A failure leaves sourceBitmap null, and
                    // the method then returns null.
                    sourceBitmap = mediaMetadataRetriever.getFrameAtTime();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mediaMetadataRetriever != null) {
                        try {
                            mediaMetadataRetriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (sourceBitmap != null && !sourceBitmap.isRecycled())
                    sourceBitmap = BitmapUtils.sampeZoomFromBitmap(sourceBitmap, display);
            } else {
                sourceBitmap = BitmapUtils.sampeZoomFromFile(draft_path, display);
            }
            if (sourceBitmap == null) return null;

            try {
                // For a 90-degree tag, a 200x100 source comes out 100x200. Any other orientation
                // value, including flips, leaves the matrix as identity.
                ExifInterface exif = new ExifInterface(draft_path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                Matrix matrix = new Matrix();
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                    default:
                        break;
                }
                resultbitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
                resultbitmap = sourceBitmap;
            }
        }
        return resultbitmap;
    }
}
