/*
 * Records finger strokes as pairs of a path and a paint copy, and keeps an offscreen bitmap that
 * holds the result of those strokes in order. onDraw shows that bitmap plus the pen stroke still
 * in progress. The bitmap and its canvas exist only after the first positive size; until then
 * strokes are still recorded and are drawn when the buffer is made. Undo, clear, cancel and resize
 * rebuild the bitmap by replaying the undo list, while redo and a finished stroke draw one path on
 * top. The listener hears whether undo and redo are possible after each change to either list.
 */
package com.bradalio.newvideo.creator.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Finger drawing on a transparent background, with undo and redo of whole strokes and an eraser
 * that clears what it passes over.
 */
public class PaintView extends View {

    /**
     * The pen. Its colour and width apply to the strokes drawn after they change.
     */
    public Paint mPaint;
    /**
     * Made on the first switch to eraser mode; null until then.
     */
    public Paint eraserPaint;

    /**
     * Read only at ACTION_DOWN, so switching mode mid-stroke affects the next stroke, not the
     * current one.
     */
    private boolean eraserModel;
    /**
     * Finished strokes, oldest first; the buffer always equals these replayed in this order.
     */
    private final List<Stroke> undoStack = new ArrayList<>();
    /**
     * Undone strokes, the last one undone at the end; a new stroke empties it.
     */
    private final List<Stroke> redoStack = new ArrayList<>();

    /**
     * Null until onSizeChanged sees a positive size; set together with bufferCanvas.
     */
    private Bitmap bufferBitmap;
    private Canvas bufferCanvas;
    private Path curPath;
    /**
     * A copy taken at touch-down, so later setPaintColor calls leave the recorded stroke
     * unchanged.
     */
    private Paint curPaint;
    /**
     * The previous touch point, used as the control point of the next curve segment.
     */
    private float lastX, lastY;
    private OnUndoRedoListener listener;

    public PaintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(10);
    }

    public interface OnUndoRedoListener {
        void onUndoRedoChanged(boolean canUndo, boolean canRedo);
    }

    public void setListener(OnUndoRedoListener listener) {
        this.listener = listener;
        // Reports the current state at once, so a newly set listener starts in step with the
        // lists.
        notifyListener();
    }

    public void setPaintColor(int color) {
        mPaint.setColor(color);
    }

    public void setEraserModel(boolean eraser) {
        eraserModel = eraser;
        // The eraser copies the pen's settings as they are now and is made only once; CLEAR turns
        // every pixel under the stroke transparent.
        if (eraser && eraserPaint == null) {
            eraserPaint = new Paint(mPaint);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        // A stroke already drawn cannot be lifted off the bitmap, so the buffer is rebuilt from
        // the remaining strokes, which also restores pixels an undone eraser stroke had cleared.
        redoStack.add(undoStack.remove(undoStack.size() - 1));
        redrawBuffer();
        notifyListener();
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        Stroke stroke = redoStack.remove(redoStack.size() - 1);
        undoStack.add(stroke);
        // The redone stroke is the newest, so drawing it on top gives the same result as a full
        // replay; without a canvas it appears later when onSizeChanged replays the list.
        if (bufferCanvas != null) {
            bufferCanvas.drawPath(stroke.path, stroke.paint);
        }
        invalidate();
        notifyListener();
    }

    /**
     * Removes every stroke, including those that could be redone.
     */
    public void clearAll() {
        undoStack.clear();
        redoStack.clear();
        // Drops any stroke in progress so onDraw stops showing it.
        curPath = null;
        redrawBuffer();
        notifyListener();
    }

    /**
     * A copy of the drawing at the view's size; the caller owns it.
     */
    public Bitmap getBitmap() {
        if (bufferBitmap == null) {
            // Before layout there is no buffer; Bitmap.createBitmap rejects a size of 0, hence the
            // minimum of 1 by 1 for a blank transparent bitmap.
            return Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        }
        return bufferBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size would make createBitmap throw; the old buffer is kept instead.
        if (w <= 0 || h <= 0) {
            return;
        }
        if (bufferBitmap != null) {
            bufferBitmap.recycle();
        }
        // Strokes keep their old coordinates and are replayed unscaled into the new size.
        bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(bufferBitmap);
        redrawBuffer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bufferBitmap != null) {
            canvas.drawBitmap(bufferBitmap, 0, 0, null);
        }
        // The eraser goes straight into the buffer; only the pen's stroke in progress is drawn here.
        if (curPath != null && !isEraser(curPaint)) {
            canvas.drawPath(curPath, curPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The eraser is chosen only if it has been made; otherwise the pen is used even in
                // eraser mode.
                curPaint = new Paint(eraserModel && eraserPaint != null ? eraserPaint : mPaint);
                curPath = new Path();
                curPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no stroke started, e.g. after ACTION_CANCEL, is not handled.
                if (curPath == null) {
                    return false;
                }
                // Smooths the line: the previous point is the control point and the curve ends
                // halfway to the new one, e.g. last (0,0) and now (10,20) end the segment at
                // (5,10).
                curPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                // The eraser must show while the finger moves, so the whole path so far is cleared
                // into the buffer again on each move.
                if (isEraser(curPaint) && bufferCanvas != null) {
                    bufferCanvas.drawPath(curPath, curPaint);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (curPath == null) {
                    return false;
                }
                // Curves stop at a midpoint, so a straight line finishes the stroke at the lift
                // point.
                curPath.lineTo(x, y);
                if (bufferCanvas != null) {
                    bufferCanvas.drawPath(curPath, curPaint);
                }
                undoStack.add(new Stroke(curPath, curPaint));
                // A new stroke ends the redo history.
                redoStack.clear();
                curPath = null;
                invalidate();
                notifyListener();
                return true;
            case MotionEvent.ACTION_CANCEL:
                curPath = null;
                // Eraser moves may already have cleared pixels, and the cancelled stroke is not in
                // the undo list, so a replay restores the buffer.
                redrawBuffer();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean isEraser(Paint paint) {
        // Any transfer mode counts as the eraser; only the eraser paint gets one in this class.
        return paint != null && paint.getXfermode() != null;
    }

    private void redrawBuffer() {
        if (bufferBitmap != null) {
            // The buffer is cleared first and strokes are replayed oldest first, because an eraser
            // stroke clears only what came before it.
            bufferBitmap.eraseColor(Color.TRANSPARENT);
            for (Stroke stroke : undoStack) {
                bufferCanvas.drawPath(stroke.path, stroke.paint);
            }
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onUndoRedoChanged(!undoStack.isEmpty(), !redoStack.isEmpty());
        }
    }

    private static class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }
}
