/*
 * Checks the start of the app: the splash starts MainActivity after its 3 s delay and finishes
 * itself, and home shows three named tabs whose pages are the video list, image list and edit
 * fragments. A second test leaves the splash after 1 s and checks that no home screen starts once
 * the delay has passed. Screens.start re-initialises utilcode, empties the FileProvider cache and
 * clears the database before each test. Screens.open keeps every screen it opens so that tearDown
 * can destroy them. The main looper's clock is driven by idleFor, so the 3 s delay passes without
 * real waiting.
 */
package com.quanevex.screen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quanevex.screen.recorder.ui.activity.MainActivity;
import com.quanevex.screen.recorder.ui.fragment.EditFragment;
import com.quanevex.screen.recorder.ui.fragment.ImageListFragment;
import com.quanevex.screen.recorder.ui.fragment.VideoListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Start: the splash hands over to the home screen after 3 s, and home has its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @After
    public void tearDown() throws Exception {
        // Destroys every screen opened through Screens.open, then clears the database so the next
        // test starts empty.
        Screens.finish();
    }

    @Test
    public void splashOpensHomeAfterThreeSecondsWithThreeTabs() throws Exception {
        Application app = Screens.start();
        LaunchActivity splash = Screens.open(LaunchActivity.class, null);
        // 2900 ms is just short of the 3000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        // 3100 ms in all, past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The splash finishes itself when it hands over.
        assertTrue(splash.isFinishing());

        // Opened from the intent the splash started, as the system would.
        MainActivity main = Screens.open(MainActivity.class, home);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        String[] names = {app.getString(R.string.tab_recorder), app.getString(R.string.tab_photo), app.getString(R.string.tab_edit)};
        for (int i = 0; i < 3; i++) {
            // Each tab's name is in its custom view, not its text.
            TextView name = tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_name);
            assertEquals(names[i], name.getText().toString());
        }
        ViewPager pages = main.findViewById(R.id.vp_main);
        assertEquals(0, pages.getCurrentItem());
        Class<?>[] kinds = {VideoListFragment.class, ImageListFragment.class, EditFragment.class};
        for (int i = 0; i < 3; i++) {
            // instantiateItem creates the fragment for each position, and its exact class is
            // compared.
            Object page = pages.getAdapter().instantiateItem(pages, i);
            assertEquals(kinds[i], page.getClass());
        }
        // Home stays open after start.
        assertFalse(main.isFinishing());
    }

    @Test
    public void leavingSplashBeforeDelayOpensNoHome() throws Exception {
        Application app = Screens.start();
        // Built here rather than through Screens.open so the test drives its lifecycle itself and
        // tearDown does not destroy it a second time.
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        splash.get().onBackPressed();
        // Paused, stopped and destroyed as a back press would lead to on a device.
        splash.pause().stop().destroy();
        assertTrue(splash.get().isDestroyed());

        // 1000 + 3000 ms passes the 3 s delay, so any handover still pending would have fired by
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
