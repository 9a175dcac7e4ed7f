/*
 * Gives the picker a fake MediaStore holding one camera video and a recording in the app's Movies
 * folder, whose duration and size are set on Robolectric's metadata retriever, then opens the
 * picker for videos. After the gallery pages load, the test checks the album tabs, taps two items
 * on the "All" page and presses next. It then expects the next activity to start and the static
 * galleryMedias to hold both picks with their files and durations. Last, openCamera must start an
 * image capture whose output URI belongs to the app's FileProvider.
 */
package com.bradalio.newvideo.creator.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.VideoMainActivity;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.VideoMedia;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The picker lists the device's videos and the app's recordings, hands the pick on, and gives the camera a file. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {

    /** The host's MediaStore: the video table holds the rows a test inserts, the image table none. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test can clear and read the rows that the provider instance registered by
         * Robolectric holds; the test clears it first so rows from an earlier run don't count.
         */
        static final List<ContentValues> videos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so every requested column exists even when
            // no row is added.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only URIs with /video/ in their path return rows; image queries get an empty cursor.
            if (uri.getPath().contains("/video/")) {
                for (ContentValues row : videos) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // A column the test did not put in the row comes back null.
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            videos.add(values);
            // The new row's id is the list size, so the first insert gives the table URI ending in
            // /1.
            return Uri.withAppendedPath(uri, String.valueOf(videos.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedVideosGoToTheNextActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.videos.clear();
        // Registered under the MediaStore authority so that the content resolver sends MediaStore
        // queries and inserts here.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // a camera video (its file anywhere: the scan only checks that it exists) indexed by MediaStore
        File camera = write(new File(app.getExternalCacheDir(), "DCIM/Camera/trip.mp4"));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.VideoColumns._ID, "7");
        row.put(MediaStore.Video.VideoColumns.DATA, camera.getAbsolutePath());
        row.put(MediaStore.Video.VideoColumns.BUCKET_ID, "11");
        row.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, "Camera");
        // 8000 ms; with the recording's 5000 ms the picks below add up to 13000.
        row.put(MediaStore.Video.VideoColumns.DURATION, 8000L);
        row.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, 1500L);
        row.put(MediaStore.Video.VideoColumns.WIDTH, 160);
        row.put(MediaStore.Video.VideoColumns.HEIGHT, 90);
        // Goes through the resolver, which calls insert on the provider above.
        app.getContentResolver().insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), row);
        // a recording in the app's own Movies folder, read through its metadata
        File recording = write(new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "rec.mp4"));
        // The shadow looks metadata up by this path, so it has to match the file the picker reads.
        DataSource source = DataSource.toDataSource(recording.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");

        Intent next = new Intent(app, VideoMainActivity.class);
        // setup takes the activity through create, start and resume.
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class,
                new MediaPickerActivity.Builder(app, "Video", false, next).build()).setup().get();
        ViewPager pager = picker.findViewById(R.id.gallery_pager);
        // Waits up to 100 rounds of 50 ms (5 s) for the gallery pages, idling the main looper each
        // round so the loaded albums are delivered.
        for (int i = 0; i < 100 && pager.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TabLayout tabs = picker.findViewById(R.id.gallery_tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("All", "ScreenRecoder", "Camera", "Recent"), names);

        // Page 0 is the "All" tab.
        RecyclerView all = (RecyclerView) pager.getChildAt(0);
        // "All" gathers every album, so the camera video shows twice there (Camera and Recent)
        assertEquals(3, all.getAdapter().getItemCount());
        // Taps the first two positions; the 13000 ms total below shows they are the camera video
        // and the recording, not the camera video twice.
        for (int i = 0; i < 2; i++) {
            all.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imgView).performClick();
        }
        // Runs the work the taps posted, so the count label and the next button are updated.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 Videos selected", ((TextView) picker.findViewById(R.id.media_picker_sel_textView)).getText().toString());
        View nextBtn = picker.findViewById(R.id.media_picker_next_btn);
        assertTrue(nextBtn.isEnabled());
        // Cleared so the next read returns only what the next button starts.
        shadowOf(app).clearNextStartedActivities();
        nextBtn.performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(VideoMainActivity.class.getName(), started.getComponent().getClassName());
        // The picks are handed on in a static list, not through the intent.
        List<BaseMedia> picked = MediaPickerActivity.galleryMedias;
        assertEquals(2, picked.size());
        long total = 0;
        for (BaseMedia media : picked) {
            assertTrue(media instanceof VideoMedia);
            assertTrue(new File(media.getPath()).exists());
            total += media.getDuration();
        }
        // 8000 + 5000 ms.
        assertEquals(13000L, total);

        // The camera is handed a file of the app's own provider to write the photo to.
        picker.openCamera();
        // The capture intent is the next one started after openCamera.
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The authority is the package name plus ".utilcode.fileprovider".
        assertEquals(app.getPackageName() + ".utilcode.fileprovider", output.getAuthority());
    }

    /**
     * Creates parent folders, then writes 64 zero bytes so the file exists and is not empty.
     */
    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        return file;
    }
}
