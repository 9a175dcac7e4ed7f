/*
 * Drives the video editor activity under Robolectric with a fake 6-second 1280 x 720 clip handed
 * over through MediaPickerActivity.galleryMedias, then exercises its tools by tapping labelled
 * rows. pickClip writes a tiny file and registers a 6000 ms duration for it with Robolectric's
 * media shadows, so playback and metadata lookups report a real length. openEditor builds the
 * activity and lets the main looper run for 500 ms before each test acts. tapRow scrolls a list
 * position by position, forcing a layout at each step, and clicks the first row whose label
 * matches. The store test points NetManager at a local MaterialServer through a system property
 * and clears it in a finally block.
 */
package com.bradalio.newvideo.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.adapter.VPAdapter;
import com.bradalio.newvideo.creator.material.MaterialActivity;
import com.bradalio.newvideo.creator.material.net.NetManager;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.VideoMedia;
import com.bradalio.newvideo.creator.view.StickerItem;
import com.bradalio.newvideo.creator.view.VideoMusic;
import com.bradalio.newvideo.creator.view.VideoSticker;
import com.quanevex.screen.recorder.Screens;
import com.video.editor.effect.cut.save.ShareActivity;
import com.video.editor.effect.cut.save.guard.SaverService;
import com.video.editor.effect.cut.save.SaverParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mediastudio.MaterialServer;

/**
 * The editor opened with a picked 16:9 clip, its ratio, sticker, crop and background tools, a song applied from the
 * store, and the export hand-off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoMainActivityTest {
    private Application app;
    private File clip;
    /**
     * The test expects the editor to work on this same object, so cropOpensAtASquareOfThePicture
     * reads the ratio back from here.
     */
    private VideoMedia media;

    @Before
    public void pickClip() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The clip lives under the app's external Movies directory; mkdirs creates that directory
        // first so the stream can open.
        clip = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "clip.mp4");
        clip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // The bytes are not a real video; the shadows registered below supply the duration,
            // and the size comes from the setters on media.
            out.write(new byte[64]);
        }
        DataSource source = DataSource.toDataSource(clip.getAbsolutePath());
        // Registers a 6000 ms duration with no preparation delay for this path, so a player
        // prepared on it reports 6 seconds.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(6000, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        media = new VideoMedia();
        media.setPath(clip.getAbsolutePath());
        media.setDuration(6000);
        // 1280 x 720 is 16:9, the ratio the preview is checked against before any tool changes it.
        media.setWidth(1280);
        media.setHeight(720);
        List<BaseMedia> picked = new ArrayList<>();
        picked.add(media);
        // The editor is opened with an intent that has no extras, so the picked clip reaches it
        // only through this static list.
        MediaPickerActivity.galleryMedias = picked;
    }

    private VideoMainActivity openEditor() {
        VideoMainActivity editor = Robolectric.buildActivity(VideoMainActivity.class,
                new Intent(app, VideoMainActivity.class)).setup().get();
        // Runs 500 ms of main-looper time so delayed posts from the editor's setup finish before
        // the test reads views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return editor;
    }

    @Test
    public void scaleToolReshapesThePreview() {
        VideoMainActivity editor = openEditor();
        View preview = editor.findViewById(R.id.gl_parent);
        // 16/9 is about 1.778; the 0.01 tolerance absorbs the rounding of the pixel sizes.
        assertEquals(16f / 9f, (float) preview.getWidth() / preview.getHeight(), 0.01f);
        // 6000 ms is shown as 0 minutes and 6.0 seconds.
        assertEquals("0:6.0", ((TextView) editor.findViewById(R.id.main_total_ms)).getText().toString());

        RecyclerView tools = editor.findViewById(R.id.home_main_func);
        tapRow(tools, R.id.main_func_name, "Scale");
        View strip = editor.findViewById(R.id.preview_p);
        // The timeline strip is hidden while the scale panel is open and comes back once the panel
        // is confirmed.
        assertEquals(View.GONE, strip.getVisibility());
        tapRow(editor.findViewById(R.id.scale_list), R.id.item_crop_text, "1:1");
        shadowOf(Looper.getMainLooper()).idle();
        // After the 1:1 preset the preview must be exactly square in pixels.
        assertEquals(preview.getWidth(), preview.getHeight());

        editor.findViewById(R.id.scale_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    @Test
    public void saveStartsTheSaverServiceWithTheEditedParam() {
        VideoMainActivity editor = openEditor();
        editor.findViewById(R.id.save_btn).performClick();
        // The second quality button; the size checks below expect it to give a 480-pixel-high
        // output.
        ShadowDialog.getLatestDialog().findViewById(R.id.quality_two).performClick();

        // Saving opens ShareActivity first; the SaverService is started only later, by that
        // screen.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        SaverParam param = share.getParcelableExtra("param");
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The output file goes into the public Movies directory, in a folder named after the app.
        assertEquals(new File(movies, app.getString(R.string.app_name)).getAbsolutePath(),
                new File(param.savePath).getParent());
        assertTrue(param.savePath.endsWith(".mp4"));
        // 480p at 16:9: 480 x 853.3 raised to an even 854
        assertEquals(854, param.videoWidth);
        assertEquals(480, param.videoHeight);
        // The first media in the param still points at the picked clip file.
        assertEquals(clip.getAbsolutePath(), param.medias.get(0).getPath());

        // Building ShareActivity from the same intent is what starts the service checked below.
        ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(SaverService.class.getName(), service.getComponent().getClassName());
        SaverParam sent = service.getParcelableExtra("param");
        // The service receives the same save path that the editor put into the share intent.
        assertEquals(param.savePath, sent.savePath);
        assertEquals(View.VISIBLE, shareScreen.findViewById(R.id.saveing_info).getVisibility());
    }

    @Test
    public void stickersFromTheBarLastToTheClipsEnd() {
        VideoMainActivity editor = openEditor();
        VideoSticker lane = editor.findViewById(R.id.stickerLayout);
        // the lanes reach one screen (720 px) past the clip's end
        assertEquals(720 + (int) VPAdapter.timeToDistance(6000), lane.getWidth());

        RecyclerView tools = editor.findViewById(R.id.home_main_func);
        tapRow(tools, R.id.main_func_name, "Sticker");
        ViewGroup pages = editor.findViewById(R.id.stickers_container);
        // The first page of the sticker pager is a list of stickers.
        RecyclerView stickers = (RecyclerView) pages.getChildAt(0);
        // the bar opens below the function list
        View bar = pages;
        // Climbs from the pager to the ancestor that sits beside the function list, so the two
        // tops and bottoms are comparable.
        while (bar.getParent() != tools.getParent()) {
            bar = (View) bar.getParent();
        }
        assertEquals(tools.getBottom(), bar.getTop());
        for (int i = 0; i < 3; i++) {
            // Each tap adds the first sticker at the playhead, which is still at 0.
            stickers.getChildAt(0).performClick();
        }
        for (StickerItem item : lane.getItemsCopy()) {
            // Each sticker runs from the playhead to the clip's 6000 ms end.
            assertEquals(6000L, item.getEndMs());
        }
        // three stickers at the playhead: no more there
        editor.findViewById(R.id.sticker_drop_down_btn).performClick();
        tapRow(tools, R.id.main_func_name, "Sticker");
        // With the position full, the refusal comes back as a toast.
        assertEquals("can not add item in this position", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropOpensAtASquareOfThePicture() {
        VideoMainActivity editor = openEditor();
        tapRow(editor.findViewById(R.id.home_main_func), R.id.main_func_name, "Crop");
        // Confirms the crop without moving the frame, so the preset the panel opens with is what
        // gets applied.
        editor.findViewById(R.id.crop_sure).performClick();
        // 1:1 preset: a square of the 1280 x 720 picture
        assertEquals(1f, media.getShowRadio(), 0.01f);
    }

    @Test
    public void backgroundCancelGoesBackToTheKeptColour() {
        VideoMainActivity editor = openEditor();
        RecyclerView tools = editor.findViewById(R.id.home_main_func);
        tapRow(tools, R.id.main_func_name, "Background");
        // Colour 1 is picked and kept with the confirm button; colour 2 is then picked and
        // cancelled.
        swatch(editor, 1).performClick();
        editor.findViewById(R.id.scale_sure).performClick();
        tapRow(tools, R.id.main_func_name, "Background");
        swatch(editor, 2).performClick();
        editor.findViewById(R.id.scale_cancel).performClick();
        // reopened, the panel marks the colour the renderer went back to
        tapRow(tools, R.id.main_func_name, "Background");
        // item_s_iv is the mark on the selected swatch.
        assertEquals(View.VISIBLE, swatch(editor, 1).findViewById(R.id.item_s_iv).getVisibility());
        assertEquals(View.GONE, swatch(editor, 2).findViewById(R.id.item_s_iv).getVisibility());
    }

    private static View swatch(VideoMainActivity editor, int position) {
        // Idles first so the reopened panel has bound its rows; findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView swatches = editor.findViewById(R.id.scale_list);
        return swatches.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void songAppliedFromTheStorePlaysFromItsDownload() throws Exception {
        // The server serves the files under stubs/server-data, a path relative to the test's
        // working directory.
        MaterialServer server = MaterialServer.start(new File("stubs/server-data"));
        // Set before any activity is built, so the store's network calls go to the local server.
        System.setProperty(NetManager.BASE_URL_PROPERTY, server.baseUrl());
        try {
            VideoMainActivity editor = openEditor();
            Activity store = Robolectric.buildActivity(MaterialActivity.class,
                    new Intent().putExtra("material_page", 2)).setup().get();
            ViewGroup pages = store.findViewById(R.id.music_pager);
            // Waits until the pager has put up its first page before reading it.
            Screens.waitFor(() -> pages.getChildCount() > 0);
            RecyclerView songs = (RecyclerView) pages.getChildAt(0);
            tapRow(songs, R.id.mtv_title, "song1");
            // The test waits for the apply button in the first row to show, then taps it.
            Screens.waitFor(() -> songs.getChildAt(0).findViewById(R.id.ma_txt_apply).isShown());
            songs.getChildAt(0).findViewById(R.id.ma_txt_apply).performClick();

            VideoMusic lane = editor.findViewById(R.id.musicLayout);
            // The editor opened earlier has received the song, and its first music item points at
            // a file that exists on disk.
            assertTrue(new File(lane.getItemsCopy().get(0).musicMedia.getPath()).isFile());
        } finally {
            // Cleared in finally so the property never outlives this test, even when an assertion
            // fails.
            System.clearProperty(NetManager.BASE_URL_PROPERTY);
            server.stop();
        }
    }

    /** Scrolls a list until a row shows the label, then taps that row. */
    private static void tapRow(RecyclerView list, int labelId, String label) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            // Scrolls one position at a time so rows further down the list are created and
            // attached.
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            // Measures and lays out the list at its current size so the rows for position p are
            // attached as children before they are searched.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView text = row.findViewById(labelId);
                // contentEquals compares against whatever CharSequence the TextView holds; rows
                // without this label view are skipped.
                if (text != null && label.contentEquals(text.getText())) {
                    row.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached only when no row at any position showed the label.
        throw new AssertionError("no row " + label);
    }
}
