/*
 * Pages through GuideActivity with its next button, starting from cleared preferences. The first
 * click moves from page 0 to page 1, which shows the third guide title, and the guide stays open
 * while permissions are missing. After overlay, storage and audio are granted, the next click
 * finishes the guide and switches audio on in the config.
 */
package com.quanevex.screen.recorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.Screens;
import com.quanevex.screen.recorder.model.ConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/** Onboarding guide: the button pages through the guide and the last page closes it once permission is settled. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuideActivityTest {

    @After
    public void tearDown() throws Exception {
        Screens.finish();
    }


    // The top text of the guide page the pager shows now.
    private static String shownTitle(ViewPager pager) {
        // instantiateItem returns the fragment the adapter holds for the shown position, whose
        // view carries the page title.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return ((TextView) page.getView().findViewById(R.id.tv_guide_top)).getText().toString();
    }

    @Test
    public void nextPagesThroughTheGuideAndTheLastPageCloses() throws Exception {
        Application app = Screens.start();
        // a fresh install: no first-run defaults applied yet, sound off
        SPUtils.getInstance().clear();
        // Audio starts off, so the final check shows the guide itself turned it on.
        ConfigManager.getInstance().setAudioEnable(false);
        GuideActivity guide = Screens.open(GuideActivity.class, null);
        // One second of looper time lets the first page settle before its title is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        assertEquals(app.getString(R.string.guide_str1_t), shownTitle(pager));

        guide.findViewById(R.id.btn_guide_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // One click moves from page 0 to page 1, whose title is the third guide string.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(app.getString(R.string.guide_str3_t), shownTitle(pager));
        // Without the permissions, the guide stays open on this page.
        assertFalse(guide.isFinishing());

        // Overlay permission goes through the settings shadow, while the runtime permissions go
        // through the application shadow.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        guide.findViewById(R.id.btn_guide_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With every permission settled, the next click finishes the guide.
        assertTrue(guide.isFinishing());
        // the recording permissions' first-run defaults are applied too
        assertTrue(ConfigManager.getInstance().getConfigLiveData().getValue().audioEnable);
    }
}
