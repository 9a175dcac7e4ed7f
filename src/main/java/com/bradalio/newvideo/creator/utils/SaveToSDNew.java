/*
 * Writes a bitmap to a new timestamped file under the public Pictures folder on a background
 * thread. It then asks the media scanner to index the file and reports back on the main thread.
 * write does the file work and throws on any problem. saveImage catches that and sends it to
 * onSavingException instead of onSaveDone.
 */
package com.bradalio.newvideo.creator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a bitmap into the public Pictures/<albumName> folder and has the media scanner add it.
 */
public class SaveToSDNew {

    /**
     * Runs in the background; the listener hears the result on the main thread.
     */
    public static void saveImage(Context context, final Bitmap bitmap, final String albumName,
                                 final Bitmap.CompressFormat format, final SaveDoneListener listener) {
        // The background task captures only the application context, so the caller's context isn't
        // kept alive while saving.
        final Context appContext = context.getApplicationContext();
        AppExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = write(bitmap, albumName, format);
                    // Null MIME types let the scanner infer the type from the file extension. The
                    // listener is called without waiting for the scan to end.
                    MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, null, null);
                    AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // listener may be null, in which case the result is dropped.
                            if (listener != null) {
                                listener.onSaveDone(file.getAbsolutePath(), Uri.fromFile(file));
                            }
                        }
                    });
                } catch (final Exception e) {
                    AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSavingException(e);
                            }
                        }
                    });
                }
            }
        });
    }

    private static File write(Bitmap bitmap, String albumName, Bitmap.CompressFormat format) throws IOException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IOException("no bitmap to save");
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Formats other than PNG and JPEG get .webp.
        String ext = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ext);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // On an encode failure the partial file is deleted before throwing. The finally closes
            // the stream on both paths.
            if (!bitmap.compress(format, 100, out)) {
                file.delete();
                throw new IOException("cannot encode " + file);
            }
        } finally {
            out.close();
        }
        return file;
    }

    public interface SaveDoneListener extends MvSaveDoneListener {
    }
}
