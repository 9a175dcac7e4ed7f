/*
 * Places text stickers on a sticker canvas and keeps them in step with their text. A sticker is
 * built from an MvTextDrawer in one of two ways: centred and shrunk to fit the canvas width, or
 * restored from three saved 3x3 matrices. After an edit, updateTextSticker renders the bitmap
 * again and shifts the pan matrix so the sticker's centre stays where it was. As the canvas's
 * state callback it acts only on double taps, handing text stickers back to the editor; the other
 * callbacks do nothing. setStickerCanvasView has to be called first, because until then both add
 * methods return null.
 */
package com.bradalio.newvideo.creator.lib.text;

import android.graphics.Matrix;

import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;
import com.bradalio.newvideo.creator.lib.sticker.core.MvStickerRenderable;
import com.bradalio.newvideo.creator.lib.sticker.drawonview.MvStickerCanvasView;
import com.bradalio.newvideo.creator.lib.sticker.util.MvStickerStateCallback;

import java.util.List;

/**
 * Shows the text stickers of an MvInstaTextView3 on a sticker canvas: it adds them, updates them
 * after an edit, and opens the editor when a text sticker is double-tapped.
 */
public class MvShowTextView implements MvStickerStateCallback {

    /* a new text sticker is at most this part of the canvas width */
    private static final float MAX_WIDTH_PART = 0.6f;

    /**
     * Receives text stickers that are double-tapped, so their text can be edited.
     */
    private final MvInstaTextView3 editor;
    /**
     * Null until setStickerCanvasView is called; the add methods and findRenderable check it
     * before touching the canvas.
     */
    private MvStickerCanvasView canvasView;

    MvShowTextView(MvInstaTextView3 editor) {
        this.editor = editor;
    }

    public void setStickerCanvasView(MvStickerCanvasView canvasView) {
        this.canvasView = canvasView;
    }

    /**
     * Adds a sticker for the drawer in the middle of the canvas; null without a canvas.
     */
    MvSmallTextSticker3 addTextSticker(MvTextDrawer drawer) {
        if (canvasView == null) {
            return null;
        }
        int canvasW = canvasView.getWidth();
        int canvasH = canvasView.getHeight();
        MvSmallTextSticker3 sticker = new MvSmallTextSticker3(drawer, canvasW);
        float scale = 1f;
        // The canvasW > 0 check keeps scale 1 on a canvas that has no width yet. Example: a 1000
        // px canvas allows 600 px, so an 800 px sticker gets scale 600 / 800 = 0.75.
        if (canvasW > 0 && sticker.getWidth() > canvasW * MAX_WIDTH_PART) {
            scale = canvasW * MAX_WIDTH_PART / sticker.getWidth();
        }
        Matrix scaleMat = new Matrix();
        scaleMat.setScale(scale, scale);
        Matrix panMat = new Matrix();
        // Centring uses the scaled size. Example: a 1000x1600 canvas and an 800x200 sticker at
        // 0.75 give 600x150, so the pan is (200, 725).
        panMat.setTranslate((canvasW - sticker.getWidth() * scale) / 2f, (canvasH - sticker.getHeight() * scale) / 2f);
        // Arguments go rotation, pan, scale, the same order the restoring overload passes them;
        // rotation starts as identity.
        canvasView.addSticker(sticker, new Matrix(), panMat, scaleMat);
        canvasView.invalidate();
        return sticker;
    }

    /**
     * Adds a sticker for the drawer with saved matrix values (9 each; others stay identity).
     */
    MvSmallTextSticker3 addTextSticker(MvTextDrawer drawer, float[] trans, float[] rotate, float[] scale) {
        if (canvasView == null) {
            return null;
        }
        MvSmallTextSticker3 sticker = new MvSmallTextSticker3(drawer, canvasView.getWidth());
        canvasView.addSticker(sticker, matrix(rotate), matrix(trans), matrix(scale));
        // Clears the canvas selection after the restored sticker is added, which the centring
        // overload does not do.
        canvasView.cancelSelected();
        canvasView.invalidate();
        return sticker;
    }

    /**
     * Anything other than exactly nine values, null included, gives an identity matrix, so a
     * missing saved matrix does not move the sticker.
     */
    private static Matrix matrix(float[] values) {
        Matrix m = new Matrix();
        if (values != null && values.length == 9) {
            m.setValues(values);
        }
        return m;
    }

    /**
     * Draws the edited text into the sticker again; the sticker keeps its centre on the canvas.
     */
    void updateTextSticker(MvSmallTextSticker3 sticker) {
        MvStickerRenderable renderable = findRenderable(sticker);
        if (renderable == null) {
            sticker.renderBitmap();
            return;
        }
        // The old centre has to be mapped before renderBitmap, because the width and height change
        // once the bitmap is redrawn.
        float[] center = {renderable.width / 2f, renderable.height / 2f};
        renderable.updateTransform().mapPoints(center);
        sticker.renderBitmap();
        renderable.width = sticker.getWidth();
        renderable.height = sticker.getHeight();
        float[] moved = {renderable.width / 2f, renderable.height / 2f};
        renderable.updateTransform().mapPoints(moved);
        // Shifts the pan by the old centre minus the new one. Example: with an identity transform,
        // a 200x100 sticker that grows to 300x100 moves its centre from (100, 50) to (150, 50), so
        // the pan moves -50 in x.
        renderable.lastPanTransform().postTranslate(center[0] - moved[0], center[1] - moved[1]);
        // Recomputes the transform so it includes the new pan before the canvas is redrawn.
        renderable.updateTransform();
        canvasView.invalidate();
    }

    private MvStickerRenderable findRenderable(MvSticker sticker) {
        if (canvasView == null) {
            return null;
        }
        List<MvStickerRenderable> list = canvasView.getStickers();
        if (list != null) {
            for (MvStickerRenderable r : list) {
                // Matches by identity, not equals.
                if (r.getSticker() == sticker) {
                    return r;
                }
            }
        }
        return null;
    }

    @Override
    public void onDoubleClicked(MvSticker sticker) {
        // Double taps on any other sticker type are ignored.
        if (sticker instanceof MvSmallTextSticker3) {
            editor.editText((MvSmallTextSticker3) sticker);
        }
    }

    @Override
    public void stickerSelected(MvSticker sticker) {
    }

    @Override
    public void noStickerSelected() {
    }

    @Override
    public void mirror(MvSticker sticker) {
    }

    @Override
    public void editButtonClicked() {
    }

    @Override
    public void onChoosesel(MvSticker sticker) {
    }

    @Override
    public void onImageDown(MvSticker sticker) {
    }

    @Override
    public void onlongtouch(MvSticker sticker) {
    }

    @Override
    public void onStickerChanged() {
    }

    @Override
    public void bringToFront(MvStickerRenderable sticker) {
    }
}
