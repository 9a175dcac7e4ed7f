/*
 * Drives a 100 x 100 PaintView with synthetic touch strokes under native graphics, so its bitmap
 * holds real pixels that can be checked. Each stroke is a down, two moves through the midpoint and
 * an up, and the test then reads single pixels from the drawing. The listener copies undo and redo
 * availability into the two-slot state array after each change.
 */
package com.bradalio.newvideo.creator.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The brush: strokes land in the drawing, the eraser clears them, undo and redo step through whole strokes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintViewTest {
    /**
     * Slot 0 holds whether undo is possible and slot 1 whether redo is, as last reported by the
     * view's listener.
     */
    private final boolean[] state = new boolean[2];

    /**
     * The four events are 10 ms apart and pass through the midpoint, giving the view a path with
     * two segments.
     */
    private static void stroke(PaintView view, float x0, float y0, float x1, float y1) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static int pixel(PaintView view, int x, int y) {
        return view.getBitmap().getPixel(x, y);
    }

    @Test
    public void eraserUndoAndRedo() {
        PaintView view = new PaintView(RuntimeEnvironment.getApplication(), null);
        // Gives the view a 100 x 100 size before anything is drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        view.setListener((canUndo, canRedo) -> {
            state[0] = canUndo;
            state[1] = canRedo;
        });
        // Before any stroke there is nothing to undo.
        assertFalse(state[0]);

        view.setPaintColor(Color.RED);
        // A 10 px width makes the line at y = 50 cover pixel (50, 50).
        view.mPaint.setStrokeWidth(10);
        stroke(view, 10, 50, 90, 50);
        assertEquals(Color.RED, pixel(view, 50, 50));
        assertTrue(state[0]);

        view.setEraserModel(true);
        // The vertical eraser stroke crosses the red line only near x = 50, so (20, 50) stays red.
        stroke(view, 50, 10, 50, 90);
        assertEquals(Color.TRANSPARENT, pixel(view, 50, 50));
        assertEquals(Color.RED, pixel(view, 20, 50));

        // The first undo removes the eraser stroke and the second removes the red line.
        view.undo();
        assertEquals(Color.RED, pixel(view, 50, 50));
        assertTrue(state[1]);
        view.undo();
        assertEquals(Color.TRANSPARENT, pixel(view, 20, 50));
        assertFalse(state[0]);

        view.redo();
        assertEquals(Color.RED, pixel(view, 20, 50));
        assertTrue(state[0]);
        // Redo is still possible because the eraser stroke is still waiting to be redone.
        assertTrue(state[1]);

        // clearAll wipes the drawing and both histories, so neither undo nor redo is offered.
        view.clearAll();
        assertEquals(Color.TRANSPARENT, pixel(view, 20, 50));
        assertFalse(state[0]);
        assertFalse(state[1]);
    }
}
