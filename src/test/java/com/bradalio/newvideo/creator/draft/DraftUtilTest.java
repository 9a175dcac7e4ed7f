/*
 * Saves the same one-clip, 720-wide project twice under two names, then checks the name list kept
 * in preferences and reads the second draft back. getDraft returns a Parcel, which
 * DraftEntity.CREATOR turns back into an entity whose project keeps its media type, path and
 * duration.
 */
package com.bradalio.newvideo.creator.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bradalio.newvideo.creator.play.VideoMedia;
import com.bradalio.newvideo.creator.utils.MvPreferencesUtil;
import com.video.editor.effect.cut.save.SaverParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Each saved draft joins the stored name list, and its file restores the project it was saved from. */
@RunWith(RobolectricTestRunner.class)
public class DraftUtilTest {
    @Test
    public void savedDraftsAreListedAndRestored() {
        Application app = RuntimeEnvironment.getApplication();
        VideoMedia clip = new VideoMedia();
        clip.setPath("/sdcard/clip.mp4");
        clip.setDuration(3000);
        SaverParam project = new SaverParam();
        project.medias = new ArrayList<>();
        project.medias.add(clip);
        project.videoWidth = 720;

        // Arguments are the context, the entity with its name and a timestamp, and the name to
        // store it under.
        DraftUtil.saveDraft(app, new DraftActivity.DraftEntity(project, "draft_1", 1000L), "draft_1");
        DraftUtil.saveDraft(app, new DraftActivity.DraftEntity(project, "draft_2", 2000L), "draft_2");

        // The names are kept as a JSON array string in save order, under the DRAFT_FILE key of the
        // DRAFT_FILE preferences.
        assertEquals("[\"draft_1\",\"draft_2\"]",
                MvPreferencesUtil.get(app, DraftActivity.DRAFT_FILE, DraftActivity.DRAFT_FILE));
        DraftActivity.DraftEntity restored =
                DraftActivity.DraftEntity.CREATOR.createFromParcel(DraftUtil.getDraft(app, "draft_2"));
        assertEquals("draft_2", restored.getName());
        assertEquals(720, restored.getConvertParam().videoWidth);
        // The clip comes back as a VideoMedia, not just as its base type.
        assertTrue(restored.getConvertParam().medias.get(0) instanceof VideoMedia);
        assertEquals("/sdcard/clip.mp4", restored.getConvertParam().medias.get(0).getPath());
        // getNoCutDuration returns the 3000 ms given to setDuration.
        assertEquals(3000, restored.getConvertParam().medias.get(0).getNoCutDuration());
    }
}
