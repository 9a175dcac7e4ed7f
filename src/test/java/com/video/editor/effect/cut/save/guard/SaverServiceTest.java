/*
 * Drives the export's share screen and SaverService under Robolectric. openShare builds a
 * ShareActivity from a SaverParam extra. The first test takes the service intent the screen
 * started, runs SaverService by hand on a clip with no video track, polls for its broadcast, and
 * checks the reported state and that the screen finishes. The second presses back and expects a
 * confirmation dialog while the screen stays open.
 */
package com.video.editor.effect.cut.save.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.VideoMedia;
import com.video.editor.effect.cut.save.SaverParam;
import com.video.editor.effect.cut.save.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Export error path: a clip without a video track makes the saver give up, and the share screen closes. */
@RunWith(RobolectricTestRunner.class)
public class SaverServiceTest {
    @Test
    public void clipWithoutVideoTrackStopsTheSaveAndClosesTheShareScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getCacheDir(), "no-track.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // The file exists but holds only 64 zero bytes, so no track can be found in it.
            out.write(new byte[64]);
        }
        VideoMedia media = new VideoMedia();
        media.setPath(clip.getAbsolutePath());
        media.setDuration(3000);
        media.setWidth(640);
        media.setHeight(360);
        List<BaseMedia> medias = new ArrayList<>();
        medias.add(media);

        ShareActivity share = openShare(app, medias);
        // Robolectric only records the service start, so the service is built and started by hand
        // with that same intent.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SaverService.class, start).create().startCommand(0, 1);
        Intent stop = null;
        // Polls up to 100 times, 50 ms apart (about 5 s), because the broadcast comes after
        // startCommand returns; the last matching broadcast is kept.
        for (int i = 0; i < 100 && stop == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (SaverService.ACTION_INTENT_RECEIVER.equals(sent.getAction())) {
                    stop = sent;
                }
            }
        }
        // the broadcast reaches the share screen on the main looper
        shadowOf(Looper.getMainLooper()).idle();

        // -1 as the default makes a missing state extra fail the comparison.
        assertEquals(SaverService.INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY, stop.getIntExtra("state", -1));
        // isFinishing shows the share screen called finish on getting the broadcast.
        assertTrue(share.isFinishing());
    }

    @Test
    public void backKeyWhileSavingAsksFirstAndKeepsTheShareScreen() {
        // No clips are passed, since only the back key handling is checked.
        ShareActivity share = openShare(RuntimeEnvironment.getApplication(), new ArrayList<>());

        share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A full press is a down event then an up event.
        share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.d_text_msg);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Matches the dialog text exactly, punctuation included.
        assertEquals("Saving,are you sure to back?", message.getText().toString());
        assertFalse(share.isFinishing());
    }

    // The share screen as the editor opens it: a 640x360, 3 s export of these clips.
    private static ShareActivity openShare(Application app, List<BaseMedia> medias) {
        SaverParam param = new SaverParam();
        param.medias = medias;
        param.savePath = new File(app.getCacheDir(), "out.mp4").getAbsolutePath();
        param.videoWidth = 640;
        param.videoHeight = 360;
        param.duration = 3000;
        // setup takes the activity through create, start and resume, with the SaverParam passed as
        // the param extra.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("param", param)).setup().get();
        // Runs the main-thread work posted during startup before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return share;
    }
}
