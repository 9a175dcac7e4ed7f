/*
 * Draws text-sticker items as bars on a timeline and lets the user drag the selected bar's end
 * handles to change its start or end time. Collapsed, a bar is a thin line; open, it is a rounded
 * block with the item's thumbnail. Selection stays in step with MvStickerControl in both
 * directions: tapping a bar selects its sticker, and sticker callbacks select or clear the bar. A
 * press on a handle sets the left or right flag, each move clamps the new time between the
 * neighbouring items, and release or cancel clears both flags.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.VPAdapter;
import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;
import com.bradalio.newvideo.creator.lib.sticker.core.MvStickerRenderable;
import com.bradalio.newvideo.creator.lib.sticker.util.MvStickerStateCallback;
import com.bradalio.newvideo.creator.utils.BitmapUtils;
import com.bradalio.newvideo.creator.utils.MvStickerControl;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

import java.util.Iterator;
import java.util.List;

public class VideoTxt extends EffectLayout<TxtItem> implements MvStickerStateCallback {
    /**
     * Width-to-height ratio of the handle bitmap. It is recomputed in every drawItem, so hit tests
     * in onItemClickDown use the value from the last draw.
     */
    private float radio = 0.4F;
    private MvStickerControl stickerControl;
    private TxtItem selectItem = null;
    private Paint paint;

    /**
     * lineW is the stroke of the collapsed line and areaW the height of the open block. radius is
     * the corner radius and also how far each handle overlaps into the block. iconSpace is the
     * thumbnail padding.
     */
    private float lineW, areaW, radius, iconSpace;

    public VideoTxt(Context context) {
        super(context);
    }

    public VideoTxt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTxt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initOp(Context context) {
        if (paint == null) paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        lineW = context.getResources().getDimension(R.dimen.effect_view_line_height);
        areaW = context.getResources().getDimension(R.dimen.effect_view_area_height);
        iconSpace = ScreenInfoUtil.dp2px(context, 5f);
        radius = context.getResources().getDimension(R.dimen.effect_view_area_radius);

        paint.setStrokeWidth(lineW);

    }

    @Override
    protected void drawItem(Canvas canvas, TxtItem item) {
        if (item == null || canvas == null) return;
        // Handle bitmaps are loaded lazily and reloaded if they have been recycled.
        if (leftB == null || leftB.isRecycled()) {
            leftB = BitmapUtils.getImageFromResourceFile(getResources(), R.mipmap.d_seek_l);
        }
        if (rightB == null || rightB.isRecycled()) {
            rightB = BitmapUtils.getImageFromResourceFile(getResources(), R.mipmap.d_seek_r);
        }
        radio = leftB.getWidth() / (float) leftB.getHeight();
        paint.setColor(item.getMainColor());
        // Every 3000 ms of duration maps to VPAdapter.widthPerDPP pixels, so an item from 0 to
        // 6000 ms is 2 * widthPerDPP wide. A zero or negative duration draws nothing.
        float width = (item.getEndMs() - item.getStartMs()) / 3000f * VPAdapter.widthPerDPP;
        if (width <= 0) return;
        if (!isOpen()) { //收起的时候
            canvas.drawLine(item.getX(), item.getY() + lineW / 2, item.getX() + width, item.getY() + lineW / 2, paint);
        } else {
            RectF rectF = new RectF(item.getX(), item.getY(), item.getX() + width, item.getY() + areaW);
            canvas.drawRoundRect(rectF, radius, radius, paint);
            //画相应的view
            Bitmap contentB = item.getContent();
            if (contentB == null || contentB.isRecycled()) return;
            // The thumbnail fills the block height minus padding above and below, and keeps the
            // bitmap's aspect ratio. For example, with areaW 40 and iconSpace 5, areaH is 30; a
            // 200x100 bitmap gives scale 2, iconW 60 and iconH 30.
            int areaH = (int) (rectF.height() - iconSpace * 2);//icon区域的高度
            float scale = contentB.getWidth() / (float) contentB.getHeight();
            float iconW = (int) (areaH * scale);
            float iconH = iconW / scale;
            Rect iconR = new Rect((int) (iconSpace + rectF.left), (int) (iconSpace + rectF.top), (int) (iconSpace + rectF.left + iconW), (int) (iconSpace + rectF.top + iconH));
            float iconBS = iconR.width() / (float) contentB.getWidth();//原图到icon上的缩放系数
            // The bitmap is resized by iconBS so its width matches iconR before it is drawn into
            // that rect.
            contentB = Bitmap.createScaledBitmap(contentB, (int) (contentB.getWidth() * iconBS), (int) (contentB.getHeight() * iconBS), true);
            if (contentB != null && !contentB.isRecycled()) {
                canvas.drawBitmap(contentB, null, iconR, null);
            }

            // Handles are drawn only for the selected item in open mode. The left handle is
            // rectF.height() * radio wide and ends radius px inside the block's left edge, so it
            // covers the rounded corner; the right handle mirrors it.
            if (selectItem == item) {
                if (leftB != null && !leftB.isRecycled()) {
                    canvas.drawBitmap(leftB, null, new RectF(rectF.left - rectF.height() * radio + radius, rectF.top, rectF.left + radius, rectF.bottom), paint);
                }
                if (rightB != null && !rightB.isRecycled()) {
                    canvas.drawBitmap(rightB, null, new RectF(rectF.right - radius, rectF.top, rectF.right + rectF.height() * radio - radius, rectF.bottom), paint);
                }
            }
        }
    }

    private Bitmap leftB, rightB;

    @Override
    protected boolean needDispatchToRecyclerView() {
        // Touches go on to the recycler view unless a handle drag is in progress.
        return !left && !right;
    }


    /**
     * Set on press when the touch lands inside a handle, and cleared on up or cancel.
     */
    private boolean left = false, right = false;

    @Override
    protected void onItemClickDown(TxtItem item, MotionEvent e) {
        super.onItemClickDown(item, e);
        // A press on an item other than the selected one only changes the selection. The handle
        // hit test runs only when the press is on the selected item or on no item. Handles stick
        // out past the block, so a press outside any item can still hit them.
        if (item != null && selectItem != item) {
            selectItem = item;
            if (selectItem.getTextSticker() != null && selectItem.getTextSticker().sticker != null) {
                // The sticker is selected only when the play position lies in [startMs, endMs).
                if (stickerControl != null && stickerControl.getCurPlayMs() >= selectItem.getStartMs() && stickerControl.getCurPlayMs() < selectItem.getEndMs()) {
                    stickerControl.setCurSelSticker(selectItem.getTextSticker().sticker);
                }
            }
            invalidate();
        } else if (selectItem != null) {
            float width = (selectItem.getEndMs() - selectItem.getStartMs()) / 3000f * VPAdapter.widthPerDPP;
            RectF rectF = new RectF(selectItem.getX(), selectItem.getY(), selectItem.getX() + width, selectItem.getY() + areaW);
            // These are the same rect formulas drawItem uses, so the hit areas match the drawn
            // handles.
            RectF leftF = new RectF(rectF.left - rectF.height() * radio + radius, rectF.top, rectF.left + radius, rectF.bottom);
            RectF rightF = new RectF(rectF.right - radius, rectF.top, rectF.right + rectF.height() * radio - radius, rectF.bottom);

            // On a very short item both rects can contain the point and both flags get set;
            // onItemClickMove checks left first.
            if (e.getX() >= leftF.left && e.getX() < leftF.right && e.getY() >= leftF.top && e.getY() < leftF.bottom) {
                left = true;
            }
            if (e.getX() >= rightF.left && e.getX() < rightF.right && e.getY() >= rightF.top && e.getY() < rightF.bottom) {
                right = true;
            }
        }
    }

    @Override
    protected void onItemClickMove(MotionEvent e) {
        super.onItemClickMove(e);
        if (selectItem == null || IEffectInterface == null) return;
        // Neighbour bounds are refreshed before clamping, because other items may have moved.
        calculateItemSE(selectItem);
        float width = (selectItem.getEndMs() - selectItem.getStartMs()) / 3000f * VPAdapter.widthPerDPP;
        RectF rectF = new RectF(selectItem.getX(), selectItem.getY(), selectItem.getX() + width, selectItem.getY() + areaW);
        if (left) {
            // The touch x is converted to layout distance and then to milliseconds.
            long ms = VPAdapter.distanceToTime(IEffectInterface.convertCoor2Distance(e.getX()));
            if (ms <= selectItem.getMinSTM()) ms = selectItem.getMinSTM();
            // This check runs after the minSTM clamp, so the 1000 ms minimum length wins. For
            // example, with endMs 5000, dragging to 4500 gives 4000. x is updated because the
            // bar's left edge follows startMs.
            if (selectItem.getEndMs() - ms < 1000) ms = selectItem.getEndMs() - 1000;
            selectItem.setX(IEffectInterface.convertDistance2Coor(VPAdapter.timeToDistance(ms)));
            selectItem.setStartMs(ms);
        } else if (right) {
            long ms = VPAdapter.distanceToTime(IEffectInterface.convertCoor2Distance(e.getX()));
            // The end is clamped to maxEDM and then kept at least 1000 ms after the start. Only
            // endMs changes; x stays put because the width is derived from the duration.
            if (ms >= selectItem.getMaxEDM()) ms = selectItem.getMaxEDM();
            if (ms - selectItem.getStartMs() < 1000) ms = selectItem.getStartMs() + 1000;
            selectItem.setEndMs(ms);
        }
        invalidate();
    }

    @Override
    protected void onItemClickUp(TxtItem item, MotionEvent e) {
        super.onItemClickUp(item, e);
        left = false;
        right = false;
    }

    @Override
    protected void onItemClickCancel(MotionEvent event) {
        super.onItemClickCancel(event);
        left = false;
        right = false;
    }

    /**
     * Clears the selection without redrawing.
     */
    public void cancelSelectedItem() {
        selectItem = null;
    }

    //计算左右可以滑动的边界
    private void calculateItemSE(TxtItem item) {
        // Bounds are searched in all three lists; only a list that contains the item (by equals)
        // updates its limits.
        if (item == null) return;
        calculateSet(item, items1);
        calculateSet(item, items2);
        calculateSet(item, items3);
    }

    /**
     * For a middle element, the bounds are the previous item's end and the next item's start, in
     * list order. The first element gets 0 and either the next start or the view width as time.
     * The last element gets the previous end and the view width as time. A single-element list
     * takes the i == 0 branch. For example, in [A 0–2000, B 3000–5000, C 6000–8000], B gets min
     * 2000 and max 6000.
     */
    private void calculateSet(TxtItem item, List<TxtItem> set) {
        for (int i = 0; i < set.size(); i++) {
            if (item.equals(set.get(i))) {
                long start = -2, end = -2; // 因为返回值时间信息是ms，不可能是负值
                if (i >= 1 && i <= set.size() - 2) {
                    start = set.get(i - 1).getEndMs();
                    end = set.get(i + 1).getStartMs();
                } else if (i == 0) {
                    start = 0;
                    if (set.size() >= 2) {
                        end = set.get(1).getStartMs();
                    } else {
                        end = VPAdapter.distanceToTime(getWidth());
                    }
                } else if (i == set.size() - 1) {
                    end = VPAdapter.distanceToTime(getWidth());
                    if (set.size() >= 2) {
                        start = set.get(set.size() - 2).getEndMs();
                    } else {
                        start = 0;
                    }
                }
                if (start != -2 && end != -2) {
                    item.setMinSTM(start);
                    item.setMaxEDM(end);
                }
            }

        }
    }

    @Override
    public void stickerSelected(MvSticker sticker) {
        if (sticker == null) return;
        // Linear search; the first item whose sticker equals the given one becomes selected.
        Iterator<TxtItem> k = items.iterator();
        TxtItem item = null;
        while (k.hasNext()) {
            item = k.next();
            if (sticker.equals(item.getTextSticker().sticker)) {
                selectItem = item;
                invalidate();
                return;
            }
        }
    }

    @Override
    public void addItem(TxtItem item) {
        // A newly added item becomes the selection before the base class stores it.
        if (item != null) selectItem = item;
        super.addItem(item);
    }

    @Override
    public void noStickerSelected() {
        selectItem = null;
        invalidate();
    }

    @Override
    public void mirror(MvSticker sticker) {

    }

    @Override
    public void editButtonClicked() {
        // Removes the selected item from the layout and its sticker from the sticker manager. When
        // no items remain, the layout is asked to update.
        if (selectItem == null) return;
        TxtItem txtItem = null;
        Iterator<TxtItem> k = items.iterator();
        while (k.hasNext()) {
            TxtItem record02 = k.next();
            if (record02.equals(selectItem)) {
                txtItem = selectItem;
                break;
            }
        }
        if (txtItem != null) {
            removeItem(txtItem);
            if (stickerControl != null && stickerControl.getStickerManager() != null)
                stickerControl.getStickerManager().remove(txtItem.getTextSticker());
            invalidate();
        }
        if (getCount() <= 0 && IEffectInterface != null) {
            IEffectInterface.updateLayout();
        }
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
    public void onDoubleClicked(MvSticker sticker) {

    }

    @Override
    public void onStickerChanged() {

    }

    @Override
    public void bringToFront(MvStickerRenderable renderable) {

    }

    public void setStickerConrol(MvStickerControl control) {
        // Registers this view for sticker state callbacks before storing the control.
        if (control != null) control.addStickerStateCallSpreader(this);
        this.stickerControl = control;
    }

    /**
     * Returns the open-mode y of the first item whose sticker has the given StickerID, or 1f if
     * there is none.
     */
    public float getItemYById(int id) { //通过id判断
        if (items != null) {
            for (TxtItem item : items) {
                if (item.getTextSticker() != null && item.getTextSticker().StickerID == id) {
                    return getOpenY(item);
                }
            }
        }
        return 1f;
    }
}
