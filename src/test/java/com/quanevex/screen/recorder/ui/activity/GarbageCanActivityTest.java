/*
 * Tests the recycle bin through the screens, using the Screens helper to insert rows, open
 * activities and wait on conditions. The first test deletes two recordings through the confirm
 * dialog and sees their files kept and their rows in the bin. It then recovers one back to the
 * home list and purges the other, whose file goes. The second test purges a bin entry whose file
 * was already deleted. Rows are found by the text of their name view, so list order does not
 * matter.
 */
package com.quanevex.screen.recorder.ui.activity;

import static com.quanevex.screen.recorder.Screens.recording;
import static com.quanevex.screen.recorder.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.Screens;
import com.quanevex.screen.recorder.database.recycle_video.RecycleVideoItem;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.viewmodel.RecycleVideoListViewModel;
import com.quanevex.screen.recorder.viewmodel.VideoListViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Recycle bin through the screens: delete from the list, then recover and purge in the bin. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GarbageCanActivityTest {

    @After
    public void tearDown() throws Exception {
        // Closes what Screens opened, so later tests start without leftover screens or rows.
        Screens.finish();
    }

    // The shown row of the list whose name view reads this name, or null.
    private static View row(RecyclerView list, String name) {
        // A hidden list counts as having no rows, and only attached children are searched, so a
        // row scrolled out of view also returns null.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.rv_item_video_name);
            // contentEquals compares against the view's CharSequence without requiring a String.
            if (view != null && name.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void deletedRecordingsWaitInTheBinToBeRecoveredOrPurged() throws Exception {
        Application app = Screens.start();
        long now = System.currentTimeMillis();
        // Each recording gets its own id, 401 and 402, so both rows are stored.
        VideoItem keep = recording(401, "keep.mp4", now);
        VideoItem purge = recording(402, "purge.mp4", now);
        new VideoListViewModel().insert(keep, purge);
        MainActivity main = Screens.open(MainActivity.class, null);
        RecyclerView videos = main.findViewById(R.id.rv_video_list);
        for (String name : new String[]{"keep.mp4", "purge.mp4"}) {
            // The list loads asynchronously, so each row is awaited before its delete button is
            // tapped.
            waitFor(() -> row(videos, name) != null);
            row(videos, name).findViewById(R.id.rv_item_delete).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_confirm).performClick();
            waitFor(() -> row(videos, name) == null);
        }
        // The empty view shows once both rows are gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ly_empty).getVisibility());
        // Deleting from the list moves a recording to the bin and leaves its file on disk.
        assertTrue(new File(purge.path).exists());

        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.main_recycle).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(GarbageCanActivity.class.getName(), open.getComponent().getClassName());
        GarbageCanActivity bin = Screens.open(GarbageCanActivity.class, open);
        RecyclerView binned = bin.findViewById(R.id.recyclerview);
        waitFor(() -> row(binned, "keep.mp4") != null && row(binned, "purge.mp4") != null);
        // In the bin, empty_view is visible while entries exist and hides on an empty bin.
        assertEquals(View.VISIBLE, bin.findViewById(R.id.empty_view).getVisibility());

        row(binned, "keep.mp4").findViewById(R.id.rv_item_recover).performClick();
        // Recover must both add the row back to the home list and remove it from the bin.
        waitFor(() -> row(videos, "keep.mp4") != null && row(binned, "keep.mp4") == null);

        row(binned, "purge.mp4").findViewById(R.id.rv_item_del).performClick();
        // Purging the last entry leaves no rows and hides the clear-all view.
        waitFor(() -> binned.getChildCount() == 0 && bin.findViewById(R.id.empty_view).getVisibility() == View.GONE);
        assertFalse(new File(purge.path).exists());
        assertTrue(new File(keep.path).exists());
    }

    @Test
    public void aBinnedRecordingWhoseFileIsGoneCanStillBePurged() throws Exception {
        Screens.start();
        long now = System.currentTimeMillis();
        // The bin entry is built from a recording, then given the add time and video flag that a
        // bin row carries.
        RecycleVideoItem gone = new RecycleVideoItem(recording(403, "gone.mp4", now));
        gone.addTime = now;
        gone.isVideo = true;
        // removed elsewhere, e.g. by a file manager, while in the bin
        assertTrue(new File(gone.path).delete());
        new RecycleVideoListViewModel().insert(gone);

        // The bin is opened with no intent, straight from the stored entry.
        GarbageCanActivity bin = Screens.open(GarbageCanActivity.class, null);
        RecyclerView binned = bin.findViewById(R.id.recyclerview);
        waitFor(() -> row(binned, "gone.mp4") != null);
        row(binned, "gone.mp4").findViewById(R.id.rv_item_del).performClick();
        // the row leaves the list and the record the database (the clear-all view hides on an empty bin)
        waitFor(() -> row(binned, "gone.mp4") == null && bin.findViewById(R.id.empty_view).getVisibility() == View.GONE);
    }
}
