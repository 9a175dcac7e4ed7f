/*
 * Keeps two ordered lists of sticker renderables over an optional background, draws them onto a
 * canvas, turns touch input into selecting, reordering and reporting stickers, and exports them as
 * bitmaps or PNG files. Stickers whose sticker name is "forFree" go into the free list and switch
 * on free mode; every other sticker goes into the main list. Drawing paints the background, then
 * the free stickers (free mode only), then the drawframer hook, then the main stickers, then the
 * transform panel, so later entries land on top. Hit tests walk each list from its end to match
 * that order, main list first. setTransPanel must come before touch handling, hit tests and
 * selection edits, since they read mTransPanel; setCallback supplies the listener for selection
 * events.
 */
package com.bradalio.newvideo.creator.lib.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;
import com.bradalio.newvideo.creator.lib.sticker.core.MvStickerRenderable;
import com.bradalio.newvideo.creator.lib.sticker.resource.MvSingleStickerRes;
import com.bradalio.newvideo.creator.lib.sticker.util.MoveStickerStateCallback;
import com.bradalio.newvideo.creator.lib.sticker.util.MvRenderer;
import com.bradalio.newvideo.creator.lib.sticker.util.MvScrapStickerCallBack;
import com.bradalio.newvideo.creator.lib.sticker.util.MvStickerImageBackground;
import com.bradalio.newvideo.creator.lib.sticker.util.MvStickerStateCallback;
import com.bradalio.newvideo.creator.lib.sticker.util.MvSticker_ImageTransformPanel;
import com.bradalio.newvideo.creator.lib.sticker.util.MvUPTouchStickerStateCallback;
import com.bradalio.newvideo.creator.utils.MvSaveDoneListener;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MvStickersRenderer implements MvRenderer {

    public void setOnStickerSaveListener(OnStickerSaveListener mSaveListener) {
        this.mSaveListener = mSaveListener;
    }

    /**
     * Optional hook painted between the free stickers and the main stickers in drawFrame; null
     * skips it.
     */
    private Drawframer drawframer;


    public void setDrawframer(Drawframer drawframer){

        this.drawframer = drawframer;
    }

    /**
     * Lets a caller paint onto the frame after the free stickers and before the main stickers;
     * isFinalDraw carries drawFrame's finalStickerFrame flag.
     */
    public interface Drawframer {
        /**绘制帧时的画布回调
         * @param canvas
         * @param isFinalDraw
         */
        void drawframer(Canvas canvas, boolean isFinalDraw);

    }



    public interface OnStickerSaveListener {
        /**贴纸保存回调
         * @param success
         * @param size
         */
        void stickerSave(boolean success, int size);
    }

    /* 是否是自由拼接模式*/
    private boolean isFree = false;

    /**
     * Gates both drawing of the free list and hit testing against it; addSticker sets it back to
     * true whenever a free sticker is added, so setFree(false) hides free stickers only until the
     * next one arrives.
     */
    public void setFree(boolean free) {
        isFree = free;
    }

    public void setIsonepic(boolean isonepic) {
        this.isonepic = isonepic;
    }

    public boolean isIsonepic() {
        return isonepic;
    }

    private boolean isFrist = true;

    public void setFrist(boolean frist) {
        isFrist = frist;
    }

    /*是否单张*/
    private boolean isonepic = false;

    /**
     * Whether the object is currently visible.
     */
    protected boolean mVisible;
    /**
     * Background drawn first in each frame; its actual width and height set the export size, its
     * view width and height set the scale in createFrameBitmap, and sizeChanged resizes it.
     */
    protected MvStickerImageBackground mBg;
    protected BitmapDrawable foreGroundDrawable;
    /**
     * Holds the selected sprite, supplies the view size passed to containsPt, and receives touch
     * events; many methods here use it without a null check, so it must be set before touch, hit
     * tests or selection edits.
     */
    protected MvSticker_ImageTransformPanel mTransPanel;
    /**
     * Main sticker list in back-to-front order: index 0 is drawn first and hit-tested last. Also
     * the lock object for most edits and loops over either list.
     */
    protected LinkedList<MvStickerRenderable> mSprites = new LinkedList<MvStickerRenderable>();
    /**
     * Receives selection, gesture and edit events; each call site checks it for null, and
     * onTouchEvent tests it against three sub-interfaces to send extra events.
     */
    protected MvStickerStateCallback mCallback;
    /**
     * Built only by the first setTransPanel call, from that panel's context; later panels reuse
     * it.
     */
    protected GestureDetector mGesture;
    /**
     * Last sprite selected by touch or by setCurSelected; onTouchEvent compares against it so
     * stickerSelected fires only when the selection changes.
     */
    protected MvStickerRenderable mCurRenderable;
    protected OnStickerSaveListener mSaveListener;

    /**
     * Free-mode list, drawn beneath the main list and hit-tested after it; addSticker keeps
     * duplicates out of it.
     */
    private LinkedList<MvStickerRenderable> mSpritesforFree = new LinkedList<MvStickerRenderable>();


    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Routes by sticker name: "forFree" stickers are appended to the free list only if not already
     * there and turn free mode on; all others are appended to the main list, duplicates included.
     * Appending puts the sprite on top when drawn and first when hit-tested.
     */
    public void addSticker(MvStickerRenderable sprite) {
        Log.i("InstaSticker", "hhelo");
        synchronized (mSprites) {
            if (isFreeSticker(sprite)  ) {
                Log.i("InstaSticker", "ya");
                isFree = true;
                if (!mSpritesforFree.contains(sprite)) {

                    mSpritesforFree.addLast(sprite);

                }
            } else {
                Log.i("InstaSticker", "no");
                mSprites.addLast(sprite);
            }
        }
    }


    /**
     * Inserts into the main list without the lock or the free-sticker check; index must lie in
     * 0..size or LinkedList throws IndexOutOfBoundsException.
     */
    public void addSticker(MvStickerRenderable sprite, int index) {
        mSprites.add(index, sprite);
    }

    private boolean isFreeSticker(MvStickerRenderable sprite) {

        // The sticker and its name must be non-null, since equals is called on the name.
        return sprite.getSticker().name.equals("forFree");
    }

    public List<MvStickerRenderable> getStickerRenderables() {
        // Returns the live list itself, so edits made through it skip the lock.
        return mSprites;
    }

    public List<MvStickerRenderable> getStickerRenderablesFree() {
        return mSpritesforFree;
    }


    public void removeSprite(MvStickerRenderable sprite) {
        synchronized (mSprites) {
            // Removes the first equal entry from the main list only; free stickers need
            // removeSpriteFree.
            mSprites.remove(sprite);
        }


    }


    public void removeSpriteFree(MvStickerRenderable sprite) {

        // Takes no lock and leaves isFree set even when the free list ends up empty.
        mSpritesforFree.remove(sprite);
    }

    public int getCurrentSpriteIndexOf(MvStickerRenderable sprite) {
        // Position in the main list, or -1 if absent; a higher index draws later and wins hit
        // tests.
        return mSprites.indexOf(sprite);
    }

    /**
     * Applies the shadow flag only to main-list stickers flagged as free-puzzle bitmaps; other
     * stickers and the whole free list are untouched.
     */
    public void setIsShowShadow(boolean isShow) {
        if (mSprites != null) {
            synchronized (mSprites) {
                if (mSprites.size() > 0) {
                    MvStickerRenderable sticker = null;
                    for (int i = 0; i < mSprites.size(); i++) {
                        sticker = mSprites.get(i);

                        if (sticker.getSticker().getIsFreePuzzleBitmap()) {
                            sticker.getSticker().setIsShowShadow(isShow);
                        }
                    }

                }

            }

        }
    }

    /**
     * Same filter as the one-argument form, also passing the shadow color.
     */
    public void setIsShowShadow(boolean isShow, int color) {
        if (mSprites != null) {
            synchronized (mSprites) {
                if (mSprites.size() > 0) {
                    MvStickerRenderable sticker = null;
                    for (int i = 0; i < mSprites.size(); i++) {
                        sticker = mSprites.get(i);
                        if (sticker.getSticker().getIsFreePuzzleBitmap()) {
                            sticker.getSticker().setIsShowShadow(isShow, color);
                        }
                    }

                }

            }

        }
    }

    /**
     * mVisible starts false, and drawFrame paints nothing, background included, until this sets
     * it.
     */
    public void onShow() {
        synchronized (this) {
            mVisible = true;
        }
    }

    public void onHide() {
        synchronized (this) {
            mVisible = false;
        }
    }

    /**
     * First calls dispos on each free-puzzle sticker in the main list, then empties the main list
     * under the lock; the free list is left for clearFree.
     */
    public void clearStickers() {

        if (mSprites != null) {
            if (mSprites.size() > 0) {
                MvStickerRenderable sticker = null;
                for (int i = 0; i < mSprites.size(); i++) {
                    sticker = mSprites.get(i);
                    if (sticker.getSticker().getIsFreePuzzleBitmap()) {
                        sticker.getSticker().dispos();

                    }
                }

            }
            synchronized (mSprites) {
                mSprites.clear();
            }
        }
    }

    public void clearFree() {
        mSpritesforFree.clear();

    }

    public void clearStickersOnlyFreePuzzle() {

        // Empties the whole main list, free-puzzle or not, without calling dispos on any sticker.
        synchronized (mSprites) {
            mSprites.clear();
        }
    }

    public int getStickersCount() {
        // Counts only the main list; hitTest and hitTestWithCallback use it as their loop bound.
        return mSprites.size();
    }

    /**
     * When true, a single tap still selects but no longer moves the tapped sticker to the top.
     */
    private boolean isUse;

    public void setUse(boolean use) {
        isUse = use;
    }

    // 非自由拼图贴纸的数量
    public int getStickersNoFreePuzzleCount() {
        // Counts main-list stickers not flagged as free-puzzle bitmaps; three stickers with one
        // flagged give 2. Free-list stickers are never counted.
        int count = 0;

        if (null != mSprites) {
            if (mSprites.size() > 0) {
                MvStickerRenderable sticker = null;
                for (int i = 0; i < mSprites.size(); i++) {
                    sticker = mSprites.get(i);
                    if (!sticker.getSticker().getIsFreePuzzleBitmap()) {
                        count += 1;
                    }

                }
            }
        }
        return count;
    }

    public void setBackground(MvStickerImageBackground bg) {
        mBg = bg;
    }

    public void setForegroundBitmapDrawable(BitmapDrawable bitmapDrawable) {
        foreGroundDrawable = bitmapDrawable;
    }


    public void setTransPanel(MvSticker_ImageTransformPanel textTransPanel, boolean temp) {
        // The boolean is ignored; this delegates to the one-argument form.
        setTransPanel(textTransPanel);
    }

    public void setTransPanel(MvSticker_ImageTransformPanel textTransPanel) {
        // The panel is replaced on every call, but the gesture detector is built only once, so
        // gestures keep the first panel's context while hit tests use the current panel's size.
        mTransPanel = textTransPanel;
        if (mGesture == null) {
            mGesture = new GestureDetector(mTransPanel.getmContext(), new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    // Reports the topmost visible sticker under the finger, or that none was hit,
                    // without changing the selection.
                    MvStickerRenderable curTouchSprite = hitTest(e.getX(), e.getY());
                    if (curTouchSprite != null) {
                        if (mCallback != null) {
                            mCallback.onImageDown(curTouchSprite.getSticker());
                        }

                    } else {
                        if (mCallback != null) {
                            mCallback.noStickerSelected();
                        }
                    }


                    // The return value has no effect here, because onTouchEvent discards what the
                    // detector returns.
                    return false;

                }

                @Override
                public void onShowPress(MotionEvent e) {
                    return;
                }


                @Override
                public void onLongPress(MotionEvent e) {

                    // Only a hit sticker triggers onlongtouch; a long press on empty space is
                    // ignored.
                    MvStickerRenderable re = hitTest(e.getX(), e.getY());
                    if (re != null) {
                        if (mCallback != null) {
                            mCallback.onlongtouch(re.getSticker());
                        }
                    }

                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Any drag, whether or not it started on a sticker, reports onStickerChanged;
                    // the distances are not used here.
                    if (mCallback != null) {
                        mCallback.onStickerChanged();
                    }

                    return true;

                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {

                    // A double tap on a sticker passes it to onDoubleClicked; empty space does
                    // nothing.
                    MvStickerRenderable curTouchSprite = hitTest(e.getX(), e.getY());
                    if (mCallback != null && curTouchSprite != null) {
                        mCallback.onDoubleClicked(curTouchSprite.getSticker());

                    }
                    return false;

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                    return false;

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    // hitTestWithCallback also fires stickerSelected for the hit sticker.
                    MvStickerRenderable curTouchSprite = hitTestWithCallback(e.getX(), e.getY());

                    // Unless isUse is set, the tapped sprite is taken out and re-added through
                    // addSticker, which appends it to the end of its list so it draws on top and
                    // wins later hit tests.
                    if (curTouchSprite != null && !isUse) {

                        removeSprite(curTouchSprite);

                        if (isFreeSticker(curTouchSprite)) {
                            removeSpriteFree(curTouchSprite);
                        } else {
                            removeSprite(curTouchSprite);
                        }
                        addSticker(curTouchSprite);

                    }
                    return true;

                }

            });
        }
    }


    public void removeCurSelectedSticker() {
        // Removes the panel's current sprite from the list that matches its name, then detaches it
        // from the panel.
        MvStickerRenderable sprite = mTransPanel.getSprite();
        if (null != sprite) {
            if (isFreeSticker(sprite)) {
                mSpritesforFree.remove(sprite);
            } else {
                mSprites.remove(sprite);
            }

            mTransPanel.setStickerRenderable(null);
        }
    }

    public MvSticker getSelectSticker() {

        // Sticker of the panel's current sprite, or null when nothing is selected.
        MvStickerRenderable sprite = mTransPanel.getSprite();
        if (null != sprite) {

            return sprite.getSticker();
        }

        return null;

    }

    public MvSticker getCurRemoveSticker() {
        // Same lookup as getSelectSticker.
        MvStickerRenderable sprite = mTransPanel.getSprite();
        if (null != sprite) {

            return sprite.getSticker();
        }

        return null;

    }

    public void hideCurSelectedSticker() {
        mTransPanel.getSprite();
    }

    // 取消选中
    public void cancelSelected() {
        // Only hides the panel; the panel's sprite is not changed here, so selected() brings the
        // same selection back.
        if (mTransPanel != null) {
            mTransPanel.isVisible = false;
        }
    }

    public void selected() {
        if (mTransPanel != null) {
            mTransPanel.isVisible = true;
        }
    }

    /**
     * Selects the first main-list sprite whose stickerId equals id, loads it into the panel and
     * shows the panel, firing no callback. The free list is never searched, and an unknown id or a
     * null panel changes nothing.
     */
    public void setCurSelected(int id) {
        if (mSprites != null) {

            synchronized (mSprites) {
                MvStickerRenderable curSelectedSprite = null;
                if (mSprites.size() > 0) {
                    for (int i = 0; i < mSprites.size(); i++) {
                        MvStickerRenderable sprite = mSprites.get(i);
                        if (null != sprite && sprite.getSticker().stickerId == id) {
                            curSelectedSprite = sprite;
                            break;
                        }
                    }

                }

                if (curSelectedSprite == null) return;
                if (mTransPanel == null) return;
                mTransPanel.setStickerRenderable(curSelectedSprite);
                mTransPanel.isVisible = true;
                mCurRenderable = curSelectedSprite;
            }

        }

    }

    /**
     * Makes the first main-list match by stickerId visible; hidden sprites are skipped by hitTest
     * and getResultBitmapSingle, though saveStickerToSD still exports them.
     */
    public void showSticker(int id) {
        if (mSprites != null) {

            synchronized (mSprites) {
                MvStickerRenderable curSelectedSprite = null;
                if (mSprites.size() > 0) {
                    for (int i = 0; i < mSprites.size(); i++) {
                        MvStickerRenderable sprite = mSprites.get(i);
                        if (null != sprite && sprite.getSticker().stickerId == id) {
                            curSelectedSprite = sprite;
                            break;
                        }
                    }

                }

                if (curSelectedSprite == null) return;
                curSelectedSprite.isVisible = true;

            }

        }

    }

    /**
     * Counterpart of showSticker with the same lookup; an unknown id changes nothing.
     */
    public void hideSticker(int id) {
        if (mSprites != null) {

            synchronized (mSprites) {
                MvStickerRenderable curSelectedSprite = null;
                if (mSprites.size() > 0) {
                    for (int i = 0; i < mSprites.size(); i++) {
                        MvStickerRenderable sprite = mSprites.get(i);
                        if (null != sprite && sprite.getSticker().stickerId == id) {
                            curSelectedSprite = sprite;
                            break;
                        }
                    }

                }

                if (curSelectedSprite == null) return;
                curSelectedSprite.isVisible = false;

            }

        }

    }

    /**
     * Swaps the selected sticker's bitmap and resizes the sprite to it, so a 300x200 bitmap gives
     * width 300 and height 200. A null or recycled bitmap, or a missing panel, sprite or sticker,
     * leaves everything unchanged.
     */
    public void replaceCurrentStickerWithImage(Bitmap newBitmap) {
        if (newBitmap != null && !newBitmap.isRecycled()) {

            if (mTransPanel == null) return;
            MvStickerRenderable curSprite = mTransPanel.getSprite();

            if (curSprite == null) return;
            MvSticker sticker = curSprite.getSticker();

            if (sticker == null) return;
            sticker.setBitmap(newBitmap);

            curSprite.width = newBitmap.getWidth();
            curSprite.height = newBitmap.getHeight();
        }
    }
    /**
     * Resizes the selected sprite unless its sticker is marked no-drag; with no selection it does
     * nothing, but the panel must be set.
     */
    public void replaceCurrentStickerSize(int w,int h){
        MvStickerRenderable curSprite = mTransPanel.getSprite();
        if (curSprite != null){
            if (!curSprite.getSticker().getisNoDrag()){
                curSprite.width = w;
                curSprite.height = h;
            }

        }
    }

    /**
     * Like replaceCurrentStickerWithImage, but flips the border flag on each call and checks
     * nothing, so it needs a panel with a selected sprite, a sticker and a non-null bitmap.
     */
    public void replaceCurrentStickerWithImageNoBorder(Bitmap newBitmap) {
        MvStickerRenderable curSprite = mTransPanel.getSprite();
        MvSticker sticker = curSprite.getSticker();
        sticker.setBitmap(newBitmap);
        sticker.setIsShowBorder(!sticker.getIsShowBorder());
        curSprite.width = newBitmap.getWidth();
        curSprite.height = newBitmap.getHeight();

    }


    /**
     * The clone goes through addSticker, so it lands at the end of its list, then becomes the
     * panel's sprite.
     */
    public void cloneCurSelectedSticker() {
        MvStickerRenderable curSprite = mTransPanel.getSprite();
        if (null != curSprite) {

            MvStickerRenderable newSticker = null;
            try {
                newSticker = curSprite.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            addSticker(newSticker);
            mTransPanel.setStickerRenderable(newSticker);

        }
    }

    /**
     * Returns the topmost visible sprite containing the point: the main list is scanned from its
     * end, which drawFrame paints last, then the free list only in free mode. Returns null if
     * nothing matches, and takes no lock.
     */
    public MvStickerRenderable hitTest(float x, float y) {
        MvStickerRenderable sprite = null;
        MvStickerRenderable rsSprite = null;

        for (int i = getStickersCount() - 1; i >= 0; i--) {
            sprite = mSprites.get(i);
            if (sprite.isVisible && sprite.containsPt(x, y, mTransPanel.getW(), mTransPanel.getH())) {
                rsSprite = sprite;
                return rsSprite;
            }
        }

        if (isFree) {

            for (int i = mSpritesforFree.size() - 1; i >= 0; i--) {
                sprite = mSpritesforFree.get(i);
                if (sprite.isVisible && sprite.containsPt(x, y, mTransPanel.getW(), mTransPanel.getH())) {
                    rsSprite = sprite;
                    return rsSprite;
                }
            }
        }

        return rsSprite;
    }

    /**
     * Same search as hitTest, but also reports the hit through stickerSelected before returning
     * it.
     */
    public MvStickerRenderable hitTestWithCallback(float x, float y) {
        MvStickerRenderable sprite = null;
        MvStickerRenderable rsSprite = null;

        for (int i = getStickersCount() - 1; i >= 0; i--) {
            sprite = mSprites.get(i);
            if (sprite.isVisible && sprite.containsPt(x, y, mTransPanel.getW(), mTransPanel.getH())) {
                rsSprite = sprite;
                if (mCallback != null) {
                    mCallback.stickerSelected(rsSprite.getSticker());
                }

                return rsSprite;
            }
        }

        if (isFree) {

            for (int i = mSpritesforFree.size() - 1; i >= 0; i--) {
                sprite = mSpritesforFree.get(i);
                if (sprite.isVisible && sprite.containsPt(x, y, mTransPanel.getW(), mTransPanel.getH())) {
                    rsSprite = sprite;
                    if (mCallback != null) {
                        mCallback.stickerSelected(rsSprite.getSticker());
                    }

                    return rsSprite;
                }
            }

        }
        return rsSprite;
    }

    /**
     * On ACTION_DOWN the checks run in priority order: transform button, edit button, free-editor
     * area, then sticker selection. The first two return the panel's result at once and skip the
     * gesture detector; the free-editor case returns true and skips both detector and panel.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (mTransPanel.isTransformButtonClicked((int) event.getX(), (int) event.getY())) {
                /* 变换开始（触控点落入变换面板） */
                if (mCallback != null) {
                    mCallback.onStickerChanged();
                }
                return mTransPanel.onTouchEvent(event);
            }

            if (mTransPanel.isEditButtonClicked((int) event.getX(), (int) event.getY())) {
                /* 点击编辑按钮 */
                if (mCallback != null) {
                    mCallback.editButtonClicked();
                }
                return mTransPanel.onTouchEvent(event);
            }

            // The hit test runs before the free-editor check so onChoosesel gets the sticker under
            // the finger when it is a free sticker, and null otherwise.
            MvStickerRenderable curSprite = hitTest(event.getX(), event.getY());
            if (mTransPanel.isFreeEditor((int) event.getX(), (int) event.getY())) {
                if (mCallback != null) {
                    if (null != curSprite && isFreeSticker(curSprite)) {
                        mCallback.onChoosesel(curSprite.getSticker());
                    } else {
                        mCallback.onChoosesel(null);
                    }
                }
                return true;
            }

            if (curSprite != null) { // 点到贴纸
                /* 选中某个贴纸 */
                mTransPanel.isVisible = true;
                // Re-touching the already selected sticker does not repeat stickerSelected.
                if (mCurRenderable != curSprite) {
                    mCurRenderable = curSprite;
                    if (mCallback != null) {
                        mCallback.stickerSelected(curSprite.getSticker());
                    }
                }
                mTransPanel.setStickerRenderable(curSprite);

                if (mCallback instanceof MoveStickerStateCallback) {
                    ((MoveStickerStateCallback) mCallback).onMoveSticker();
                }

            } else { // 没点到贴纸（取消贴纸选中）
                /* 取消选中某个贴纸 */
                mTransPanel.setStickerRenderable(null);
                // Clearing this makes the next touch on any sticker fire stickerSelected again.
                mCurRenderable = null;
                if (mCallback != null) {
                    mCallback.noStickerSelected();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mCallback != null) {
                // On release the sticker under the finger goes to onStickerUpTouch, and scrap
                // callbacks refresh whether or not one was hit; MOVE and CANCEL reach only the
                // detector and the panel.
                MvStickerRenderable curTouchSprite = hitTest(event.getX(), event.getY());
                if (curTouchSprite != null && mCallback instanceof MvUPTouchStickerStateCallback) {
                    ((MvUPTouchStickerStateCallback) mCallback).onStickerUpTouch(curTouchSprite.getSticker());
                }
                if (mCallback instanceof MvScrapStickerCallBack) {
                    ((MvScrapStickerCallBack) mCallback).refreshView();
                }

            }

        }
        if (mGesture != null) {

            mGesture.onTouchEvent(event);
        }

        // Every event not consumed above reaches the panel, including a DOWN on a sticker or on
        // empty space, and its result is returned.
        return mTransPanel.onTouchEvent(event);
    }

    @Override
    public void drawFrame(Canvas canvas) {
        // Live-view draw in non-final mode, where the offset and size arguments are never read.
        drawFrame(canvas, false, 0, 0, 0, 0);
    }


    /**
     * The paint order fixes the layering. With finalStickerFrame each sprite is drawn with the
     * given offset and size; otherwise, in brush mode, only the panel's current main-list sprite
     * is drawn.
     */
    public void drawFrame(Canvas canvas, boolean finalStickerFrame, float trans_x, float trans_y, float stickerW, float stickerH) {

        // 开启抗锯齿与位图过滤
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (mVisible) {

            if (mBg != null) {
                mBg.draw(canvas);
            }
            if (mSpritesforFree != null && isFree) {
                for (MvStickerRenderable sprite : mSpritesforFree) {


                    if (finalStickerFrame) {
                        sprite.draw(canvas, trans_x, trans_y, stickerW, stickerH);
                    } else {
                        sprite.draw(canvas);
                    }

                }
            }

            if (drawframer != null){

                drawframer.drawframer(canvas,finalStickerFrame);
            }

            if (mSprites != null) {
                for (MvStickerRenderable sprite : mSprites) {
                    if (finalStickerFrame) {
                        sprite.draw(canvas, trans_x, trans_y, stickerW, stickerH);
                    } else {
                        /*笔刷模式下只绘制当前选中的贴纸*/
                      if (!mTransPanel.isIsbrush()){
                          sprite.draw(canvas);
                      }else if (sprite == mTransPanel.getSprite()) {
                         sprite.draw(canvas);
                        }

                    }

                }
            }
            // Painted last so it sits above every sticker; the export methods set its isVisible to
            // false before rendering.
            if (mTransPanel != null) {
                mTransPanel.draw(canvas);
            }
        }
    }

    @Override
    public void sizeChanged(int width, int height) {
        // Only the background follows the view size; sprite sizes are left unchanged.
        if (mBg != null) {
            mBg.setWidth(width);
            mBg.setHeight(height);
        }
    }

    /**
     * Renders the live frame at the background's actual size: actual 1080x1920 over a 540x960 view
     * gives scale 2, so view coordinates map onto the full-size bitmap. mBg must be set, the panel
     * stays hidden afterwards, and a false mVisible yields a blank bitmap.
     */
    public Bitmap createFrameBitmap() {
        if (mTransPanel != null && mTransPanel.isVisible) {
            mTransPanel.isVisible = false;
        }
        int final_w = mBg.getActualWidth();
        int final_h = mBg.getActualHeight();

        // 画布缩放到最终贴纸宽高
        float scaleX = (float) final_w / mBg.getWidth();
        float scaleY = (float) final_h / mBg.getHeight();

        Bitmap rsBitmap = Bitmap.createBitmap(final_w, final_h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rsBitmap);
        canvas.scale(scaleX, scaleY);
        this.drawFrame(canvas);
        return rsBitmap;
    }

    public List<MvSingleStickerRes> getResultBitmapSingle(int templateId) {
        // Asks each visible main-list sprite for its own result at the background's actual size
        // and keeps the non-null ones in list order. The panel is hidden first and stays hidden;
        // mBg must be set, and an empty main list gives an empty list.
        if (mTransPanel != null && mTransPanel.isVisible) {
            mTransPanel.isVisible = false;
        }

        if (mSprites != null) {
            List<MvSingleStickerRes> resultList = new ArrayList<MvSingleStickerRes>();

            int final_w = mBg.getActualWidth();

            int final_h = mBg.getActualHeight();

            int assistbitmapW = (int) mBg.getWidth();
            int assistbitmapH = (int) mBg.getHeight();

            Log.i("Test", "actualWidth:" + final_w + "   actualHeight:" + final_h);

            synchronized (mSprites) {
                if (mSprites.size() > 0) {
                    for (int i = 0; i < mSprites.size(); i++) {
                        MvStickerRenderable curSelectedSprite = mSprites.get(i);
                        if (null != curSelectedSprite && curSelectedSprite.isVisible) {

                            Log.i("Test", "start draw sticker " + i);
                            MvSingleStickerRes retStickerRes = curSelectedSprite.getResultSticker(final_w, final_h, templateId);
                            if (null != retStickerRes) {
                                resultList.add(retStickerRes);

                            }
                        }

                    }

                }

                return resultList;
            }

        }
        return null;
    }

    // 保存到SD卡 参数：目标路径，文件名，模板id
    public List<MvSingleStickerRes> saveStickerToSD(Context context, String destPathStr, String destFileName, int templateId,
                                                    MvSaveDoneListener setSaveDone) {
        // Without a background the size stays 0x0, which the sized overload treats as invalid: it
        // notifies the listener and returns null.
        int final_w = 0;
        int final_h = 0;
        if (mBg != null) {
            final_w = mBg.getActualWidth();
            final_h = mBg.getActualHeight();
        }
        return saveStickerToSD(context, destPathStr, destFileName, final_w, final_h, templateId, setSaveDone);
    }


    // 保存DIY贴纸到SD卡 指定目标宽高
    public List<MvSingleStickerRes> saveStickerToSD(Context context, String destPathStr, String destFileName, int destWidth, int destHeight, int templateId,
                                                    MvSaveDoneListener setSaveDone) {
        // Renders every main-list sprite, visible or not, at the given size and writes each as PNG
        // to destPathStr/destFileName_i.png, where i is its list index, recording the path and
        // stickerId in its entry.
        if (mTransPanel != null && mTransPanel.isVisible) {
            mTransPanel.isVisible = false;
        }
        if (destWidth > 0 && destHeight > 0) {
            if (mSprites != null) {
                List<MvSingleStickerRes> resultList = new ArrayList<MvSingleStickerRes>();

                synchronized (mSprites) {
                    if (mSprites.size() > 0) {
                        for (int i = 0; i < mSprites.size(); i++) {
                            MvStickerRenderable curSelectedSprite = mSprites.get(i);
                            if (null != curSelectedSprite) {

                                MvSingleStickerRes retStickerRes = curSelectedSprite.getResultSticker(destWidth, destHeight, templateId);
                                if (null != retStickerRes) {
                                    Bitmap retStickerBmp = retStickerRes.getStickerBmp();
                                    if (null != retStickerBmp && !retStickerBmp.isRecycled()) {

                                        resultList.add(retStickerRes);// 加入列表中

                                        // The index comes from the list position, so "art" at
                                        // index 2 gives art_2.png, and skipped sprites leave gaps
                                        // in the numbering.
                                        String nameStr = String.format("%s_%d.png", destFileName, i);
                                        String destPathNameStr = destPathStr + "/" + nameStr;
                                        Log.i("InstaSticker", "Save BMSticker : " + destPathNameStr);

                                        retStickerRes.setStickerPath(destPathNameStr);
                                        retStickerRes.stickerId = curSelectedSprite.getSticker().stickerId;
                                        FileOutputStream outStream = null;

                                        try {
                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            // PNG ignores the quality value; the whole image is
                                            // encoded in memory before a single write.
                                            retStickerBmp.compress(Bitmap.CompressFormat.PNG,100,baos);
                                            byte[] data = baos.toByteArray();
                                            int nOutputSize =data.length;
                                            outStream = new FileOutputStream(destPathNameStr);
                                            outStream.write(data, 0, nOutputSize);
                                            outStream.close();
                                            outStream  = null;
                                            baos.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // A failed encode or write drops only this entry;
                                            // later stickers are still processed.
                                            resultList.remove(retStickerRes);
                                        } finally {
                                            try {
                                                if (outStream != null)
                                                    outStream.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            // Runs on success and failure alike, so returned
                                            // entries keep their path and id but no bitmap;
                                            // callers must load the file to get pixels.
                                            retStickerRes.setStickerBmp(null);

                                            if (null != retStickerBmp && !retStickerBmp.isRecycled()) {
                                                retStickerBmp.recycle();
                                            }
                                        }

                                    } else {
                                        Log.i("InstaSticker", "Bitmap is null : " + i);
                                    }

                                } else {
                                    Log.i("InstaSticker", "BMSingleStickerRes is null : " + i);
                                }

                            }

                        }
                    }
                    // Called once after the loop whether or not some writes failed, with null as
                    // the second argument.
                    if (null != setSaveDone) {
                        setSaveDone.onSaveDone(destPathStr, null);
                    }

                    return resultList;
                }

            }
        } else { // 目标宽度或高度设置错误

            // An invalid width or height still notifies the listener, and null is returned.
            if (null != setSaveDone) {
                setSaveDone.onSaveDone(destPathStr, null);
            }
        }
        return null;
    }


    public void setCallback(MvStickerStateCallback callback) {
        // The gesture listener reads this field at event time, so a new callback takes effect at
        // once.
        this.mCallback = callback;
    }

    public MvStickerRenderable getCurRenderable() {
        return mCurRenderable;
    }

}
