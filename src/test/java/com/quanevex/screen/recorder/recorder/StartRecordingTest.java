/*
 * Walks the start path through the real screens. The record button opens VideoSizeActivity, whose
 * resolution dialog opens MediaProjectionRequestActivity, and the capture prompt there is answered
 * with a grant. The PREPARE intent then puts the service in the foreground as a media-projection
 * service. With a countdown selected, START must not be sent within 2 s of looper time but must be
 * within 4 s, after which the recorder reaches RECORDING.
 */
package com.quanevex.screen.recorder.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.model.ConfigManager;
import com.quanevex.screen.recorder.model.RecorderState;
import com.quanevex.screen.recorder.recorder.config.MediaRecorderConfigManager;
import com.quanevex.screen.recorder.service.RecorderService;
import com.quanevex.screen.recorder.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The home screen's record button, the resolution list, the capture prompt, then
 * RecorderService's PREPARE, the countdown and START: the service records in the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRecordingTest {

    private final RecorderHost host = new RecorderHost().grantAll();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void recordButtonStartsTheRecorderService() throws Exception {
        // Position 1 selects a countdown; RecorderHost.startRecording sets 0 to skip it.
        ConfigManager.getInstance().setConfigDelayPosition(1);
        MainActivity main = host.open(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Drops whatever the home screen started on its own, so the next started activity is the
        // one the record button opens.
        shadowOf(host.app).clearNextStartedActivities();
        main.findViewById(R.id.main_record_image).performClick();

        Intent size = shadowOf(host.app).getNextStartedActivity();
        assertEquals(VideoSizeActivity.class.getName(), size.getComponent().getClassName());
        host.open(VideoSizeActivity.class, size);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView rows = list.findViewById(R.id.dialog_recyclerview);
        // The dialog's list is never laid out by a window here, so it is measured and laid out by
        // hand. Otherwise findViewHolderForAdapterPosition returns null and the click below fails.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // the current resolution's row confirms it
        int current = MediaRecorderConfigManager.getInstance().getVideoResolutionPosition();
        rows.findViewHolderForAdapterPosition(current).itemView.performClick();

        Intent request = shadowOf(host.app).getNextStartedActivity();
        assertEquals(RecorderManager.MediaProjectionRequestActivity.class.getName(), request.getComponent().getClassName());
        Activity prompt = host.open(RecorderManager.MediaProjectionRequestActivity.class, request);
        // the system's capture prompt, answered "Start now"
        Intent capture = host.nextStartedForResult(prompt);
        // Feeds the grant back to the prompt activity as its activity result, as the system would
        // after the user accepts.
        shadowOf(prompt).receiveResult(capture, Activity.RESULT_OK, RecorderHost.projectionGrant());

        // deliver creates the service on its first intent and hands it the PREPARE start.
        RecorderService service = host.deliver();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, service.getForegroundServiceType());
        // the 3 s countdown, then START
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // peek leaves the queue untouched, so the START intent is still there for the deliver
        // below.
        assertNull("START sent before the countdown ended", shadowOf(host.app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // By 4 s of looper time the countdown has sent START, which is delivered here.
        host.deliver();
        host.awaitState(RecorderState.State.RECORDING);
    }
}
