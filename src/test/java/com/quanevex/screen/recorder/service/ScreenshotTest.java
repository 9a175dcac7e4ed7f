/*
 * Checks the screenshot path from the floating ball to the saved file. With the picture overlay
 * on, a Ball view is picked from WindowManager's views and clicked, and the capture prompt is
 * answered with a grant. Frames are then drawn into the service's ImageReader surface until the
 * service drops its reader or ten frames pass. The test polls for up to 5 s for ShotResultView and
 * for a non-empty ImageListDataSource list, then checks the saved file's name, its flag and its
 * size. Native graphics mode lets Canvas, Surface and BitmapFactory produce real pixels.
 */
package com.quanevex.screen.recorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.quanevex.screen.recorder.database.image.ImageItem;
import com.quanevex.screen.recorder.database.image.ImageListDataSource;
import com.quanevex.screen.recorder.model.ConfigManager;
import com.quanevex.screen.recorder.recorder.RecorderHost;
import com.quanevex.screen.recorder.recorder.RecorderManager;
import com.quanevex.screen.recorder.uper.ShotResultView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The screenshot ball asks for a capture, RecorderService keeps the tenth frame of its virtual
 * display as a JPEG, indexes it as an ImageItem and shows ShotResultView over the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest {

    private final RecorderHost host = new RecorderHost().grantAll();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void screenshotBallSavesIndexesAndShowsTheResult() throws Exception {
        // Turning the picture overlay on and idling shows the floating balls in WindowManager.
        ConfigManager.getInstance().setPicUseFloat(true);
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        View picBall = null;
        for (View v : windows.getViews()) {
            // Several Ball views can be shown; the one at x 0 is taken as the screenshot ball, and
            // if several match, the last one wins.
            if (v.getClass().getName().endsWith("$Ball") && ((WindowManager.LayoutParams) v.getLayoutParams()).x == 0) {
                picBall = v;
            }
        }
        assertNotNull("screenshot ball shown", picBall);
        picBall.performClick();

        Intent request = shadowOf(host.app).getNextStartedActivity();
        assertEquals(RecorderManager.MediaProjectionRequestActivity.class.getName(), request.getComponent().getClassName());
        Activity prompt = host.open(RecorderManager.MediaProjectionRequestActivity.class, request);
        shadowOf(prompt).receiveResult(host.nextStartedForResult(prompt), Activity.RESULT_OK, RecorderHost.projectionGrant());
        RecorderService service = host.deliver();

        // the host mirrors the screen into the capture display, frame after frame
        for (int i = 0; i < 10 && service.mImageReader != null; i++) {
            Surface surface = service.mImageReader.getSurface();
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.BLUE);
            surface.unlockCanvasAndPost(canvas);
            // Idling after each posted frame lets the main-thread work it triggers run before the
            // next frame.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());

        View result = null;
        long end = System.currentTimeMillis() + 5000;
        // The result view appears only after background work, so the main looper is idled between
        // short sleeps until the view shows or 5 s pass.
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (View v : windows.getViews()) {
                if (v instanceof ShotResultView) {
                    result = v;
                }
            }
        }
        assertNotNull("ShotResultView shown", result);

        List<List<ImageItem>> rows = new ArrayList<>();
        // observeForever needs no lifecycle and appends every emission, so the last entry is
        // always the current list.
        ImageListDataSource.getInstance().findAll().observeForever(rows::add);
        end = System.currentTimeMillis() + 5000;
        // An empty first emission only means the insert has not landed yet, so the wait continues
        // until the latest list has a row.
        while ((rows.isEmpty() || rows.get(rows.size() - 1).isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("ImageItem row", !rows.isEmpty() && !rows.get(rows.size() - 1).isEmpty());
        ImageItem shot = rows.get(rows.size() - 1).get(0);
        File jpg = new File(shot.path);
        // The name must be Screenshots, eight digits, a dash and six digits, with a .jpg suffix.
        assertTrue(jpg.getName().matches("Screenshots-\\d{8}-\\d{6}\\.jpg"));
        assertTrue(shot.fromRecorder);
        // a JPEG of the screen's size (the stand-in ImageReader does not carry the drawn pixels)
        byte[] bytes = java.nio.file.Files.readAllBytes(jpg.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // & ~1 clears the lowest bit, so an odd screen width of 1081 is expected as 1080 and an
        // even one is kept.
        assertEquals(ScreenUtils.getScreenWidth() & ~1, saved.getWidth());
        assertEquals(ScreenUtils.getScreenHeight() & ~1, saved.getHeight());
    }
}
