/*
 * Sends the notification's TOOL action straight to NotificationClickReceiver and checks that it
 * starts RecorderToolActivity. The test opens that activity through RecorderHost and taps the
 * panel's screenshot box. Views held by the shadow window manager are counted before and after, so
 * the number of screenshot balls must go from 0 to 1, and the activity must be finishing. The host
 * is built with every grant and closed after each test.
 */
package com.quanevex.screen.recorder.uper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.receiver.NotificationClickReceiver;
import com.quanevex.screen.recorder.recorder.RecorderHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The tools panel, opened from the notification's TOOL action; its screenshot box puts the
 * screenshot ball on screen and closes the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderToolTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh host with grantAll
     * already applied.
     */
    private final RecorderHost host = new RecorderHost().grantAll();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void screenshotBoxShowsTheScreenshotBall() {
        WindowManager wm = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        assertEquals(0, screenshotBalls(windows));

        // The receiver is called directly with the action string; no broadcast is sent.
        new NotificationClickReceiver().onReceive(host.app, new Intent("com.video.editor.effect.recorder.action.TOOL"));
        Intent tool = shadowOf(host.app).getNextStartedActivity();
        assertEquals(RecorderToolActivity.class.getName(), tool.getComponent().getClassName());
        RecorderToolActivity activity = host.open(RecorderToolActivity.class, tool);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the panel is the newest dialog.
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.r_sc_sw).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, screenshotBalls(windows));
        assertTrue(activity.isFinishing());
    }

    private static int screenshotBalls(ShadowWindowManagerImpl windows) {
        int n = 0;
        for (View v : windows.getViews()) {
            // A ball counts only if its class name ends in $Ball, an inner class named Ball, and
            // its layout x is 0; a Ball at any other x is not counted.
            if (v.getClass().getName().endsWith("$Ball") && ((WindowManager.LayoutParams) v.getLayoutParams()).x == 0) {
                n++;
            }
        }
        return n;
    }
}
