/*
 * Adds one 400 x 200 sticker to a 1000 x 500 layout through MvStickerControl and checks where the
 * renderer's hit test finds it. A down, two moves and an up then drag it 100 px right and 50 px
 * down. The test maps the bitmap's centre through the sticker's transform to confirm the move. It
 * then checks that the sticker is selected and that hit tests follow its new box. Native graphics
 * mode is used so that the bitmaps are real.
 */
package com.bradalio.newvideo.creator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;
import com.bradalio.newvideo.creator.lib.sticker.drawonview.MvStickerCanvasView;
import com.bradalio.newvideo.creator.lib.sticker.view.MvStickersRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A sticker is placed as the control lays it out, a drag moves it, and hit tests follow it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MvStickerControlTest {

    /**
     * Down time 0 and meta state 0; only the event time, action and position change between calls.
     */
    private static MotionEvent event(int action, long time, float x, float y) {
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    @Test
    public void dragMovesStickerAndHitTestFollows() {
        MvStickerCanvasView view = new MvStickerCanvasView(RuntimeEnvironment.getApplication());
        MvStickerControl control = new MvStickerControl(view);
        // a 400 x 200 bitmap in a 1000 x 500 layout: scaled to 200 x 100, top-left at (400, 200)
        MvSticker sticker = control.addSticker(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 1000, 500);
        MvStickersRenderer renderer = view.getStickersRenderer();
        // (500, 250) is the centre of the box from (400, 200) to (600, 300); x 300 lies left of
        // it.
        assertNotNull(renderer.hitTest(500, 250));
        assertNull(renderer.hitTest(300, 250));

        // Starts on the centre and drags by (100, 50) in two equal steps.
        renderer.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 500, 250));
        renderer.onTouchEvent(event(MotionEvent.ACTION_MOVE, 10, 550, 275));
        renderer.onTouchEvent(event(MotionEvent.ACTION_MOVE, 20, 600, 300));
        renderer.onTouchEvent(event(MotionEvent.ACTION_UP, 30, 600, 300));

        // The bitmap's centre in its own pixels, half of 400 x 200.
        float[] center = {200, 100};
        sticker.transform.mapPoints(center);
        // The centre moved from (500, 250) to (600, 300).
        assertEquals(600f, center[0], 0.5f);
        assertEquals(300f, center[1], 0.5f);
        // The dragged sticker is the selected one.
        assertEquals(sticker.stickerId, control.getCurSelStickerId());
        // The box is now 500..700 by 250..350, so a point near the old top-left corner misses and
        // one near the new bottom-right corner hits.
        assertNull(renderer.hitTest(420, 210));
        assertNotNull(renderer.hitTest(690, 340));
    }
}
