/*
 * Deletes a recording through VideoListViewModel, so the bin already holds an entry with the
 * screenshot's id. The screenshot is then inserted, deleted and recovered through
 * ImageListViewModel and RecycleVideoListViewModel. The lists update after each call returns, so
 * every step is awaited by observing the view models' LiveData until the newest list shows the
 * expected change.
 */
package com.quanevex.screen.recorder.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.database.image.ImageItem;
import com.quanevex.screen.recorder.database.recycle_video.RecycleVideoItem;
import com.quanevex.screen.recorder.database.video.VideoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Recycle bin: a deleted screenshot moves into RecycleVideoItem beside a recording with its ID, recover puts it back among the images. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
    }

    // Observes the live list until its latest value passes the check, and returns that value.
    private static <T> List<T> await(LiveData<List<T>> live, Predicate<List<T>> check) throws InterruptedException {
        List<List<T>> seen = new ArrayList<>();
        // observeForever needs no lifecycle owner and collects every list that is emitted from now
        // on.
        live.observeForever(seen::add);
        long end = System.currentTimeMillis() + 10000;
        // Loops until at least one list has arrived and the newest passes the check. Idling the
        // main looper delivers pending LiveData updates, and the sleep gives other threads time to
        // work.
        while (seen.isEmpty() || !check.test(seen.get(seen.size() - 1))) {
            // Fails after 10 seconds instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return seen.get(seen.size() - 1);
    }

    /**
     * Bin entries are matched by path, because the video and the screenshot share an id; null
     * means no entry has that path.
     */
    private static RecycleVideoItem find(List<RecycleVideoItem> items, String path) {
        for (RecycleVideoItem item : items) {
            if (item.path.equals(path)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void deletedScreenshotGoesToTheBinAndRecoversAsAnImage() throws Exception {
        ImageListViewModel images = new ImageListViewModel();
        RecycleVideoListViewModel bin = new RecycleVideoListViewModel();
        // A recording already in the bin under the same ID as the screenshot: both tables count from 1.
        VideoItem video = new VideoItem();
        video.id = 200001;
        video.name = "clip.mp4";
        video.path = "/sdcard/clips/clip.mp4";
        new VideoListViewModel().delete(video);
        await(bin.findAll(), list -> find(list, video.path) != null);
        ImageItem image = new ImageItem();
        // This is the same id as the binned recording, so the bin must keep the two entries apart.
        image.id = 200001;
        image.name = "shot.png";
        image.path = "/sdcard/shots/shot.png";
        image.createTime = 5000;
        images.insert(image);
        await(images.findAll(), list -> list.contains(image));

        images.delete(image);
        await(images.findAll(), list -> !list.contains(image));
        List<RecycleVideoItem> binned = await(bin.findAll(), list -> find(list, image.path) != null);
        RecycleVideoItem entry = find(binned, image.path);
        // isVideo is what tells the screenshot's entry from the recording's.
        assertTrue(!entry.isVideo);
        assertTrue(find(binned, video.path).isVideo);

        bin.recover(entry);
        await(bin.findAll(), list -> find(list, image.path) == null);
        List<ImageItem> back = await(images.findAll(), list -> list.contains(image));
        // indexOf returns the position of the restored row, so its own fields can be compared with
        // those inserted.
        ImageItem restored = back.get(back.indexOf(image));
        assertEquals(image.path, restored.path);
        assertEquals(5000, restored.createTime);
        // Recovery must keep the original id and createTime, not assign new ones.
        assertEquals(image.id, restored.id);
    }
}
