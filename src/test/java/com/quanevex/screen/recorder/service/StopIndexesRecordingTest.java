/*
 * Starts a recording through RecorderHost, stops it through RecorderManager and delivers the
 * resulting service intent. It then checks that RecordResultActivity was started with a file_path
 * inside the save folder, named with the resolution. It polls until the VideoItem row for that
 * path appears. Finally it opens the activity and waits for its cancel button to get a listener
 * before tapping it.
 */
package com.quanevex.screen.recorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.database.video.VideoListDataSource;
import com.quanevex.screen.recorder.recorder.config.MediaRecorderConfigManager;
import com.quanevex.screen.recorder.recorder.RecorderHost;
import com.quanevex.screen.recorder.recorder.RecorderManager;
import com.quanevex.screen.recorder.ui.activity.RecordResultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stopping a recording indexes its file as a VideoItem row and opens RecordResultActivity on
 * it, which finds the row and offers its actions.
 */
@RunWith(RobolectricTestRunner.class)
public class StopIndexesRecordingTest {

    private final RecorderHost host = new RecorderHost().grantAll();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void stopIndexesTheFileAndOpensTheResult() throws Exception {
        host.startRecording();
        // stopRecording only sends a service intent, and deliver below hands it to the service.
        RecorderManager.getInstance().stopRecording();
        host.deliver();

        Intent result = shadowOf(host.app).getNextStartedActivity();
        assertEquals(RecordResultActivity.class.getName(), result.getComponent().getClassName());
        String path = result.getStringExtra("file_path");
        File file = new File(path);
        // Both sides are absolute paths, so a relative save path from the config still compares
        // equal.
        assertEquals(new File(MediaRecorderConfigManager.getInstance().getSavePath()).getAbsolutePath(), file.getParent());
        // The name ends with the video size, for example -1080x2340.mp4, after the same timestamp
        // form as screenshots.
        assertTrue(file.getName().matches("Screenshots-\\d{8}-\\d{6}-\\d+x\\d+\\.mp4"));

        AtomicReference<VideoItem> row = new AtomicReference<>();
        long end = System.currentTimeMillis() + 5000;
        while (row.get() == null && System.currentTimeMillis() < end) {
            // findByPath answers through a callback, so it is asked again each round while the
            // looper is idled between tries.
            VideoListDataSource.getInstance().findByPath(path, row::set);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("VideoItem row for " + path, row.get());
        assertTrue(row.get().fromRecorder);
        assertEquals(file.getName(), row.get().name);

        RecordResultActivity activity = host.open(RecordResultActivity.class, result);
        end = System.currentTimeMillis() + 5000;
        // The wait also ends if the activity finishes, so a run where the row is not found fails
        // at assertFalse instead of timing out.
        while (!activity.findViewById(R.id.dialog_cancel).hasOnClickListeners() && !activity.isFinishing()
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.dialog_cancel).performClick();
        // Cancel closes the result screen.
        assertTrue(activity.isFinishing());
    }
}
