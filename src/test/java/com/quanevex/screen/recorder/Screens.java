package com.quanevex.screen.recorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.database.DataBase;
import com.quanevex.screen.recorder.database.video.VideoItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test support for the screen tests (not a test): one process per test as on a device. utilcode,
 * the Room database and the FileProvider are process-wide singletons that Robolectric keeps from
 * test to test, so each test starts them afresh and closes the screens it opened.
 */
public final class Screens {

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Screens() {
    }

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        clearDatabase();
        return app;
    }

    public static void finish() throws Exception {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        shadowOf(Looper.getMainLooper()).idle();
        clearDatabase();
    }

    // Room refuses the main thread for this.
    private static void clearDatabase() throws InterruptedException {
        Thread clear = new Thread(() -> DataBase.getInstance().clearAllTables());
        clear.start();
        clear.join();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A recording of 64 bytes in the app's movie folder and its row. */
    public static VideoItem recording(int id, String name, long time) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Movies"), name);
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
}
