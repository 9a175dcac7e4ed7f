/*
 * Checks an Edit tab cell without the full home screen. EditFragment is hosted alone in a plain
 * FragmentActivity, committed synchronously, and the looper is idled so the cell list is laid out.
 * Clicking the cell at adapter position 4 must start MediaPickerActivity for videos with multiple
 * selection. That intent must carry a nested intent for VideoMainActivity with the MUSIC function.
 */
package com.quanevex.screen.recorder.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentActivity;

import com.bradalio.newvideo.creator.VideoMainActivity;
import com.bradalio.newvideo.creator.adapter.MainFuncAdapter;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;
import com.quanevex.screen.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Edit tab's cells open the media picker set up for the tool that follows it. */
@RunWith(RobolectricTestRunner.class)
public class EditFragmentTest {
    @Test
    public void addMusicCellOpensVideoPickerLeadingToTheEditorsMusicTool() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the fragment exists, so any permission check made on the click already
        // sees them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // the home screen's third tab, on its own (the home screen's other tabs open the recordings database)
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, EditFragment.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cells = host.findViewById(R.id.ry_content);
        shadowOf(app).clearNextStartedActivities();

        // findViewHolderForAdapterPosition only finds a holder that is laid out; position 4 is the
        // fifth cell.
        cells.findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("Video", picker.getStringExtra("resType"));
        // With a default of true, the assertion only passes if singe is present and false.
        assertFalse(picker.getBooleanExtra("singe", true));
        // The next screen travels as a Parcelable intent inside the picker's intent.
        Intent next = picker.getParcelableExtra("nextActivity");
        assertEquals(VideoMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainFuncAdapter.MAINFUNC.MUSIC, next.getSerializableExtra("pef"));
    }
}
