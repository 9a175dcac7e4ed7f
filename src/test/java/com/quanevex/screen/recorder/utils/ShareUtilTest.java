/*
 * Shares a new empty file from the app's external files directory to a named app's package. Then
 * it checks the one started activity intent that Robolectric recorded: action, target package,
 * type, stream uri authority and read grant.
 */
package com.quanevex.screen.recorder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Sharing to a named app goes straight to it with a content uri of the app's FileProvider, never a file:// path. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    @Test
    public void goesStraightToANamedAppThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // utilcode's Utils gets the application before ShareUtil is called.
        Utils.init(app);
        File video = new File(app.getExternalFilesDir(null), "rec.mp4");
        // createNewFile returns false if the file already exists, which fails the test here.
        assertTrue(video.createNewFile());

        ShareUtil.shareFile(video, true, OtherAppPackages1.instagramPackage);
        Intent direct = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, direct.getAction());
        assertEquals("com.instagram.android", direct.getPackage());
        assertEquals("image/*", direct.getType());
        Uri uri = direct.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".utilcode.fileprovider", uri.getAuthority());
        // Without this flag the receiving app could not open the content uri.
        assertTrue((direct.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
