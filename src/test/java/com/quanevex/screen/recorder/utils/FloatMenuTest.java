/*
 * Drives the recorder through idle, recording and stopped with a RecorderHost, opening the float
 * ball's menu and tapping its first item in each state. Robolectric's record of started activities
 * and services shows what each tap did. openMenu finds the ball among the windows added to the
 * shadow WindowManager, taps it, and gathers the children of the FrameLayout windows as the menu
 * items.
 */
package com.quanevex.screen.recorder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quanevex.screen.recorder.model.ConfigManager;
import com.quanevex.screen.recorder.recorder.RecorderHost;
import com.quanevex.screen.recorder.recorder.RecorderManager;
import com.quanevex.screen.recorder.recorder.VideoSizeActivity;
import com.quanevex.screen.recorder.model.RecorderState;
import com.quanevex.screen.recorder.service.RecorderService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The float ball's menu follows the recorder's state. Idle, its first item starts a recording
 * (VideoSizeActivity); while recording, it pauses; after the stop it is the idle menu again.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

    /**
     * tearDown closes the host after each test.
     */
    private final RecorderHost host = new RecorderHost().grantAll();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void menuSwitchesBetweenIdleAndRecording() throws Exception {
        ConfigManager.getInstance().setUseFloat(true);
        // Idling the main looper lets the float ball's window be added before openMenu looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();

        List<View> menu = openMenu(host);
        menu.get(0).performClick();
        // The next started activity is the one the idle menu's first item launched.
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(VideoSizeActivity.class.getName(), started.getComponent().getClassName());

        host.startRecording();
        menu = openMenu(host);
        menu.get(0).performClick();
        // While recording, the first item sends ACTION_PAUSE to RecorderService instead of
        // starting an activity.
        Intent pause = shadowOf(host.app).getNextStartedService();
        assertEquals(RecorderService.ACTION_PAUSE, pause.getAction());

        RecorderManager.getInstance().stopRecording();
        // The stop is delivered and the STOP state awaited, so the menu is reopened only after the
        // recorder reports it has stopped.
        host.deliver();
        host.awaitState(RecorderState.State.STOP);
        menu = openMenu(host);
        menu.get(0).performClick();
        started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(VideoSizeActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Taps the ball shown at the right edge and returns the items of the menu window it opens. */
    private static List<View> openMenu(RecorderHost host) {
        WindowManager wm = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        View ball = null;
        for (View v : shadow.getViews()) {
            // A view matches only if its class name ends in $Ball and its window x is above 0; if
            // several match, the last one in the list is kept.
            if (v.getClass().getName().endsWith("$Ball") && ((WindowManager.LayoutParams) v.getLayoutParams()).x > 0) {
                ball = v;
            }
        }
        assertNotNull("float ball shown", ball);
        ball.performClick();
        List<View> items = new ArrayList<>();
        for (View v : shadow.getViews()) {
            // The exact class check counts only plain FrameLayout windows, not subclasses of it.
            if (v.getClass() == FrameLayout.class) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    items.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        // Children of every matching window are pooled, so this fails if no menu opened or if
        // extra FrameLayout windows are present.
        assertEquals(4, items.size());
        return items;
    }
}
