/*
 * Exercises the recordings tab through touches and dialogs. setUp starts the app through Screens
 * before each test, and tearDown finishes it afterwards. openList inserts recordings, opens the
 * home screen, and waits until every inserted name shows as a row. Helpers read the row names,
 * send a raw down/up touch pair, and rename the first row through its more menu. The tests cover
 * the date header and time filter, renaming the file on disk, and the content URIs handed to share
 * and view intents.
 */
package com.quanevex.screen.recorder.ui.fragment;

import static com.quanevex.screen.recorder.Screens.recording;
import static com.quanevex.screen.recorder.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.Screens;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.ui.activity.MainActivity;
import com.quanevex.screen.recorder.viewmodel.VideoListViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Recordings tab of the home screen, driven through its rows and menus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoListFragmentTest {

    /**
     * Set in setUp before each test; its shadow records the activities the app starts.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Screens.start();
    }

    @After
    public void tearDown() throws Exception {
        Screens.finish();
    }

    /**
     * Collects the names of attached rows in child order; it returns an empty list while the list
     * is not VISIBLE and skips children with no name view.
     */
    private static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.rv_item_video_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Sends ACTION_DOWN and then ACTION_UP 10 ms apart at (5, 5) in the view's own coordinates
     * through dispatchTouchEvent, so touch listeners see them as well as the view's own click
     * handling.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private RecyclerView openList(VideoItem... items) throws Exception {
        // The items go in before the screen opens, so its first load already holds them.
        new VideoListViewModel().insert(items);
        MainActivity main = Screens.open(MainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.rv_video_list);
        // Waits for exactly items.length names; a missing or extra row keeps it waiting.
        waitFor(() -> shownNames(list).size() == items.length);
        return list;
    }

    @Test
    public void recordingsShowAsRowsAndTheTimeFilterKeepsTodaysOnly() throws Exception {
        long now = System.currentTimeMillis();
        RecyclerView list = openList(recording(301, "today.mp4", now),
                recording(302, "old.mp4", now - 40L * 24 * 3600 * 1000));
        assertTrue(shownNames(list).contains("old.mp4"));
        // the older day's first row has its date header above it
        assertEquals(SizeUtils.dp2px(35), list.getLayoutManager().getTopDecorationHeight(list.getChildAt(1)));
        // Two parents up from the list is the tab's view, where the filter controls sit.
        View tab = (View) list.getParent().getParent();

        // The filter is opened with the raw touch pair, not performClick.
        tap(tab.findViewById(R.id.time_filter_click));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.fi_today).performClick();
        // Today keeps only the row created now, since old.mp4 is 40 days back.
        waitFor(() -> shownNames(list).size() == 1);
        assertEquals("today.mp4", shownNames(list).get(0));
        assertEquals("Today", ((TextView) tab.findViewById(R.id.time_filter_name)).getText().toString());
    }

    private static void renameFirstRow(RecyclerView list, String name) {
        tap(list.getChildAt(0).findViewById(R.id.rv_item_more));
        shadowOf(Looper.getMainLooper()).idle();
        // edit_1_v in the more menu opens the rename dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_1_v).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.dialog_message)).setText(name);
        rename.findViewById(R.id.dialog_tv_confirm).performClick();
    }

    @Test
    public void renamingThroughTheMoreMenuRenamesTheFileAndTheRow() throws Exception {
        VideoItem item = recording(311, "before.mp4", System.currentTimeMillis());
        RecyclerView list = openList(item);

        renameFirstRow(list, ""); // an empty name renames nothing
        // The empty attempt must leave the file at its old path.
        assertTrue(new File(item.path).exists());
        renameFirstRow(list, "after");

        // "after" gains the .mp4 extension and the file stays in the same folder.
        waitFor(() -> shownNames(list).contains("after.mp4"));
        assertTrue(new File(new File(item.path).getParent(), "after.mp4").exists());
        assertFalse(new File(item.path).exists());
    }

    @Test
    public void sharingOrViewingARowSendsTheVideoAsAContentUri() throws Exception {
        RecyclerView list = openList(recording(321, "share.mp4", System.currentTimeMillis()));
        shadowOf(app).clearNextStartedActivities();

        list.getChildAt(0).findViewById(R.id.rv_item_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Share wraps the send intent in a chooser, and the inner intent is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The recipient is handed a content URI rather than a file path, yet the path still ends
        // with the file name.
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith("share.mp4"));

        // The row's viewer button hands an outside player the same kind of URI.
        list.getChildAt(0).findViewById(R.id.rv_item_rename).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // The read-grant flag lets the outside player open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
