package com.quanevex.screen.recorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.bradalio.newvideo.creator.play.VideoMedia;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Playing a recording (J12): a row's preview opens the player on that file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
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
    public void tappingARowsPreviewOpensThePlayerOnThatRecording() throws Exception {
        Utils.init(app);
        // host: load the native image decoder on the main thread before Glide's threads use it
        android.graphics.BitmapFactory.decodeByteArray(new byte[64], 0, 64);
        File file = new File(app.getExternalFilesDir("Movies"), "play.mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        // the host's retriever cannot parse MP4: it is told what the file holds
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        VideoItem item = new VideoItem();
        item.id = 501;
        item.name = "play.mp4";
        item.path = file.getAbsolutePath();
        item.createTime = item.updateTime = System.currentTimeMillis();
        item.videoWidth = 720;
        item.videoHeight = 1280;
        new VideoListViewModel().insert(item);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_video_list);
        waitFor(() -> list.getChildCount() > 0);
        shadowOf(app).clearNextStartedActivities();
        list.getChildAt(0).findViewById(R.id.rv_item_video_preview_img_ly).performClick();

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), open.getComponent().getClassName());
        VideoMedia media = open.getParcelableExtra("play_item");
        assertEquals(item.path, media.getPath());
        assertEquals(5000, media.getDuration());
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, open).setup().get();
        // the timeline plays by itself: half of the 5 s clip later the bar is half way
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
        save(play.getWindow().getDecorView(), "PlayActivity");
        assertFalse(play.isFinishing());
        android.widget.SeekBar progress = play.findViewById(R.id.play_progress);
        assertTrue("progress " + progress.getProgress(), progress.getProgress() >= 40 && progress.getProgress() <= 60);
        assertEquals(View.GONE, play.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.video_p_delete).getVisibility());

        play.findViewById(R.id.play_surface).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, play.findViewById(R.id.btn_start).getVisibility());
        assertTrue(progress.getProgress() <= 60);
    }
}
