/*
 * Drives the home screen's overlay-permission guide from refusal to consent. The test taps cancel
 * on the guide, then the next button on the dialog that follows, and checks that the no-permission
 * banner is visible. It then registers a settings handler for the overlay intent and taps the
 * banner's button and its confirm button. It builds the activity that the confirm started by hand
 * from its intent, grants overlay and runtime permissions, and returns RESULT_OK to it. The final
 * checks read the banner again and the shared ConfigManager's live configuration, so the steps
 * must run in this order, with the main looper idled after each click.
 */
package com.quanevex.screen.recorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.Screens;
import com.quanevex.screen.recorder.model.ConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** Permission guide on the home screen: refusing twice shows the banner, allowing opens the system page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityPermissionTest {

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, even one that fails half way, so Screens.finish always
        // follows Screens.start.
        Screens.finish();
    }


    @Test
    public void overlayGuideLeadsToTheBannerOnRefusalAndToTheSystemPageOnConsent() throws Exception {
        // The Application returned here is the one whose shadow records started activities and
        // takes the permission grants further down.
        Application app = Screens.start();
        MainActivity main = Screens.open(MainActivity.class, null);
        // The guide is read as the newest dialog straight after opening, so it has to be shown
        // while the screen opens.
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.dialog_cancel).performClick();
        // Idling runs work posted by the click, so the dialog read next is the one that follows
        // the cancel, not the guide.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two refusals must leave the banner VISIBLE; the consent half starts from this state.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_permission_layout).getVisibility());

        // host: the system settings app that handles the overlay page
        android.content.pm.ResolveInfo settingsApp = new android.content.pm.ResolveInfo();
        // Without a resolve entry for this exact action and package: URI, the shadow package
        // manager reports no app for the overlay page.
        settingsApp.activityInfo = new android.content.pm.ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "OverlaySettings";
        // The registered intent uses the same action and package: URI that the assertions further
        // down expect the system request to carry.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                android.net.Uri.parse("package:" + app.getPackageName())), settingsApp);

        main.findViewById(R.id.open_permission).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops earlier starts so the next intent read is the one caused by the confirm click.
        shadowOf(app).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // utilcode asks through its own transparent activity, which opens the system page
        Intent trans = shadowOf(app).getNextStartedActivity();
        // The component is only known by class name, so the class is loaded and checked to be an
        // Activity; setup then runs it through create, start and resume with the started intent.
        org.robolectric.android.controller.ActivityController<? extends Activity> askerRun = org.robolectric.Robolectric.buildActivity(
                Class.forName(trans.getComponent().getClassName()).asSubclass(Activity.class), trans).setup();
        Activity asker = askerRun.get();
        // The request started for a result carries the action and data URI checked on the next two
        // lines.
        Intent system = shadowOf(asker).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        assertEquals("package:" + app.getPackageName(), system.getDataString());

        // Overlay and the three runtime permissions are granted before the result comes back, so
        // any check made on return already sees them.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // A RESULT_OK with null data stands in for returning from the settings page; the asker
        // must be finishing afterwards.
        shadowOf(asker).receiveResult(system, Activity.RESULT_OK, null);
        assertTrue(asker.isFinishing());
        // Pausing, stopping and destroying the asker lets its teardown run before the looper idles
        // and the home screen is checked.
        askerRun.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.no_permission_layout).getVisibility());
        // With the overlay granted through this path, the float option in the shared configuration
        // must be on.
        assertTrue(ConfigManager.getInstance().getConfigLiveData().getValue().useFloat);
    }
}
