/*
 * A custom View that draws stickers and routes touches to them by delegating almost everything to
 * an inner CanvasThread. CanvasThread owns one MvStickersRenderer, a transform panel and a
 * background object that it hands to that renderer. The outer view's methods mostly return early
 * or give a default when no CanvasThread exists, then forward to it, and CanvasThread forwards
 * again to the renderer. No thread is started: onDraw calls CanvasThread.run, which runs any
 * pending event and draws a frame, and onTouchEvent passes events to the renderer and then
 * invalidates. setRenderer or startRender must run first, because several methods use
 * mCanvasThread without a null check.
 */
package com.bradalio.newvideo.creator.lib.sticker.drawonview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;
import com.bradalio.newvideo.creator.lib.sticker.core.MvStickerRenderable;
import com.bradalio.newvideo.creator.lib.sticker.resource.MvSingleStickerRes;
import com.bradalio.newvideo.creator.lib.sticker.util.MvStickerImageBackground;
import com.bradalio.newvideo.creator.lib.sticker.util.MvStickerStateCallback;
import com.bradalio.newvideo.creator.lib.sticker.util.MvSticker_ImageTransformPanel;
import com.bradalio.newvideo.creator.lib.sticker.view.MvStickersRenderer;
import com.bradalio.newvideo.creator.utils.MvSaveDoneListener;

import java.util.List;

/**
 * 用户显示贴纸的view
 */
public class MvStickerCanvasView extends View {

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so work
     * posted by changeStickerSize runs on that thread after the current message finishes.
     */
    private Handler handler = new Handler();

    private StickerTouch stickerTouch;



    /**
     * Callback type that receives a raw MotionEvent; the stickerTouch field above holds one.
     */
    public interface StickerTouch{
        void Stickertouch(MotionEvent event);
    }

    /**
     * An inner, non-static class, so it reads the outer view's pending-resize fields in run and
     * calls the outer getWidth, getHeight and createPanel. A new instance comes from
     * createCanvasThread each time setRenderer runs.
     */
    public class CanvasThread {
        private boolean mDone = false;
        private boolean mPaused;
        /**
         * Lifecycle flags set by the surface, pause, show and focus callbacks below.
         */
        private boolean mHasFocus;
        private boolean mHasSurface;
        private boolean mContextLost;
        /**
         * Last size reported through surfaceChanged and onWindowResize.
         */
        private int mWidth = 0;
        private int mHeight = 0;
        /**
         * Runnable run at the start of every draw; it stays set until clearEvent, so it runs again
         * on each frame.
         */
        private Runnable mEvent;
        private MvStickersRenderer mRenderer;
        private MvSticker_ImageTransformPanel mPanel;
        private MvStickerImageBackground mBackground;

        public void clearFree() {
            mRenderer.clearFree();
        }

        /**
         * The same callback goes to both the renderer and the transform panel, so both report
         * sticker state to one listener.
         */
        public void setStickerCallBack(MvStickerStateCallback callback) {
            mRenderer.setCallback(callback);
            if (mPanel != null) {
                mPanel.setmCallback(callback);
            }
        }

        public MvStickersRenderer getmRenderer() {
            return mRenderer;
        }

        /**
         * Steps run in order: the free flag goes to the renderer before the panel is attached. The
         * background starts without a bitmap and is given to the renderer once; later
         * setBackgroundBitmap calls change that same object. createPanel is called on the outer
         * view, so a custom panel class must be set before setRenderer. The panel stays hidden
         * until a non-"forFree" sticker is added.
         */
        public CanvasThread(MvStickersRenderer render,boolean isFree) {
            this.mRenderer = render;
            render.setFree(isFree);
            mPanel = createPanel();
            mBackground = new MvStickerImageBackground(null);
            mRenderer.setBackground(mBackground);
            mPanel.isVisible = false;
            mRenderer.setTransPanel(mPanel,isFree);
        }

        public boolean onTouchEvent(MotionEvent event){
            return mRenderer.onTouchEvent(event);
        }

        /**
         * Resets the shared background to transparent, no bitmap, the view's current size and no
         * tiling, then renders a frame bitmap. The exported image has no page background, and the
         * reset stays in effect after the call.
         */
        public Bitmap getResultBitmap() {
            setBackgroundBitmap(Color.TRANSPARENT, null, getWidth(), getHeight(), 0, false);
            return mRenderer.createFrameBitmap();
        }

        /**
         * Same background reset as getResultBitmap; imageSize is passed to the renderer unchanged.
         */
        public List<MvSingleStickerRes> getResultBitmapSingle(int imageSize){
            setBackgroundBitmap(Color.TRANSPARENT, null, getWidth(), getHeight(), 0, false);
            return mRenderer.getResultBitmapSingle(imageSize);
        }

        public List<MvSingleStickerRes> saveStickerToSD(Context activity, String path, String imgName, int imageSize , MvSaveDoneListener saveDoneListener) {
            setBackgroundBitmap(Color.TRANSPARENT, null, getWidth(), getHeight(), 0, false);
            return mRenderer.saveStickerToSD(activity,path, imgName, imageSize , saveDoneListener);
        }

        /**
         * The background is sized to the view, while width and height are passed only to the
         * renderer's save call.
         */
        public List<MvSingleStickerRes> saveStickerToSD(Context activity, String path, String imgName, int imageSize , int width , int height, MvSaveDoneListener saveDoneListener) {
            setBackgroundBitmap(Color.TRANSPARENT, null, getWidth(), getHeight(), 0, false);
            return mRenderer.saveStickerToSD(activity,path, imgName, imageSize , width , height ,saveDoneListener);
        }

        /**
         * Wraps the sticker and applies the three previous transforms before adding it, so the
         * renderer receives it already positioned. The panel is then pointed at the new
         * renderable. sticker.name must be non-null because equals is called on it, and a sticker
         * named "forFree" leaves the panel visibility unchanged.
         */
        public void addSticker(MvSticker sticker, Matrix lastRoteTransform,
                               Matrix lastPanTransform, Matrix lastScaleTransform) {
            Log.i("InstaSticker","hei");
            MvStickerRenderable stickerRenderable = new MvStickerRenderable(sticker);
            Log.i("InstaSticker","hei1");
            stickerRenderable.setLastRotateTransform(lastRoteTransform);
            Log.i("InstaSticker","hei2");
            stickerRenderable.setLastPanTransform(lastPanTransform);
            Log.i("InstaSticker","hei3");
            stickerRenderable.setLastScaleTransform(lastScaleTransform);
            Log.i("InstaSticker","hei4");
            mRenderer.addSticker(stickerRenderable);
            Log.i("InstaSticker","hei5");
            mPanel.setStickerRenderable(stickerRenderable);
            Log.i("InstaSticker","hei6");
            if(!sticker.name.equals("forFree")){
                mPanel.isVisible = true;
            }
        }

        /**
         * Inserts at the given index without retargeting or showing the panel.
         */
        public void addSticker(MvStickerRenderable sticker, int index) {
            mRenderer.addSticker(sticker,index);
        }

        /**
         * Points the transform panel at a renderable without adding it to the renderer.
         */
        public void setStickerRenderable(MvStickerRenderable stickerRenderable) {
            mPanel.setStickerRenderable(stickerRenderable);
        }

        public void setUse(boolean use) {
            mRenderer.setUse(use);
        }

        public int getStickerIndexOf(MvStickerRenderable stickerRenderable) {
            return mRenderer.getCurrentSpriteIndexOf(stickerRenderable);
        }

        public void removeSticker(MvStickerRenderable sticker) {
            mRenderer.removeSprite(sticker);
        }

        /**
         * Sets the panel's public flag directly; the next draw reflects it.
         */
        public void setPanelVisible(boolean visible) {
            mPanel.isVisible = visible;
        }

        public boolean getPanelVisible(){
            return mPanel.isVisible;
        }

        public void clearStickers() {
            mRenderer.clearStickers();
        }

        public void clearStickersOnlyFreePuzzle() {
            mRenderer.clearStickersOnlyFreePuzzle();
        }

        public List<MvStickerRenderable> getStickers(){
            return mRenderer.getStickerRenderables();
        }
        public List<MvStickerRenderable> getStickersFree(){
            return mRenderer.getStickerRenderablesFree();
        }

        /**
         * Writes into the background object the renderer already holds, so the change appears on
         * the next draw without reattaching it. flag controls tiling.
         */
        public void setBackgroundBitmap(int col, Bitmap bitmap, int pageWidth, int pageHeight, int degree, boolean flag) {
            mBackground.setWidth(pageWidth);
            mBackground.setHeight(pageHeight);
            mBackground.setBackgroundColor(col);
            mBackground.bitmap = bitmap;
            mBackground.setIsTile(flag);
        }

        /**
         * A non-null bitmap is wrapped and stretched to bounds (0, 0, pageWidth, pageHeight); a
         * null bitmap clears the foreground.
         */
        public void setForeGroundBitmap(Bitmap bm, int pageWidth, int pageHeight) {
            if (bm != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
                bitmapDrawable.setBounds(0, 0, pageWidth, pageHeight);
                mRenderer.setForegroundBitmapDrawable(bitmapDrawable);
            } else {
                mRenderer.setForegroundBitmapDrawable(null);
            }
        }

        public void removeCurSelectedSticker(){
            mRenderer.removeCurSelectedSticker();
        }

        public MvSticker getCurRemoveSticker() {
            return mRenderer.getCurRemoveSticker();
        }

        public void hideCurSelectedSticker(){
            mRenderer.hideCurSelectedSticker();
        }

        public void cancelSelected() {
            mRenderer.cancelSelected();
        }

        public void setCurSelected(int index) {
            mRenderer.setCurSelected(index);
        }

        public void selected() {
            mRenderer.selected();
        }

        public void showSticker(int index){
            mRenderer.showSticker(index);
        }

        public void hideSticker(int index){
            mRenderer.hideSticker(index);
        }

        /**
         * Returns without effect for a null or recycled bitmap, or before a renderer exists.
         */
        public void replaceCurrentStickerWithImage(Bitmap bitmap){
            if(bitmap == null || bitmap.isRecycled() || mRenderer == null){
                return;
            }
            mRenderer.replaceCurrentStickerWithImage(bitmap);
        }

        public void replaceCurrentStickerWithImageNoBorder(Bitmap bitmap){
            mRenderer.replaceCurrentStickerWithImageNoBorder(bitmap);
        }

        public void replaceCurrentStickerSize(int width , int height){
            mRenderer.replaceCurrentStickerSize(width , height);
        }

        public void cloneCurSelectedSticker(){
            mRenderer.cloneCurSelectedSticker();
        }

        public int getStickersCount(){
            return mRenderer.getStickersCount();
        }

        public int getStickersNoFreePuzzleCount(){
            return mRenderer.getStickersNoFreePuzzleCount();
        }

        public MvStickerRenderable getCuRenderable(){
            return mRenderer.getCurRenderable();
        }

        /**
         * Called from the outer onDraw for each frame. When a resize is pending, the six-argument
         * drawFrame gets the old and new sizes once, then the flag is cleared so later frames use
         * the plain overload. Example: first layout at 1080x1920 leaves old 0x0 and new 1080x1920,
         * and the next draw passes (canvas, true, 0, 0, 1080, 1920).
         */
        public void run(Canvas canvas) {

            if (mEvent != null) {
                mEvent.run();
            }
            if (mRenderer == null)
                return;

            if(isscalechange){
                mRenderer.drawFrame(canvas,true,oldw,oldh,neww,newh);
                isscalechange = false;
            }else {
                mRenderer.drawFrame(canvas);
            }

        }

        private boolean needToWait() {
            return (mPaused || !mHasFocus || !mHasSurface || mContextLost)
                    && !mDone;
        }

        /**
         * A new surface also clears the context-lost flag.
         */
        public void surfaceCreated() {
            mHasSurface = true;
            mContextLost = false;
        }

        public void surfaceDestroyed() {
            mHasSurface = false;
        }

        public void requestExitAndWait() {
        }

        public void onPause() {
            mPaused = true;
        }

        /**
         * Clears the pause flag before the renderer resumes.
         */
        public void onResume() {
            mPaused = false;
            mRenderer.onResume();
        }

        /**
         * The renderer is told first, then focus is marked as gained.
         */
        public void onShow() {
            mRenderer.onShow();
            mHasFocus = true;
        }

        public void onHide() {
            mRenderer.onHide();
        }

        public void onWindowFocusChanged(boolean hasFocus) {
            mHasFocus = hasFocus;
        }

        /**
         * Also sets the outer view's mSizeChanged flag.
         */
        public void onWindowResize(int w, int h) {
            mWidth = w;
            mHeight = h;
            mSizeChanged = true;
        }

        /**
         * Replaces any previous event; only one runnable is held at a time.
         */
        public void setEvent(Runnable runnable) {
            mEvent = runnable;
        }

        public void clearEvent() {
            mEvent = null;
        }

        /**
         * These calls lock on this CanvasThread instance, so they serialise only with each other.
         */
        public void setIsShowShadow(boolean isShowShadow) {
            synchronized (this) {
                mRenderer.setIsShowShadow(isShowShadow);
            }
        }

        public void setIsShowShadow(boolean isShowShadow, int offset) {
            synchronized (this) {
                mRenderer.setIsShowShadow(isShowShadow, offset);
            }
        }
    }

    /**
     * Shared by every instance of the view because it is static. Starts at 0x110 and increases by
     * one per added sticker; see addSticker for the wrap.
     */
    public static int stickerIdIndex = 0x110;
    private boolean iniFlag = true;
    /**
     * Panel class instantiated by createPanel; when null, the default panel is used.
     */
    private Class<? extends MvSticker_ImageTransformPanel> imageTransformPanelClass;
    /**
     * Null until setRenderer or startRender runs.
     */
    public CanvasThread mCanvasThread;
    /**
     * Passed to each new CanvasThread, so a value set before the renderer is created takes effect
     * at creation.
     */
    private boolean isFree = true;
    private boolean isonepic = false;
    /**
     * Pending resize record: set by onLayout or setscalechange, read and cleared by the next
     * CanvasThread.run.
     */
    private boolean isscalechange = false;
    private float oldh;
    private float oldw;
    private float newh;
    private float neww;
    private boolean mSizeChanged = true;
    /**
     * Value onTouchEvent returns when nothing is selected; set through setTouchResult.
     */
    private boolean mTouchResult = false;

    /**
     * Returns null; this view draws in onDraw, not through a surface.
     */
    public SurfaceHolder getSurfaceHolder() {
        return null;
    }
    /**
     * Forwards only when the value changes. It dereferences mCanvasThread without a check, so call
     * it after setRenderer.
     */
    public void setFree(boolean free){
        if(isFree != free){
            this.isFree = free;
            mCanvasThread.mRenderer.setFree(free);
        }
    }

    /**
     * Always forwards, and needs mCanvasThread to exist.
     */
    public void setIsonepic(boolean isonepic){
        this.isonepic = isonepic;
        mCanvasThread.mRenderer.setIsonepic(isonepic);
    }

    /**
     * 设置渲染器
     *
     * @param render
     */
    public void setRenderer(MvStickersRenderer render) {
        // Replaces any existing CanvasThread, creating a new panel and background; the old one is
        // no longer drawn.
        mCanvasThread = createCanvasThread(render);
    }

    /**
     * Factory method that subclasses can override to supply their own CanvasThread.
     */
    public CanvasThread createCanvasThread(MvStickersRenderer render) {
        return new CanvasThread(render,isFree);
    }

    /**
     * 开始渲染
     */
    public void startRender() {
        // Each call creates a fresh renderer, so stickers held by a previous renderer no longer
        // appear in this view.
        setRenderer(new MvStickersRenderer());
    }

    public Bitmap getResultBitmap() {
        if (mCanvasThread == null)
            return null;
        return mCanvasThread.getResultBitmap();
    }

    /**
     * resultType is passed on as the image size argument.
     */
    public List<MvSingleStickerRes> getResultBitmapSingle(int resultType) {
        if (mCanvasThread == null)
            return null;
        return mCanvasThread.getResultBitmapSingle(resultType);
    }

    /**
     * Returns null when no renderer exists; otherwise the list comes from the renderer's save.
     */
    public List<MvSingleStickerRes> saveStickerToSD(Context activity, String path, String imgName, int resultType , MvSaveDoneListener saveStickerListener) {
        if (mCanvasThread != null)
            return mCanvasThread.saveStickerToSD(activity,path,imgName,resultType ,saveStickerListener);
        return null;
    }

    public List<MvSingleStickerRes> saveStickerToSD(Context activity, String path, String imgName, int resultType, int width, int height, MvSaveDoneListener saveStickerListener) {
        if (mCanvasThread != null)
            return mCanvasThread.saveStickerToSD(activity,path,imgName,resultType ,width , height ,saveStickerListener);
        return null;
    }

    public void setBackgroundBitmap(int col, Bitmap bitmap, int pageWidth,
                                    int pageHeight, int degree, boolean flag) {
        if (mCanvasThread == null)
            return;
        mCanvasThread.setBackgroundBitmap(col, bitmap, pageWidth, pageHeight, degree, flag);
    }

    public void setForeGroundBitmap(Bitmap bm, int pageWidth, int pageHeight) {
        if (mCanvasThread == null)
            return;
        mCanvasThread.setForeGroundBitmap(bm, pageWidth, pageHeight);
    }

    public void setStickerCallBack(MvStickerStateCallback callback) {
        if (mCanvasThread == null)
            return;
        mCanvasThread.setStickerCallBack(callback);
    }

    /**
     * The holder is ignored; only the surface-present flag changes.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCanvasThread != null) {
            mCanvasThread.surfaceCreated();
        }
    }

    /**
     * No null check: needs setRenderer to have run.
     */
    public void clearFree(){
        mCanvasThread.clearFree();
    }

    public List<MvStickerRenderable> getFreeStickers(){
        return mCanvasThread.getStickersFree();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCanvasThread != null) {
            mCanvasThread.surfaceDestroyed();
        }

    }

    /**
     * Only the size is used; holder and format are ignored.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mCanvasThread == null)
            return;
        mCanvasThread.onWindowResize(w, h);



    }

    public void setStickerRenderable(MvStickerRenderable stickerRenderable) {
        mCanvasThread.setStickerRenderable(stickerRenderable);
    }

    /**
     * Records sizes only on a changed layout with no resize already pending, so if two layouts
     * happen before a draw, the first pair is kept. Example: 1080x1920 relaid as 1080x1500 gives
     * old 1080x1920 and new 1080x1500.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            if (!isscalechange) {
                isscalechange = true;
                oldh = newh;
                oldw = neww;
                neww = right - left;
                newh = bottom - top;
            }
        }
    }

    /**
     * Overwrites the pending sizes even if an earlier change has not been drawn yet.
     */
    public void setscalechange(float oldw, float oldh, float neww, float newh) {
        isscalechange = true;
        this.oldw = oldw;
        this.oldh = oldh;
        this.neww = neww;
        this.newh = newh;
    }

    public void onPause() {
        if (mCanvasThread == null)
            return;
        mCanvasThread.onPause();
    }

    public void onResume() {
        if (mCanvasThread == null)
            return;
        mCanvasThread.onResume();
    }

    public void onShow() {
        if (mCanvasThread == null)
            return;
        mCanvasThread.onShow();
    }

    public void onHide() {
        if (mCanvasThread == null)
            return;
        mCanvasThread.onHide();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (mCanvasThread == null)
            return;
        mCanvasThread.onWindowFocusChanged(hasWindowFocus);
    }

    public void setEvent(Runnable event) {
        if (mCanvasThread == null)
            return;
        mCanvasThread.setEvent(event);
    }

    public void clearEvent() {
        if (mCanvasThread == null)
            return;
        mCanvasThread.clearEvent();
    }

    /**
     * 添加一个贴图
     *
     * @param lastRoteTransform
     * @param lastPanTransform
     * @param lastScaleTransform
     */
    public int addSticker(MvSticker sticker, Matrix lastRoteTransform,
                          Matrix lastPanTransform, Matrix lastScaleTransform) {
        // Returns -1 without assigning an id when no renderer exists.
        if (mCanvasThread == null)
            return -1;
        // Assigns the shared counter, then advances it. When the counter reaches Integer.MAX_VALUE
        // it resets to 1, so MAX_VALUE is never assigned and ids after the wrap start below the
        // initial 0x110.
        sticker.stickerId = stickerIdIndex;
        Log.i("InstaSticker", "Add BMSticker Id : " + stickerIdIndex);
        ++stickerIdIndex;
        if (stickerIdIndex == Integer.MAX_VALUE) {
            stickerIdIndex = 1;
        }
        mCanvasThread.addSticker(sticker,lastRoteTransform,lastPanTransform,lastScaleTransform);
        return sticker.stickerId;
    }

    /**
     * This and getStickerIndexOf dereference mCanvasThread without a check.
     */
    public void setUse(boolean use) {
        mCanvasThread.setUse(use);
    }

    public int getStickerIndexOf(MvStickerRenderable stickerRenderable) {
        return mCanvasThread.getStickerIndexOf(stickerRenderable);
    }

    /**
     * Same guards as in CanvasThread, checked here before forwarding.
     */
    public void replaceCurrentStickerWithImage(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || mCanvasThread == null)
            return;
        mCanvasThread.replaceCurrentStickerWithImage(bitmap);
    }

    public void replaceCurrentStickerSize(int width , int height){
        if(mCanvasThread == null)
            return;
        mCanvasThread.replaceCurrentStickerSize(width , height);
    }

    public void replaceCurrentStickerWithImageNoBorder(Bitmap bitmap){
        if(mCanvasThread == null)
            return;
        mCanvasThread.replaceCurrentStickerWithImageNoBorder(bitmap);
    }

    public void clearStickers() {
        if (mCanvasThread == null)
            return;
        mCanvasThread.clearStickers();
    }

    public void clearStickersOnlyFreePuzzzle(){
        if (mCanvasThread == null)
            return;
        mCanvasThread.clearStickersOnlyFreePuzzle();
    }

    /**
     * Returns null, not an empty list, before the renderer exists.
     */
    public List<MvStickerRenderable> getStickers(){
        if (mCanvasThread == null)
            return null;
        return mCanvasThread.getStickers();
    }

    public void removeCurSelectedSticker(){
        if(mCanvasThread == null)
            return;
        mCanvasThread.removeCurSelectedSticker();
    }

    /**
     * Returns null before the renderer exists.
     */
    public  MvSticker getCurRemoveSticker() {
        if(mCanvasThread == null)
            return null;
        return mCanvasThread.getCurRemoveSticker();
    }

    public void hideCurSelectedSticker(){
        if(mCanvasThread == null)
            return;
        mCanvasThread.hideCurSelectedSticker();
    }

    public void cancelSelected(){
        if(mCanvasThread == null)
            return;
        mCanvasThread.cancelSelected();
    }

    public void setCurSelected(int index){
        if(mCanvasThread == null)
            return;
        mCanvasThread.setCurSelected(index);
    }

    public void showSticker(int index){
        if(mCanvasThread == null)
            return;
        mCanvasThread.showSticker(index);
    }

    /**
     * Rescales every sticker's pan translation from the stored surface size to rectF's size, on
     * the Handler's thread. Example: stored 1000x800, translation (500, 400), new rect 500x400
     * gives (250, 200). Negative results clamp to 0. A value beyond the new width or height
     * becomes six sevenths of it, so 600 on a width of 500 becomes about 428.57.
     */
    public void changeStickerSize(final RectF rectF){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When the sticker list is null, nothing moves and the stored size is not updated
                // either.
                if(mCanvasThread.getStickers() == null){

                }else{
                    // A zero stored size skips rescaling, which also avoids dividing by zero; the
                    // new size is still stored below and becomes the baseline.
                    if(surfaceWidth == 0 || surfaceHeight == 0){

                    }else{
                        for(MvStickerRenderable stickerRenderable : mCanvasThread.getStickers()){

                            // At the first free-puzzle sticker, when both stored dimensions are
                            // under 400, the whole loop stops, so later stickers keep their
                            // positions.
                            if(stickerRenderable.getSticker().getIsFreePuzzleBitmap()){
                                if(surfaceWidth < 400 && surfaceHeight < 400){
                                    break;
                                }
                            }

                            // The 3x3 value array gives the matrix's translation at MTRANS_X and
                            // MTRANS_Y.
                            Matrix matrix = stickerRenderable.lastPanTransform();
                            float[] fvs = new float[9];
                            matrix.getValues(fvs);
                            float surfaceCurrentWidth = rectF.width();
                            float surfaceCurrentHeight = rectF.height();
                            float deltax = surfaceCurrentWidth * fvs[Matrix.MTRANS_X]/surfaceWidth;
                            float deltay = surfaceCurrentHeight * fvs[Matrix.MTRANS_Y]/surfaceHeight;

                            if(deltax < 0){
                                deltax = 0;
                            }

                            if(deltay < 0){
                                deltay = 0;
                            }

                            if(deltax > rectF.width()){
                                deltax = rectF.width() - rectF.width()/7;
                            }

                            if(deltay > rectF.height()){
                                deltay = rectF.height() - rectF.height()/7;
                            }

                            // setTranslate replaces the whole pan matrix with a pure translation,
                            // dropping any other component it held.
                            stickerRenderable.lastPanTransform().setTranslate(deltax,deltay);
                        }
                    }

                    // The new size becomes the baseline for the next call.
                    surfaceWidth = rectF.width();
                    surfaceHeight = rectF.height();
                }
            }
        });
    }

    /**
     * No null check: needs setRenderer to have run.
     */
    public MvStickersRenderer getStickersRenderer(){
        return this.mCanvasThread.getmRenderer();
    }

    /**
     * Baseline size for changeStickerSize; zero means no baseline yet.
     */
    private float surfaceWidth = 0;
    private float surfaceHeight = 0;

    /**
     * Sets the baseline without moving any sticker; call it before the first changeStickerSize so
     * that call rescales.
     */
    public void setSurfaceSize(RectF rectF){
        surfaceWidth = rectF.width();
        surfaceHeight = rectF.height();
    }

    public void hideSticker(int index){
        if(mCanvasThread == null)
            return;
        mCanvasThread.hideSticker(index);
    }

    public void cloneCurSelectedSticker(){
        if(mCanvasThread == null)
            return;
        mCanvasThread.cloneCurSelectedSticker();
    }

    /**
     * Dereferences mCanvasThread without a check.
     */
    public void removeSticker(MvStickerRenderable sticker) {
        mCanvasThread.removeSticker(sticker);
    }

    /**
     * Returns 0 when no renderer exists.
     */
    public int getStickersCount(){
        if(mCanvasThread == null)
            return 0;
        return mCanvasThread.getStickersCount();
    }

    /**
     * Returns -1, not 0, when no renderer exists.
     */
    public int getStickersNoFreePuzzleCount(){
        if(mCanvasThread == null)
            return -1;
        return mCanvasThread.getStickersNoFreePuzzleCount();
    }

    public MvStickerCanvasView(Context context) {
        super(context);
        init();
    }

    public MvStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCanvasThread == null) {
            return;
        }
        mCanvasThread.requestExitAndWait();
    }

    protected void stopDrawing() {
        if (mCanvasThread == null) {
            return;
        }
        mCanvasThread.requestExitAndWait();
    }

    /**
     * The renderer handles the event first, then invalidate schedules a redraw. The method returns
     * true when a current renderable exists or the renderer reports a selection, otherwise
     * mTouchResult. A false return on ACTION_DOWN means Android sends the rest of that gesture
     * elsewhere, so setTouchResult(false) lets touches pass to views below when nothing is
     * selected.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //事件传递过来的时候，是添加还是选择， 结果通过当前的对象来返回
        if (mCanvasThread == null) {
            return super.onTouchEvent(event);
        }else{
            boolean findSelect = mCanvasThread.onTouchEvent(event);

            invalidate();

            if(mCanvasThread.getCuRenderable() != null){
                return true;
            }

            if(findSelect){
                return true;
            }else{
                return mTouchResult;
            }
        }
    }

    //未选中贴纸时 onTouchEvent 的返回值
    public void setTouchResult(boolean result)
    {
        mTouchResult = result;
    }

    /**
     * The only place frames are drawn; each invalidate leads here and into CanvasThread.run.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCanvasThread == null)
            return;
        mCanvasThread.run(canvas);
    }

    /**
     * Both shadow setters forward through CanvasThread's synchronized wrappers.
     */
    public void setIsShowShadow(boolean isShow) {
        if (mCanvasThread == null) {
            return;
        }
        mCanvasThread.setIsShowShadow(isShow);
    }

    public void setIsShowShadow(boolean isShow, int offsetType) {
        if (mCanvasThread == null) {
            return;
        }
        mCanvasThread.setIsShowShadow(isShow, offsetType);
    }

    /**
     * Called from the CanvasThread constructor. A custom class needs an accessible no-argument
     * constructor; when newInstance throws InstantiationException or IllegalAccessException, the
     * default panel built with this view's context is used instead.
     */
    public MvSticker_ImageTransformPanel createPanel() {
        if (imageTransformPanelClass == null) {
            return new MvSticker_ImageTransformPanel(getContext());
        } else {
            MvSticker_ImageTransformPanel transformPanel;
            try {
                transformPanel = imageTransformPanelClass.newInstance();
            } catch (InstantiationException e) {
                transformPanel = new MvSticker_ImageTransformPanel(getContext());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                transformPanel = new MvSticker_ImageTransformPanel(getContext());
                e.printStackTrace();
            }
            return transformPanel;
        }
    }

    /**
     * Takes effect only for CanvasThreads created afterwards, so set it before setRenderer or
     * startRender.
     */
    public void setImageTransformPanelClass(Class<? extends MvSticker_ImageTransformPanel> imageTransformPanelClass) {
        this.imageTransformPanelClass = imageTransformPanelClass;
    }
}
