package com.quanevex.screen.recorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.ui.fragment.GuideFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

/** Onboarding guide (J27): the button pages through the guide and the last page closes it once permission is settled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuideActivityTest {

    private static void save(View root, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // The top text of the guide page the pager shows now.
    private static String shownTitle(GuideActivity guide, ViewPager pager) {
        for (Fragment f : guide.getSupportFragmentManager().getFragments()) {
            if (f instanceof GuideFragment && f.getView() != null
                    && pager.indexOfChild(f.getView()) >= 0
                    && f.getView().getLeft() == pager.getScrollX()) {
                return ((TextView) f.getView().findViewById(R.id.tv_guide_top)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void nextPagesThroughTheGuideAndTheLastPageCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        save(guide.getWindow().getDecorView(), "GuideActivity1");
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        assertEquals(app.getString(R.string.guide_str1_t), shownTitle(guide, pager));

        guide.findViewById(R.id.btn_guide_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        save(guide.getWindow().getDecorView(), "GuideActivity2");
        assertEquals(1, pager.getCurrentItem());
        assertEquals(app.getString(R.string.guide_str3_t), shownTitle(guide, pager));
        assertFalse(guide.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        guide.findViewById(R.id.btn_guide_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());
    }
}
