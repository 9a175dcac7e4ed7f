package com.bradalio.newvideo.creator.picker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picker's albums: every item lands in its own album and in Recent, and the recorder album sorts first. */
@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {
    private static MediaItemRes item(String bucketId, String bucketName, boolean video) {
        MediaItemRes res = new MediaItemRes();
        res.setBuketId(bucketId);
        res.setBuketDisplayName(bucketName);
        res.isVideo = video;
        return res;
    }

    @Test
    public void groupsItemsIntoAlbumsAndRecent() {
        MediaManager manager = new MediaManager(RuntimeEnvironment.getApplication());
        manager.addMediaItem(item("b1", "Camera", false));
        manager.addMediaItem(item("b1", "Camera", true));
        manager.addMediaItem(item("b2", "Alpha", false));

        assertEquals(4, manager.size());
        assertEquals(2, manager.getDirResListById("b1").resList.size());
        assertEquals(1, manager.getDirResListById("b1").getVideoCnt());
        assertEquals(3, manager.getRecentDirRes().resList.size());

        manager.sorDir();
        assertSame(manager.getRecoderDir(), manager.get(0));
        assertEquals("Alpha", manager.get(1).bucketName);
        assertEquals("Camera", manager.get(2).bucketName);
        assertEquals("Recent", manager.get(3).bucketName);
    }
}
