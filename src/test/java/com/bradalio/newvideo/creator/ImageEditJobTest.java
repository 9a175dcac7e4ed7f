/*
 * Robolectric tests that drive the photo editor from a picked file through its tool list.
 * openEditor sets the picker's static chosen media before building the editor activity, then
 * drains the main looper so its setup has run. The first test places a sticker on a solid red
 * photo, saves, waits for the share screen to be started and checks the saved JPEG's pixels. The
 * second test feeds bytes that are not an image and checks that save and the tools leave the
 * editor open, with no activity started.
 */
package com.bradalio.newvideo.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bradalio.newvideo.creator.picker.MediaPickerActivity;
import com.bradalio.newvideo.creator.picker.utils.MediaItemRes;
import com.video.editor.effect.cut.save.ImageShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A sticker placed on a picked photo in the photo editor is in the JPEG that save hands to the share screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditJobTest {
    @Test
    public void stickerThenSaveOpensShareWithStickeredPhoto() throws Exception {
        // the host's shared storage: public folders under its root, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // A single solid colour makes any non-red pixel in the middle come from the sticker.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // Try-with-resources closes the stream, so the PNG is complete before the editor reads it.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ImageMainActivity editor = openEditor(photo);
        RecyclerView tools = editor.findViewById(R.id.home_main_func);
        tools.getChildAt(3).performClick(); // Sticker
        ViewPager pages = editor.findViewById(R.id.stickers_container);
        // Draining the looper lets the pager lay out its pages before their geometry and children
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // the bar opens below the function list
        View bar = pages;
        // Climbs from the pager to the ancestor that shares the tool list's parent, so both tops
        // and bottoms are in the same coordinate space.
        while (bar.getParent() != tools.getParent()) {
            bar = (View) bar.getParent();
        }
        assertEquals(tools.getBottom(), bar.getTop());
        ((RecyclerView) pages.getChildAt(0)).getChildAt(0).performClick(); // the first sticker of the first group
        editor.findViewById(R.id.save_btn).performClick();
        Intent share = null;
        // Polls up to 50 times at 100 ms, about 5 seconds, draining the main looper each round. If
        // nothing starts, share stays null and the next assertion fails with a
        // NullPointerException.
        for (int i = 0; i < 50 && share == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        assertEquals(ImageShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("ShareBmpPath"));
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        // For a 200 by 100 output this is pixel (100, 50), where a centred sticker sits.
        int middle = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        // (5, 5) lies near the top-left corner, outside a centred sticker.
        int corner = result.getPixel(5, 5);
        assertNear(0xFFFFEB3B, middle); // the sticker (assets/stickers/emoji/1.png), placed in the middle
        assertNear(Color.RED, corner); // the photo around it
    }

    @Test
    public void photoThatIsNotAnImageLeavesEditorUsable() throws Exception {
        File notImage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("not a picture".getBytes("UTF-8"));
        }

        ImageMainActivity editor = openEditor(notImage);
        View save = editor.findViewById(R.id.save_btn);
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A save that cannot decode the photo must leave the button enabled so the user can try
        // again.
        assertTrue(save.isEnabled());
        RecyclerView tools = editor.findViewById(R.id.home_main_func);
        tools.getChildAt(4).performClick(); // Rotate
        tools.getChildAt(0).performClick(); // Crop
        tools.getChildAt(2).performClick(); // Brush
        shadowOf(Looper.getMainLooper()).idle();

        // No share screen or other activity may start for a photo that failed to load.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    // The photo editor opened on a file picked in the media picker.
    private static ImageMainActivity openEditor(File file) {
        MediaItemRes picked = new MediaItemRes();
        picked.setData(file.getAbsolutePath());
        // Set before the activity is built, since the editor is created afterwards from this
        // static pick.
        MediaPickerActivity.singeMedia = picked;
        // setup() takes the activity through create, start and resume.
        ImageMainActivity editor = Robolectric.buildActivity(ImageMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * Each colour channel may differ by up to 11 because JPEG is lossy; alpha is not compared.
     */
    private static void assertNear(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 12);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 12);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }
}
