/*
 * Checks that a stored recording reaches the player. The shadow retriever is given a 5000 ms
 * duration and a 720x1280 size for the file's path, then the item is inserted and the home screen
 * opened. Tapping the first row's preview must start PlayActivity, whose play_item holds the same
 * path and duration. The test opens the player on that intent, moves the looper clock forward,
 * checks the seek bar and buttons, then taps the surface and checks that playback has stopped.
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
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.play.VideoMedia;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.Screens;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.viewmodel.VideoListViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/** Playing a recording: a row's preview opens the player on that file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayActivityTest {

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, even a failed one.
        Screens.finish();
    }

    @Test
    public void tappingARowsPreviewOpensThePlayerOnThatRecording() throws Exception {
        Application app = Screens.start();
        // The id, file name and creation time are passed in; the returned item carries the path
        // used for the metadata below.
        VideoItem item = recording(501, "play.mp4", System.currentTimeMillis());
        item.videoWidth = 720;
        item.videoHeight = 1280;
        File file = new File(item.path);
        // the host's retriever cannot parse MP4: it is told what the file holds
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        // The metadata is registered before the insert, so it is in place whenever the list or the
        // player reads it.
        new VideoListViewModel().insert(item);

        MainActivity main = Screens.open(MainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.rv_video_list);
        // Polls until the list has bound at least one row.
        waitFor(() -> list.getChildCount() > 0);
        // Drops earlier starts so the next intent read is the preview's.
        shadowOf(app).clearNextStartedActivities();
        list.getChildAt(0).findViewById(R.id.rv_item_video_preview_img_ly).performClick();

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), open.getComponent().getClassName());
        VideoMedia media = open.getParcelableExtra("play_item");
        assertEquals(item.path, media.getPath());
        // 5000 comes from the METADATA_KEY_DURATION string registered above, not from the file.
        assertEquals(5000, media.getDuration());
        PlayActivity play = Screens.open(PlayActivity.class, open);
        // the timeline plays by itself: half of the 5 s clip later the bar is half way
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(play.isFinishing());
        SeekBar progress = play.findViewById(R.id.play_progress);
        // The check accepts 40 to 60 around the half-way mark, leaving slack for timer steps; the
        // message shows the actual value on failure.
        assertTrue("progress " + progress.getProgress(), progress.getProgress() >= 40 && progress.getProgress() <= 60);
        // While playing, the start button is hidden and delete is shown.
        assertEquals(View.GONE, play.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.video_p_delete).getVisibility());

        play.findViewById(R.id.play_surface).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, play.findViewById(R.id.btn_start).getVisibility());
        // After another 1000 ms a running clip would be at 3500 of 5000 ms, about 70 percent;
        // staying at or below 60 shows the tap paused it.
        assertTrue(progress.getProgress() <= 60);
    }
}
