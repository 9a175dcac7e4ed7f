package com.quanevex.screen.recorder.database.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import com.blankj.utilcode.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Screenshots (J5/J15): insertWithReturn gives each new row its id and answers on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ImageListDataSourceTest {

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }


    @Test
    public void insertWithReturnSetsTheRowIdOnTheMainThreadAndFindAllSeesIt() throws Exception {
        ImageItem first = new ImageItem();
        first.name = "shot1.png";
        first.path = "/sdcard/shots/shot1-" + System.nanoTime() + ".png";
        first.createTime = 1000;
        first.updateTime = 1000;
        first.fromRecorder = true;
        ImageItem second = first.copyInfo();
        second.path = first.path + "2";

        List<ImageItem> called = new ArrayList<>();
        List<Boolean> onMain = new ArrayList<>();
        ImageListDataSource.getInstance().insertWithReturn(item -> {
            called.add(item);
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
        }, first, second);
        waitFor(() -> called.size() == 2);

        assertSame(first, called.get(0));
        assertSame(second, called.get(1));
        assertTrue(onMain.get(0) && onMain.get(1));
        assertTrue(first.id > 0);
        assertNotEquals(first.id, second.id);

        // The ids are those of the stored rows: findAll returns the items with them.
        List<List<ImageItem>> seen = new ArrayList<>();
        ImageListDataSource.getInstance().findAll().observeForever(seen::add);
        waitFor(() -> !seen.isEmpty() && seen.get(seen.size() - 1).contains(first)
                && seen.get(seen.size() - 1).contains(second));
        List<ImageItem> rows = seen.get(seen.size() - 1);
        ImageItem stored = rows.get(rows.indexOf(second));
        assertEquals(second.path, stored.path);
        assertTrue(stored.fromRecorder);
    }
}
