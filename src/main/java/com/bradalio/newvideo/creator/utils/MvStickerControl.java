/*
 * Keeps the editing state of the stickers placed on an MvStickerCanvasView. It adds bitmap, GIF
 * and brush stickers to the view, tracks which sticker is selected, and removes the selected one.
 * It also shows or hides stickers against the preview position. The view reports touch events back
 * through the MvStickerStateCallback methods. Each event updates mCurrentFace and curSelStickerId,
 * which always change together. The event is then passed on to the registered spreaders and to the
 * OnStickerChangedListener. Bitmaps added through addSticker are recorded in stickerBitmapList, so
 * that removeCurSticker can recycle the one belonging to the deleted sticker.
 */
package com.bradalio.newvideo.creator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.View;

import com.bradalio.newvideo.creator.element.MvVideoSticker;
import com.bradalio.newvideo.creator.gif.MvGifSticker;
import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;
import com.bradalio.newvideo.creator.lib.sticker.core.MvStickerRenderable;
import com.bradalio.newvideo.creator.lib.sticker.drawonview.MvStickerCanvasView;
import com.bradalio.newvideo.creator.lib.sticker.resource.MvSingleStickerRes;
import com.bradalio.newvideo.creator.lib.sticker.util.MvStickerStateCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 贴图操作控制
 **/
public class MvStickerControl implements MvStickerStateCallback
{
	public interface OnStickerChangedListener
	{
		/**删除了某个贴图***/
		public void stickerDelete(int stickerID);
		public void stickerEdit();
		public void stickerSelect(int stickerID);
		public void stickerChanged();
	}
	public OnStickerChangedListener mStickerChangedListener;
	public void setOnStickerChangedListener(OnStickerChangedListener listener)
	{
		mStickerChangedListener=listener;
	}
	/**
	 * Drops entries whose bitmap has already been recycled; after a removal the index is stepped
	 * back, so the element that moved into the slot is checked too.
	 */
	public void cleanStickerBitmap()
	{
		if(stickerBitmapList!=null)
		{
			int count=stickerBitmapList.size();
			for (int i = 0; i < count; i++) {
				// The bound is re-checked against the current size because removals shrink the
				// list while count stays fixed.
				if(i<stickerBitmapList.size())
				{
					Bitmap bmp=stickerBitmapList.get(i);
					if(bmp !=null && bmp.isRecycled())
					{
						stickerBitmapList.remove(i);
						//删除后当前位置是下一个元素，需重新检查
						i--;
					}
				}
			}
		}
	}
	public void addStickerBitmap(Bitmap bmp)
	{
		if(stickerBitmapList!=null)
		{
			stickerBitmapList.add(bmp);
		}
	}
	/**
	 * Bitmaps that removeCurSticker may recycle, matched by identity against the removed sticker's
	 * bitmap.
	 */
	private List<Bitmap> stickerBitmapList = new ArrayList<Bitmap>();//当前正在用的贴图bitmap
	MvVideoStickerManager stickerManager;
	private MvStickerCanvasView sfcView_faces;
	private MvSticker mCurrentFace;
	private int curPlayMs;//目前预览位置

	/**
	 * Created only when the constructor gets a non-null view; otherwise it stays null and every
	 * add, clear and notify on it is skipped.
	 */
	private List<MvStickerStateCallback> stickerStateCallSpreaders;

	/**
	 * Starts rendering and registers this object as the view's sticker callback, so selection and
	 * delete events from the view arrive here.
	 */
	public MvStickerControl(MvStickerCanvasView sfcView_faces) {
		this.sfcView_faces = sfcView_faces;
		if(sfcView_faces!=null)
		{
			sfcView_faces.startRender();
			sfcView_faces.onShow();
			sfcView_faces.setStickerCallBack(this);
			stickerStateCallSpreaders = new ArrayList<MvStickerStateCallback>();
		}
	}

	public MvSticker addGifSticker(Context context,int type,String source,int layoutWidth , int layoutHeight){
	    float newWidth = layoutWidth/5f;
	    float newHeight = layoutHeight/5f;
	    MvGifSticker sticker=new MvGifSticker(layoutWidth);
		try {
		    if(type == 0){
			sticker.setAssetsRes(context.getAssets(),source);
		    }else{
		    sticker.setExternalRes(source);
		    }
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Scales the sticker width to one fifth of the layout width. The offset centres a box one fifth of
		// the layout: a 1000x500 layout gives newWidth 200 and newHeight 100, so the offset is
		// (400, 200).
		float scale =newWidth / (float)sticker.getWidth();
		Matrix matrix=new Matrix();
		Matrix moveMat = new Matrix();
		Matrix scaleMoveMat = new Matrix();
		scaleMoveMat.postScale(scale, scale);
		moveMat.postTranslate((layoutWidth-newWidth)/2f , (layoutHeight-newHeight)/2f);
		sfcView_faces.addSticker(sticker,matrix,moveMat,scaleMoveMat);
		sfcView_faces.cancelSelected();
		mCurrentFace=sticker;
		sfcView_faces.invalidate();
		return sticker;
	}

	/**
	 * Restores a GIF sticker from saved 3x3 matrices; any array that is null or not exactly 9
	 * values leaves that matrix as identity.
	 */
	public MvSticker addGifSticker(Context context,int type,String source,int layoutWidth , int layoutHeight,float[] movePoint,float[] matrixPoint,float[] scalePoint){
		MvGifSticker sticker=new MvGifSticker(layoutWidth);
		try {
			if(type == 0){
			    sticker.setAssetsRes(context.getAssets(),source);
			}else{
			    sticker.setExternalRes(source);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Matrix matrix=new Matrix();
		Matrix moveMat = new Matrix();
		Matrix scaleMoveMat = new Matrix();
		Matrix oldMat = new Matrix();
		if (movePoint != null && movePoint.length ==9){
		    moveMat.setValues(movePoint);
		}
		if (matrixPoint != null && matrixPoint.length ==9){
		    matrix.setValues(matrixPoint);
		}
		if (scalePoint != null && scalePoint.length ==9){
		    scaleMoveMat.setValues(scalePoint);
		}

		sfcView_faces.addSticker(sticker,matrix,moveMat,scaleMoveMat);
		sfcView_faces.cancelSelected();
		mCurrentFace=sticker;
		sfcView_faces.invalidate();
		return sticker;
	}

	/**
	 * Returns null, and adds nothing, for a null, recycled or empty bitmap or a non-positive
	 * layout size. Otherwise the sticker is placed like the first addGifSticker, one fifth of the
	 * layout width and centred.
	 */
	public MvSticker addSticker(Bitmap bitmap, int layoutWidth , int layoutHeight)
	{
		if(bitmap==null || bitmap.isRecycled() || bitmap.getWidth()<=0 || bitmap.getHeight()<=0||layoutWidth<=0||layoutHeight<=0){
			return null;
		}
		float newWidth = layoutWidth/5f;
		float newHeight = layoutHeight/5f;
		MvSticker sticker=new MvSticker(layoutWidth);
		sticker.setBitmap(bitmap);
		float scale =newWidth / (float)sticker.getWidth();
		Matrix matrix=new Matrix();
		Matrix moveMat = new Matrix();
		Matrix scaleMoveMat = new Matrix();
		scaleMoveMat.postScale(scale, scale);
		moveMat.postTranslate((layoutWidth-newWidth)/2f , (layoutHeight-newHeight)/2f);
		// Recording the bitmap lets removeCurSticker recycle it when this sticker is deleted.
		stickerBitmapList.add(bitmap);
		sfcView_faces.addSticker(sticker,matrix,moveMat,scaleMoveMat);
		sfcView_faces.cancelSelected();
		mCurrentFace=sticker;
		sfcView_faces.invalidate();
		return sticker;
	}

	/**
	 * Same validation as the other addSticker, but the placement comes from the three saved
	 * 9-value arrays instead of being computed.
	 */
	public MvSticker addSticker(Bitmap bitmap, int layoutWidth , int layoutHeight , float [] movePoint , float[] matrixPoint , float[] scalePoint)
	{
		if(bitmap==null || bitmap.isRecycled() || bitmap.getWidth()<=0 || bitmap.getHeight()<=0||layoutWidth<=0||layoutHeight<=0){
			return null;
		}
		MvSticker sticker=new MvSticker(layoutWidth);
		sticker.setBitmap(bitmap);
		Matrix matrix=new Matrix();
		Matrix moveMat = new Matrix();
		Matrix scaleMoveMat = new Matrix();
		Matrix oldMat = new Matrix();
		if (movePoint != null && movePoint.length ==9){
			moveMat.setValues(movePoint);
		}
		if (matrixPoint != null && matrixPoint.length ==9){
			matrix.setValues(matrixPoint);
		}
		if (scalePoint != null && scalePoint.length ==9){
			scaleMoveMat.setValues(scalePoint);
		}

		stickerBitmapList.add(bitmap);
		sfcView_faces.addSticker(sticker,matrix,moveMat,scaleMoveMat);
		sfcView_faces.cancelSelected();
		mCurrentFace=sticker;
		sfcView_faces.invalidate();
		return sticker;
	}

	/**
	 * Scales a brush bitmap from template coordinates to the output size and adds it as a selected
	 * sticker named "brush". Any exception is printed and gives null.
	 */
	public MvSticker addbrushsticker(Bitmap bitmap , float centerX, float centerY, float templateW,
									 float templateH, int standardWidth, int standardHeight){
		try {
			MvSticker sticker = new MvSticker(standardWidth, standardHeight);
			float scale = 1;
			// A templateW of -1 keeps scale at 1. Otherwise the smaller axis ratio wins: output
			// 1080x1920 with template 540x1080 gives sX 2 and sY about 1.78, so scale is about
			// 1.78.
			if (templateW != -1) {
				float sX = (float) standardWidth / templateW;
				float sY = (float) standardHeight / templateH;
				scale = sX < sY ? sX : sY;
			}
			//按模板大小与输出大小的比例缩放，大图先按一半比例绘制
			float drawScale = scale;
			// The bitmap counts as large if it has more than one million pixels or both sides are
			// over 240. A 300x300 bitmap is large, but a 1000x200 one is not.
			if(bitmap.getWidth() *bitmap.getHeight()> 1000 * 1000 || ( bitmap.getWidth() >240 && bitmap.getHeight() >240)){
				drawScale = scale / 2f;
			}
			Bitmap tmpBitmap = null;
			if(drawScale == scale){
				// A bitmap that is not large is given to the sticker as a mutable copy, so the
				// caller's bitmap is never handed to the sticker.
				tmpBitmap = bitmap.copy(bitmap.getConfig(), true);
			}else {
				tmpBitmap = Bitmap.createBitmap((int) (bitmap.getWidth() * drawScale),
						(int) (bitmap.getHeight() * drawScale), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(tmpBitmap);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
						| Paint.FILTER_BITMAP_FLAG));
				Matrix tmpMat = new Matrix();
				tmpMat.postScale(drawScale, drawScale);
				canvas.drawBitmap(bitmap, tmpMat, null);
			}
			if (tmpBitmap != null) {
				sticker.setBitmap(tmpBitmap);
				sticker.name = "brush";
				Matrix matrix = new Matrix();
				Matrix moveMat = new Matrix();
				Matrix scaleMoveMat = new Matrix();
				float moveX = 0;
				float moveY = 0;
				// The half-scale case puts the doubled scale into scaleMoveMat and offsets by half
				// of the reduced bitmap's size. The other case moves the template centre by scale
				// alone.
				if(drawScale == scale /2f){
					scaleMoveMat.postScale(scale *2f, scale *2f);
					moveX =centerX + tmpBitmap.getWidth()/2;
					moveY =  centerY + tmpBitmap.getHeight()/2;
				}else {
					moveX = centerX * scale;
					moveY = centerY * scale;
				}
				moveMat.postTranslate(moveX,moveY);
				sfcView_faces.addSticker(sticker, matrix, moveMat, scaleMoveMat);
				if (sfcView_faces.getVisibility() != View.VISIBLE) {
					sfcView_faces.setVisibility(View.VISIBLE);
				}
				sfcView_faces.onShow();
				// Posted so that the redraw and selection run on the view's UI thread after the
				// sticker has been added and the view made visible.
				sfcView_faces.post(new Runnable() {
					@Override
					public void run() {
						sfcView_faces.invalidate();
						sfcView_faces.findFocus();
						sfcView_faces.setSelected(true);
						sfcView_faces.setTouchResult(true);
					}
				});
			}
			return sticker;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	private int curSelStickerId = -1;
	public int getCurSelStickerId() {
		return curSelStickerId;
	}
	/**
	 * Selecting null only resets the id to -1; the view's selection is left as it is.
	 */
	public void setCurSelSticker(MvSticker mCurrentFace)
	{
		this.mCurrentFace = mCurrentFace;
		if(mCurrentFace!=null)
		{
			this.curSelStickerId = mCurrentFace.stickerId;
			if(sfcView_faces !=null) {
				sfcView_faces.cancelSelected();
				sfcView_faces.setCurSelected(curSelStickerId);
				sfcView_faces.invalidate();
			}
		}
		else
		{
			curSelStickerId = -1;
		}
	}

	/**选中某个贴图***/
	public void curSelectSticker(int stickerId)
	{
		if(sfcView_faces!=null)
		{
			// The view is only asked to re-select when the id differs, but the current sticker is
			// re-read from the view in both cases.
			if( curSelStickerId!=stickerId )
			{
				sfcView_faces.cancelSelected();
				sfcView_faces.setCurSelected(stickerId);
				sfcView_faces.invalidate();
			}
			this.mCurrentFace = sfcView_faces.getCurRemoveSticker();
		}
		else
		{
			this.mCurrentFace = null;
		}
		this.curSelStickerId = stickerId;

	}

	/**取消选中***/
	public void unSelectAllSticker()
	{
		this.curSelStickerId = -1;
		mCurrentFace = null;
		if(sfcView_faces!=null)
		{
			sfcView_faces.cancelSelected();
			sfcView_faces.invalidate();
		}
	}
	/**
	 * Called by the view when a sticker is touched. It updates the local selection, then fans out
	 * to the spreaders; the listener is told only when a sticker, not null, is selected.
	 */
	@Override
	public void stickerSelected(MvSticker mSticker) {



		this.mCurrentFace = mSticker;
		if(mSticker!=null)
		{
			this.curSelStickerId = mSticker.stickerId;
		}
		else
		{
			this.curSelStickerId = -1;
		}
		//通知依赖者  所选贴图发生变化
		if(stickerStateCallSpreaders!=null)
		{
			for (MvStickerStateCallback mvStickerStateCallback : stickerStateCallSpreaders) {
				mvStickerStateCallback.stickerSelected(mSticker);
			}
		}
        if(mStickerChangedListener!=null && mSticker!=null)
        {
        	mStickerChangedListener.stickerSelect(mSticker.stickerId);
        }
	}
	@Override
	public void bringToFront(MvStickerRenderable sticker) {

	}

	@Override
	public void mirror(MvSticker sticker) {

	}

	@Override
	public void onChoosesel(MvSticker mSticker) {
	}

	/**
	 * The view's edit button deletes the selected sticker rather than opening an editor.
	 */
	@Override
	public void editButtonClicked() {
		removeCurSticker();
	}

	/**
	 * With no current sticker nothing is removed, but the listener still gets curSelStickerId,
	 * which may be -1, and the spreaders are still notified.
	 */
	public void removeCurSticker() {
			int curStickerId = this.curSelStickerId;
			if(mCurrentFace!=null)
			{
				sfcView_faces.removeCurSelectedSticker();
				curStickerId = mCurrentFace.stickerId;
				Bitmap bmp = mCurrentFace.getBitmap();
				for (int i = 0; i < stickerBitmapList.size(); i++) {
					if(bmp ==stickerBitmapList.get(i))
					{
						// The bitmap is recycled only if it is in stickerBitmapList, so GIF and
						// brush bitmaps, which are never added there, are not recycled here.
						stickerBitmapList.remove(bmp);
						bmp.recycle();
						curStickerId = mCurrentFace.stickerId;
						break;
					}
				}
				mCurrentFace = null;
				curSelStickerId = -1;
			}
			if(mStickerChangedListener !=null)
			{
				mStickerChangedListener.stickerDelete(curStickerId);
			}
			//通知依赖者  所选贴图已删除
			if(stickerStateCallSpreaders!=null)
			{
				for (MvStickerStateCallback mvStickerStateCallback : stickerStateCallSpreaders) {
					mvStickerStateCallback.editButtonClicked();
				}
			}

	}
	@Override
	public void onlongtouch(MvSticker mSticker) {

	}
	/**
	 * Clears the selection and tells the spreaders only; the OnStickerChangedListener gets no
	 * call.
	 */
	@Override
	public void noStickerSelected() {
		this.mCurrentFace=null;
		curSelStickerId = -1;
		if(stickerStateCallSpreaders!=null)
		{
			//通知依赖者  所选贴图发生变化
			for (MvStickerStateCallback mvStickerStateCallback : stickerStateCallSpreaders) {
				mvStickerStateCallback.noStickerSelected();
			}
		}
	}
	@Override
	public void onStickerChanged() {
		if(mStickerChangedListener !=null)
		{
			mStickerChangedListener.stickerChanged();
		}
	}
	public void setStickerManager(MvVideoStickerManager stickerManager) {
		this.stickerManager = stickerManager;
	}
	public MvVideoStickerManager getStickerManager() {
		return stickerManager;
	}
	/**得到当前贴图数量***/
	public int getStickerCount()
	{
		if(sfcView_faces!=null)
		{
			return sfcView_faces.getStickersCount();
		}
		return 0;
	}
	/**得到叠加后的贴图数据**/
	public Bitmap getResultSticker()
	{
		if(sfcView_faces!=null )
		{
			return sfcView_faces.getResultBitmap();
		}
		return null;
	}

	/**得到各个贴图分别的数据**/
	public List<MvSingleStickerRes> getResultSticker(int viewWidth )
	{
		if(sfcView_faces!=null )
		{
			return sfcView_faces.getResultBitmapSingle( viewWidth);
		}
		return null;
	}

	/**保存贴图图片至SD卡***/
	public List<MvSingleStickerRes> saveStickerToSD(Context context, String sdDir, String filePrefix, int width, int height, int maxWH, MvSaveDoneListener listener)
	{
		if(sfcView_faces!=null )
		{
			return sfcView_faces.saveStickerToSD(context, sdDir, filePrefix, width, height, maxWH, listener);
		}
		return null;
	}

	/**
	 * Stores pos as the preview position. Each sticker in the manager is shown when pos lies
	 * within its start and end values, both inclusive: with 1000 and 3000, pos 3000 shows it and
	 * pos 3001 hides it.
	 */
	public void showSticker(int pos)
	{
		curPlayMs = pos;
		if(stickerManager!=null && stickerManager.getCount()>0)
		{
			if (stickerManager != null && sfcView_faces != null )
			{
				int stickerCount = stickerManager.getCount();
				for (int i = 0; i < stickerCount; i++)
				{
					MvVideoSticker MvVideoSticker = stickerManager.get(i);
                    if(pos>=MvVideoSticker.startPosScale && pos<=MvVideoSticker.endPosScale)
                    {
                    	sfcView_faces.showSticker(MvVideoSticker.StickerID);
                    }
                    else
                    {
                    	sfcView_faces.hideSticker(MvVideoSticker.StickerID);
                    	// A hidden sticker loses its selection in the view, but curSelStickerId
                    	// keeps its id.
                    	if( MvVideoSticker.StickerID ==this.curSelStickerId )
                    	{
                    		sfcView_faces.cancelSelected();
                    	}
                    }
				}
				sfcView_faces.invalidate();
			}
		}
	}

	/**
	 * Only records the touched sticker; the id and the listeners are not updated.
	 */
	@Override
	public void onImageDown(MvSticker mSticker) {

		this.mCurrentFace = mSticker;
	}

	/**
	 * Spreaders are notified first, then the listener's stickerEdit.
	 */
	@Override
	public void onDoubleClicked(MvSticker mSticker) {
		if(stickerStateCallSpreaders!=null)
		{
			for (MvStickerStateCallback mvStickerStateCallback : stickerStateCallSpreaders) {
				mvStickerStateCallback.onDoubleClicked(mSticker);
			}
		}

		if(mStickerChangedListener!=null)
		{
			mStickerChangedListener.stickerEdit();
		}
	}
	public int getCurPlayMs() {
		return curPlayMs;
	}

	public MvStickerCanvasView getSfcView_faces() {
		return sfcView_faces;
	}

	public void setSfcView_faces(MvStickerCanvasView sfcView_faces) {
		this.sfcView_faces = sfcView_faces;
	}

	/**添加依赖**/
    public void addStickerStateCallSpreader(MvStickerStateCallback mvBaseStickerCallback)
    {
    	if(stickerStateCallSpreaders!=null)
    	{
    		stickerStateCallSpreaders.add(mvBaseStickerCallback);
    	}
    }
    /**清空所有依赖**/
    public void clearStickerStateCallSpreader()
    {
    	if(stickerStateCallSpreaders!=null)
    	{
    		stickerStateCallSpreaders.clear();
    	}
    }

}
