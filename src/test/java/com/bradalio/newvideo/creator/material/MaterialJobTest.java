/*
 * Runs the sticker store against a local MaterialServer serving stubs/server-data, with
 * NetManager's base URL set as a system property before each test and cleared after it. The flow
 * goes from the store list to the pack's detail screen, where the download fills the Room sticker
 * table and unpacks files, then to the downloaded-materials screen, where the pack is deleted
 * after a confirm dialog. Downloads and database work finish off the main thread, so settle sleeps
 * and drains the main looper repeatedly. Room queries run on a separate executor because Room
 * refuses the main thread.
 */
package com.bradalio.newvideo.creator.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;
import com.bradalio.newvideo.creator.material.net.NetManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

import mediastudio.MaterialServer;

/** A sticker pack listed by the server is downloaded from its detail screen, shows among the downloads, and is deleted there. */
@RunWith(RobolectricTestRunner.class)
public class MaterialJobTest {
    private MaterialServer server;

    @Before
    public void startServer() throws Exception {
        server = MaterialServer.start(new File("stubs/server-data"));
        System.setProperty(NetManager.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        // Disposes the shared DBInstance before the next test starts.
        DBInstance.getInstance(null).dispose();
        System.clearProperty(NetManager.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void downloadStickerPackThenDeleteItFromDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Page 0 is the page whose rows include the sticker pack pack1.
        Activity store = Robolectric.buildActivity(MaterialActivity.class, new Intent().putExtra("material_page", 0)).setup().get();
        settle();
        row(store, "pack1").performClick();
        // Tapping the pack starts the detail screen by intent; the test builds it from that same
        // intent.
        Activity detail = Robolectric.buildActivity(StickerDetail.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView action = detail.findViewById(R.id.sticker_d_doaop);
        // Starts the download; settle then gives it time to finish.
        action.performClick();
        settle();

        // Once downloaded, the button offers to apply the pack.
        assertEquals("Apply", action.getText().toString());
        List<StickerEntity> rows = stickers();
        assertEquals(1, rows.size());
        // s1 is the uid the stub server gives pack1.
        assertEquals("s1", rows.get(0).uid);
        File pack = new File(rows.get(0).path);
        // The pack's path is a directory holding the unpacked images.
        assertTrue(new File(pack, "1.png").isFile());

        // material_setting opens the screen that lists downloaded materials.
        store.findViewById(R.id.material_setting).performClick();
        Activity downloads = Robolectric.buildActivity(MaterialDownloadedActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        row(downloads, "pack1").findViewById(R.id.downloaded_i_delete).performClick();
        // The delete only goes ahead after the yes button in the confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.d_d_yes).performClick();
        settle();

        assertTrue(stickers().isEmpty());
        // Deleting removes both the database row and the pack's directory.
        assertFalse(pack.exists());
    }

    private static List<StickerEntity> stickers() throws Exception {
        // Room refuses the main thread
        return Executors.newSingleThreadExecutor().submit(() ->
                DBInstance.getInstance(RuntimeEnvironment.getApplication()).getDb().stickerDao().getAll()).get();
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        // Searches the whole window, so a row anywhere on the screen can be found.
        View row = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not listed", row);
        return row;
    }

    /**
     * Depth-first search for the first TextView showing the text, which then climbs to the
     * ancestor directly under a RecyclerView, the row itself.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!(v.getParent() instanceof RecyclerView)) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in this subtree shows the text.
        return null;
    }

    private static void settle() throws Exception {
        // 30 rounds of 100 ms give background work about 3 seconds, draining the main looper after
        // each sleep so its posted results run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
