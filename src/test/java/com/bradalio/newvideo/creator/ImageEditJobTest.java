package com.bradalio.newvideo.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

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

/** J21: a picked landscape photo, rotated in the photo editor and saved, reaches the share screen as a portrait JPEG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditJobTest {
    @Test
    public void rotateThenSaveOpensShareWithSavedPhoto() throws Exception {
        // the host's shared storage: public folders under its root, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaItemRes picked = new MediaItemRes();
        picked.setData(photo.getAbsolutePath());
        MediaPickerActivity.singeMedia = picked;

        ImageMainActivity editor = Robolectric.buildActivity(ImageMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tools = editor.findViewById(R.id.home_main_func);
        tools.getChildAt(4).performClick(); // Rotate
        editor.findViewById(R.id.save_btn).performClick();
        Intent share = null;
        for (int i = 0; i < 50 && share == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        assertEquals(ImageShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("ShareBmpPath"));
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(2.0f, result.getHeight() / (float) result.getWidth(), 0.01f);
        int middle = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        assertTrue(Color.red(middle) > 240 && Color.green(middle) < 16);
    }
}
