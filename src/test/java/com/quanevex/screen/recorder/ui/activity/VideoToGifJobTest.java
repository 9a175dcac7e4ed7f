/*
 * Builds a fake 2-second video for Robolectric's media shadows and runs VideoToGifActivity's save
 * on it. An empty file supplies the path, and the shadow retriever gets a 2000 ms duration and
 * 32x24 frames, red before 1 s and blue after, at each time the job may ask for. The picked media
 * is handed over through MediaPickerActivity's static singeMedia before the activity is built.
 * After the save click the test polls the main looper until an activity starts, then decodes the
 * GIF named in the share intent and checks its first frame. Native graphics mode gives bitmaps
 * real pixels, so the colours can be read back.
 */
package com.quanevex.screen.recorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;

import com.bradalio.newvideo.creator.picker.MediaPickerActivity;
import com.bradalio.newvideo.creator.picker.utils.MediaItemRes;
import com.quanevex.screen.recorder.R;
import com.video.editor.effect.cut.save.GifImageShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/** A picked 2 s video becomes a GIF of its frames, and the GIF share screen is opened on that file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VideoToGifJobTest.CallingBackScanner.class)
public class VideoToGifJobTest {
    /** The host's media scanner answers each scan, as a device's does (Robolectric's only records it). */
    @Implements(MediaScannerConnection.class)
    public static class CallingBackScanner {
        /**
         * Stands in for MediaScannerConnection.scanFile: instead of scanning, it calls the
         * callback at once, on the calling thread, with a file URI for each path.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // One callback per path, in array order; an empty array gives no callbacks.
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }

    @Test
    public void saveWritesGifOfVideoFramesAndOpensShare() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // An empty file is enough, since the shadow retriever answers from the data registered for
        // this path rather than from the file's bytes.
        new FileOutputStream(video).close();
        String path = video.getAbsolutePath();
        // The duration string is in milliseconds and matches the videoDuration set on the picked
        // item.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // the video: red for its first second, blue after; frames at 15 fps and at the thumbnails' times
        for (int i = 0; i < 30; i++) {
            // i * 1000000 / 15 gives 15 fps frame times in microseconds: i = 15 lands on 1,000,000
            // µs, the first blue frame, and i = 29 on 1,933,333 µs, the last.
            addFrame(path, i * 1000000L / 15);
        }
        for (int i = 0; i < 8; i++) {
            // Eight frames every 250,000 µs, from 0 to 1,750,000 µs: four red, then four blue.
            addFrame(path, i * 250000L);
        }
        MediaItemRes picked = new MediaItemRes();
        picked.setData(path);
        picked.isVideo = true;
        picked.videoDuration = 2000;
        picked.videoWidth = 32;
        picked.videoHeight = 24;
        // Set before buildActivity, because this static field is how the activity is handed its
        // media.
        MediaPickerActivity.singeMedia = picked;

        VideoToGifActivity activity = Robolectric.buildActivity(VideoToGifActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.save_text).performClick();
        Intent share = null;
        // Up to 100 passes of 100 ms, about 10 s. Each pass idles the main looper so posted
        // results run, and the loop stops at the first started activity; if none starts, share
        // stays null.
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        assertEquals(GifImageShareActivity.class.getName(), share.getComponent().getClassName());
        File gif = new File(share.getStringExtra("ShareBmpPath"));
        // The GIF's folder is named after the app_name string.
        assertEquals(activity.getString(R.string.app_name), gif.getParentFile().getName());
        Bitmap first = BitmapFactory.decodeFile(gif.getPath());
        assertEquals(32, first.getWidth());
        assertEquals(24, first.getHeight());
        // (16, 12) is the centre of a 32x24 frame; red there means the first GIF frame comes from
        // the video's first second.
        assertEquals(Color.RED, first.getPixel(16, 12));
    }

    private static void addFrame(String path, long timeUs) {
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        // A frame before 1,000,000 µs (1 s) is red; from then on it is blue.
        frame.eraseColor(timeUs < 1000000L ? Color.RED : Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(path, timeUs, frame);
    }
}
