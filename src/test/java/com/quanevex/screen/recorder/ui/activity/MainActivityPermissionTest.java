package com.quanevex.screen.recorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.model.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

/** Permission guide (J26) on the home screen: refusing twice shows the banner, allowing opens the system page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityPermissionTest {

    private static void save(View root, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void overlayGuideLeadsToTheBannerOnRefusalAndToTheSystemPageOnConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog guide = ShadowDialog.getLatestDialog();
        save(guide.getWindow().getDecorView(), "GuideOverlayDialog");
        guide.findViewById(R.id.dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        save(second.getWindow().getDecorView(), "SecondPermissionDialog");
        second.findViewById(R.id.next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_permission_layout).getVisibility());
        save(main.getWindow().getDecorView(), "MainNoPermission");

        // host: the system settings app that handles the overlay page
        android.content.pm.ResolveInfo settingsApp = new android.content.pm.ResolveInfo();
        settingsApp.activityInfo = new android.content.pm.ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "OverlaySettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                android.net.Uri.parse("package:" + app.getPackageName())), settingsApp);

        main.findViewById(R.id.open_permission).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // utilcode asks through its own transparent activity, which opens the system page
        Intent trans = shadowOf(app).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<? extends Activity> askerRun = Robolectric.buildActivity(
                Class.forName(trans.getComponent().getClassName()).asSubclass(Activity.class), trans).setup();
        Activity asker = askerRun.get();
        Intent system = shadowOf(asker).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        assertEquals("package:" + app.getPackageName(), system.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(asker).receiveResult(system, Activity.RESULT_OK, null);
        assertTrue(asker.isFinishing());
        askerRun.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.no_permission_layout).getVisibility());
        assertTrue(ConfigManager.getInstance().getConfigLiveData().getValue().useFloat);
    }
}
