/*
 * Covers the screenshots tab, from a stored item to the preview. A real 90x160 PNG is written
 * under the app's external Pictures folder and inserted through ImageListViewModel, then the home
 * screen opens with its pager on page 1. The test finds the tab's view through the fragment
 * manager and waits for the first cell's image. It then toggles select mode and selects the cell,
 * checks the rename dialog, and finally taps the cell to open ImagePreActivity. Each step waits on
 * the view it checks, since rows and images appear only some time after the calls that cause them.
 */
package com.quanevex.screen.recorder.ui.fragment;

import static com.quanevex.screen.recorder.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.Screens;
import com.quanevex.screen.recorder.adapter.ImageListAdapter;
import com.quanevex.screen.recorder.base.BaseDialog;
import com.quanevex.screen.recorder.database.image.ImageItem;
import com.quanevex.screen.recorder.ui.activity.ImagePreActivity;
import com.quanevex.screen.recorder.ui.activity.MainActivity;
import com.quanevex.screen.recorder.ui.dialog.ImageRenameDialog;
import com.quanevex.screen.recorder.viewmodel.ImageListViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Screenshots tab: a stored screenshot shows as a cell that can be selected and renamed, and its cell opens the preview. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageListFragmentTest {

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, even a failed one.
        Screens.finish();
    }



    @Test
    public void aScreenshotShowsInTheGridAndOpensInThePreview() throws Exception {
        Application app = Screens.start();
        File png = new File(app.getExternalFilesDir("Pictures"), "shot.png");
        // mkdirs comes first, because FileOutputStream cannot create a file in a missing folder.
        png.getParentFile().mkdirs();
        Bitmap pixels = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(Color.rgb(0, 150, 136));
        // try-with-resources closes the stream, so the PNG is complete before the app reads it.
        try (FileOutputStream out = new FileOutputStream(png)) {
            pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem shot = new ImageItem();
        shot.id = 601;
        shot.name = "shot.png";
        shot.path = png.getAbsolutePath();
        shot.createTime = shot.updateTime = System.currentTimeMillis();
        new ImageListViewModel().insert(shot);

        MainActivity main = Screens.open(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        // Idling lets the pager create and attach the fragment for page 1.
        shadowOf(Looper.getMainLooper()).idle();
        View tab = null;
        // Scans all attached fragments; the last ImageListFragment found wins, and tab stays null
        // if none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageListFragment) {
                tab = f.getView();
            }
        }
        // The lookup is scoped to this tab's view, since the grid uses the same rv_video_list id
        // as the recordings list.
        RecyclerView grid = tab.findViewById(R.id.rv_video_list);
        waitFor(() -> grid.findViewById(R.id.rv_item_image_preview_img) != null);
        ImageView cell = grid.findViewById(R.id.rv_item_image_preview_img);
        // A non-null drawable means the PNG has been decoded into the cell.
        waitFor(() -> cell.getDrawable() != null);

        // In select mode each cell shows its mark, and a tap on the cell selects it.
        ImageListAdapter adapter = (ImageListAdapter) grid.getAdapter();
        // Select mode is switched on the adapter directly, not through any menu.
        adapter.setSelectMode(true);
        waitFor(() -> grid.findViewById(R.id.rv_item_select_flag).getVisibility() == View.VISIBLE);
        ((View) grid.findViewById(R.id.rv_item_select_flag).getParent()).performClick();
        waitFor(() -> grid.findViewById(R.id.rv_item_select_flag).isSelected());
        // Turning select mode off must hide the marks again before the later steps.
        adapter.setSelectMode(false);
        waitFor(() -> grid.findViewById(R.id.rv_item_select_flag).getVisibility() == View.GONE);

        // A new name keeps the picture's own extension.
        String[] named = new String[1];
        ImageRenameDialog.create(main).setListener(new ImageRenameDialog.ImageRenameDialogOnListener() {
            @Override
            public void onCancel(BaseDialog dialog, ImageItem item) {
            }

            @Override
            public void onConfirm(BaseDialog dialog, String content, ImageItem item) {
                named[0] = content;
            }
        }).setContent("holiday").show(shot);
        shadowOf(Looper.getMainLooper()).idle();
        // The check follows the confirm with no idle, so onConfirm has to be called during the
        // click.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_confirm).performClick();
        // The typed "holiday" plus the ".png" taken from shot.png.
        assertEquals("holiday.png", named[0]);

        shadowOf(app).clearNextStartedActivities();
        cell.performClick();
        // There is no idle between the click and the read, so the preview must be started during
        // the click.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ImagePreActivity.class.getName(), open.getComponent().getClassName());
        ImagePreActivity pre = Screens.open(ImagePreActivity.class, open);
        ImageView big = pre.findViewById(R.id.image_pre_v);
        waitFor(() -> big.getDrawable() != null);
        // The opened preview shows its delete button.
        assertEquals(View.VISIBLE, pre.findViewById(R.id.img_p_delete).getVisibility());
        assertNotNull(big.getDrawable());
    }
}
