package com.quanevex.screen.recorder.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.ui.activity.MainActivity;
import com.quanevex.screen.recorder.viewmodel.VideoListViewModel;

import org.junit.Before;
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
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Recordings tab of the home screen (J11, J14, J16), driven through its rows and menus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoListFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // utilcode keeps the first test's Application otherwise
        Utils.init(app);
        // host: load the native image decoder on the main thread before Glide's threads use it
        android.graphics.BitmapFactory.decodeByteArray(new byte[64], 0, 64);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private VideoItem record(int id, String name, long time) throws Exception {
        File file = new File(app.getExternalFilesDir("Movies"), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        VideoItem item = new VideoItem();
        item.id = id;
        item.name = name;
        item.path = file.getAbsolutePath();
        item.createTime = time;
        item.updateTime = time;
        item.videoWidth = 1080;
        item.videoHeight = 1920;
        return item;
    }

    private static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.rv_item_video_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static void save(View root, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void recordingsShowAsRowsAndTheTimeFilterKeepsTodaysOnly() throws Exception {
        long now = System.currentTimeMillis();
        new VideoListViewModel().insert(record(301, "today.mp4", now),
                record(302, "old.mp4", now - 40L * 24 * 3600 * 1000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_video_list);
        waitFor(() -> shownNames(list).size() == 2);
        save(main.getWindow().getDecorView(), "VideoList");
        assertTrue(shownNames(list).contains("today.mp4"));
        assertTrue(shownNames(list).contains("old.mp4"));

        tap(main.findViewById(R.id.time_filter_click));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.fi_today).performClick();
        waitFor(() -> shownNames(list).size() == 1);
        assertEquals("today.mp4", shownNames(list).get(0));
        assertEquals("Today", ((TextView) main.findViewById(R.id.time_filter_name)).getText().toString());
    }

    @Test
    public void renamingThroughTheMoreMenuRenamesTheFileAndTheRow() throws Exception {
        VideoItem item = record(311, "before.mp4", System.currentTimeMillis());
        new VideoListViewModel().insert(item);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_video_list);
        waitFor(() -> shownNames(list).contains("before.mp4"));

        tap(list.getChildAt(0).findViewById(R.id.rv_item_more));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_1_v).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        save(rename.getWindow().getDecorView(), "VideoRenameDialog");
        ((TextView) rename.findViewById(R.id.dialog_message)).setText("after");
        rename.findViewById(R.id.dialog_tv_confirm).performClick();

        waitFor(() -> shownNames(list).contains("after.mp4"));
        File renamed = new File(new File(item.path).getParent(), "after.mp4");
        assertTrue(renamed.exists());
        assertTrue(!new File(item.path).exists());
    }

    @Test
    public void sharingARowSendsTheVideoAsAContentUri() throws Exception {
        VideoItem item = record(321, "share.mp4", System.currentTimeMillis());
        new VideoListViewModel().insert(item);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_video_list);
        waitFor(() -> shownNames(list).contains("share.mp4"));
        shadowOf(app).clearNextStartedActivities();

        list.getChildAt(0).findViewById(R.id.rv_item_share).performClick();
        android.content.Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        android.net.Uri uri = send.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith("share.mp4"));
    }
}
