/*
 * Checks two overlays started from home-screen buttons. The brush button is selected and starts
 * BrushActivity, and the brush's close button finishes it and deselects the home button within two
 * seconds of looper time. The camera button adds one CameraView to WindowManager's views on its
 * first click and removes it on the second; cameras counts them.
 */
package com.quanevex.screen.recorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.recorder.RecorderHost;
import com.quanevex.screen.recorder.uper.CameraView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The brush and camera overlays from the home screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class BrushAndCameraTest {

    private final RecorderHost host = new RecorderHost().grantAll();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void brushButtonOpensTheBrushAndItsCloseButtonEndsIt() {
        MainActivity main = host.open(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Clears what MainActivity started on its own, so the next started activity is the brush.
        shadowOf(host.app).clearNextStartedActivities();
        main.findViewById(R.id.main_brush_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button's selected state shows that the brush is on.
        assertTrue(main.findViewById(R.id.main_brush_image).isSelected());

        Intent brush = shadowOf(host.app).getNextStartedActivity();
        assertEquals(BrushActivity.class.getName(), brush.getComponent().getClassName());
        BrushActivity activity = host.open(BrushActivity.class, brush);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.brush_close).performClick();
        // The close path finishes with delayed work, so the looper is run 2 s ahead before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertFalse(main.findViewById(R.id.main_brush_image).isSelected());
    }

    @Test
    public void cameraButtonTogglesTheCameraOverlay() {
        WindowManager wm = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        MainActivity main = host.open(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.main_camera_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Counting rather than checking presence also catches a second CameraView added on top of
        // the first.
        assertEquals(1, cameras(windows));
        main.findViewById(R.id.main_camera_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cameras(windows));
    }

    /**
     * Counts the CameraView instances among all views in WindowManager, overlays of every kind
     * included.
     */
    private static int cameras(ShadowWindowManagerImpl windows) {
        int n = 0;
        for (View v : windows.getViews()) {
            if (v instanceof CameraView) {
                n++;
            }
        }
        return n;
    }
}
