/*
 * Tests that choices made in SettingActivity show on screen and are stored in SPUtils under the
 * recorder's keys. One test picks the third frame-rate row from the list dialog and toggles audio.
 * The other starts from cleared storage with overlay and permissions granted, and turns the camera
 * on. The teardown resets the shared camera flag through ConfigManager because that flag outlives
 * each test.
 */
package com.quanevex.screen.recorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.Screens;
import com.quanevex.screen.recorder.model.ConfigManager;
import com.quanevex.screen.recorder.recorder.config.MediaRecorderConfigCons;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** Settings: a choice made in the settings screen is shown there and stored for the recorder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingActivityTest {

    @After
    public void tearDown() throws Exception {
        Screens.finish();
        // the camera overlay is app-wide: later tests start with it off
        ConfigManager.getInstance().setCameraOpen(false);
        // Idles so anything posted by setCameraOpen(false) runs before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void choosingAFrameRateAndTurningAudioOffAreShownAndStored() throws Exception {
        Screens.start();
        SettingActivity settings = Screens.open(SettingActivity.class, null);

        settings.findViewById(R.id.setting_fps_ly).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.dialog_recyclerview);
        // Row index 2 is the third choice; the stored value and the label both come from this same
        // index.
        rows.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // SP_VIDEO_FPS holds the position picked, 2, not the rate itself; the label is
        // videoFPSValues at that position.
        assertEquals(2, SPUtils.getInstance().getInt(MediaRecorderConfigCons.SP_VIDEO_FPS));
        assertEquals(MediaRecorderConfigCons.videoFPSValues[2],
                ((TextView) settings.findViewById(R.id.tv_setting_fps)).getText().toString());

        View audio = settings.findViewById(R.id.iv_setting_audio);
        // The starting state is read first so the test holds either way round; one click must flip
        // both the icon and the stored flag.
        boolean before = audio.isSelected();
        settings.findViewById(R.id.setting_audio_ly).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(before, audio.isSelected());
        // The stored SP_AUDIO_ENABLE must equal the new state, the opposite of before.
        assertEquals(!before, SPUtils.getInstance().getBoolean(MediaRecorderConfigCons.SP_AUDIO_ENABLE));
    }

    @Test
    public void turningTheCameraOnIsShownAndStored() throws Exception {
        Application app = Screens.start();
        // a fresh install: nothing stored, camera off
        SPUtils.getInstance().clear();
        // The camera is forced off so the click below turns it on, not off.
        ConfigManager.getInstance().setCameraOpen(false);
        // The grants are in place before the screen opens, so any check made on creation or on the
        // click already sees them.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        SettingActivity settings = Screens.open(SettingActivity.class, null);

        settings.findViewById(R.id.setting_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The camera icon's selected state is the on-screen sign that the switch is on.
        assertTrue(settings.findViewById(R.id.iv_setting_camera).isSelected());
        // the key ConfigManager reads the camera flag from when the app starts again
        assertTrue("camera flag not stored", SPUtils.getInstance().getBoolean("sp_config_camera"));
    }
}
