/*
 * Drives one recording through pause, resume and stop by sending the PendingIntent of each action
 * in the notification. After each tap it checks that the reposted notification offers the opposite
 * first action and that the recorder reaches the matching state. RecorderHost starts the service
 * and hands it the service intents each tap produces.
 */
package com.quanevex.screen.recorder.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.quanevex.screen.recorder.model.RecorderState;
import com.quanevex.screen.recorder.service.RecorderService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

/**
 * From the recording notification: each action the recording notification carries goes
 * through NotificationClickReceiver and RecorderManager to RecorderService, which pauses, resumes
 * or stops the recording and reposts the notification with the next action.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {

    /**
     * grantAll runs when each test instance is built, so permissions, overlays and storage stats
     * are in place before the service starts.
     */
    private final RecorderHost host = new RecorderHost().grantAll();

    @After
    public void tearDown() {
        // close stops a recording still running and resets the shared singletons, which would
        // otherwise carry into the next test in this JVM.
        host.close();
    }


    @Test
    public void pauseResumeAndStopFromTheNotification() throws Exception {
        RecorderService service = host.startRecording();
        ShadowService shadowService = shadowOf(service);
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification recording = shadowService.getLastForegroundNotification();
        // Only the first action is checked by position, because it flips between Pause and Resume;
        // Stop is found by title in tap.
        assertEquals("Pause", recording.actions[0].title.toString());

        tap(recording, "Pause");
        // After a tap the notification is read back from NotificationManager under the id 8191,
        // not from the foreground record of the start.
        Notification paused = shadowOf(nm).getNotification(8191);
        assertEquals("Resume", paused.actions[0].title.toString());
        // The state is posted from the recorder's own thread, so awaitState polls for it instead
        // of reading it once.
        host.awaitState(RecorderState.State.PAUSE);

        tap(paused, "Resume");
        Notification resumed = shadowOf(nm).getNotification(8191);
        assertEquals("Pause", resumed.actions[0].title.toString());
        host.awaitState(RecorderState.State.RECORDING);

        tap(resumed, "Stop");
        // Stop ends both the foreground state and the service itself.
        assertTrue(shadowService.isStoppedBySelf());
        assertTrue(shadowService.isForegroundStopped());
        host.awaitState(RecorderState.State.STOP);
    }

    /** The user taps the action with this title; the system sends its PendingIntent and delivers what follows. */
    private void tap(Notification n, String title) throws Exception {
        for (Notification.Action a : n.actions) {
            if (a.title.toString().equals(title)) {
                // Sending the PendingIntent only queues its broadcast, so the main looper must be
                // idled before the receiver's service start exists for deliver to find.
                a.actionIntent.send();
                shadowOf(Looper.getMainLooper()).idle();
                host.deliver();
                return;
            }
        }
        // Reached when no action carries the title, for example a Resume tap on a notification
        // that only offers Pause.
        throw new AssertionError("no action " + title);
    }
}
