package com.quanevex.screen.recorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.viewmodel.VideoListViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Recycle bin (J13) through the screens: delete from the list, then recover and purge in the bin. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GarbageCanActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private VideoItem record(int id, String name) throws Exception {
        File file = new File(app.getExternalFilesDir("Movies"), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        VideoItem item = new VideoItem();
        item.id = id;
        item.name = name;
        item.path = file.getAbsolutePath();
        item.createTime = item.updateTime = System.currentTimeMillis();
        item.videoWidth = 1080;
        item.videoHeight = 1920;
        return item;
    }

    // The row of the list whose name view shows this name, or null.
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.rv_item_video_name);
            if (view != null && name.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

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
    public void deletedRecordingsWaitInTheBinToBeRecoveredOrPurged() throws Exception {
        Utils.init(app);
        // host: load the native image decoder on the main thread before Glide's threads use it
        android.graphics.BitmapFactory.decodeByteArray(new byte[64], 0, 64);
        VideoItem keep = record(401, "keep.mp4");
        VideoItem purge = record(402, "purge.mp4");
        new VideoListViewModel().insert(keep, purge);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView videos = main.findViewById(R.id.rv_video_list);
        for (String name : new String[]{"keep.mp4", "purge.mp4"}) {
            waitFor(() -> row(videos, name) != null);
            row(videos, name).findViewById(R.id.rv_item_delete).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_confirm).performClick();
            // the last one leaves the list hidden behind the empty view
            waitFor(() -> row(videos, name) == null || videos.getVisibility() == View.GONE);
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.ly_empty).getVisibility());
        assertTrue(new File(purge.path).exists());

        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.main_recycle).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(GarbageCanActivity.class.getName(), open.getComponent().getClassName());
        GarbageCanActivity bin = Robolectric.buildActivity(GarbageCanActivity.class, open).setup().get();
        RecyclerView binned = bin.findViewById(R.id.recyclerview);
        waitFor(() -> row(binned, "keep.mp4") != null && row(binned, "purge.mp4") != null);
        save(bin.getWindow().getDecorView(), "GarbageCanActivity");
        assertEquals(View.VISIBLE, bin.findViewById(R.id.empty_view).getVisibility());

        row(binned, "keep.mp4").findViewById(R.id.rv_item_recover).performClick();
        waitFor(() -> videos.getVisibility() == View.VISIBLE && row(videos, "keep.mp4") != null && row(binned, "keep.mp4") == null);

        row(binned, "purge.mp4").findViewById(R.id.rv_item_del).performClick();
        waitFor(() -> binned.getChildCount() == 0 && bin.findViewById(R.id.empty_view).getVisibility() == View.GONE);
        assertFalse(new File(purge.path).exists());
        assertTrue(new File(keep.path).exists());
    }
}
