/*
 * Draws sticker items as timeline bars and lets the user drag the selected bar's start or end
 * handle to change its time range. Each bar's length is its duration divided by 3000 ms, times
 * VPAdapter.widthPerDPP. When the layout is closed, a bar is a thin line. When it is open, a bar
 * is a rounded area holding the sticker bitmap, plus the two handle bitmaps if it is the selected
 * item. A touch-down on a new item selects it; a later down on a handle sets left or right, which
 * move events use to clamp and change start or end. As an MvStickerStateCallback, it keeps bar
 * selection and removal in step with the sticker editor.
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

import java.util.List;

public class VideoSticker extends EffectLayout<StickerItem> implements MvStickerStateCallback {

    private float iconSpace;
    private Bitmap leftB;
    private Bitmap rightB;
    /**
     * Width-to-height ratio of the left handle bitmap, recomputed on every drawItem call; 0.4
     * holds only until the first draw. Each handle is drawn as wide as the bar height times this
     * ratio.
     */
    private float radio = 0.4f;

    /**
     * Item whose handles are drawn and whose edges can be dragged; null means no bar is selected.
     */
    private StickerItem selectItem = null;
    /**
     * Set on touch-down when the touch lands inside the left or right handle and cleared on up or
     * cancel. While either is true, needDispatchToRecyclerView returns false.
     */
    private boolean left = false;
    private boolean right = false;

    private Paint paint;

    private float lineW; //交互状态线条宽度
    private float areaW; //交互状态区域宽度
    private float radius;//圆角弧度

    /**
     * Supplies the current playback time and the sticker manager. It is set through
     * setStickerConrol and null-checked before each use.
     */
    private MvStickerControl stickerControl;

    public VideoSticker(Context context) {
        super(context);
    }

    public VideoSticker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSticker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initOp(Context context) {
        if(paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setDither(true);

        lineW = context.getResources().getDimension(R.dimen.effect_view_line_height);
        areaW = context.getResources().getDimension(R.dimen.effect_view_area_height);
        // Inset between the open bar's edge and its icon, 3 dp on both the left and the top.
        iconSpace = ScreenInfoUtil.dp2px(context, 3);
        radius = context.getResources().getDimension(R.dimen.effect_view_area_radius);
        // The stroke width is what gives the closed-state line its lineW thickness.
        paint.setStrokeWidth(lineW);
    }

    protected void drawItem(Canvas canvas, StickerItem item) {
        if(item == null || canvas == null) return;

        // The handle bitmaps are loaded lazily and reloaded if they have been recycled, so radio
        // below always reads a live bitmap.
        if(leftB == null || leftB.isRecycled()) {
            leftB = BitmapUtils.getImageFromResourceFile(getResources(), R.mipmap.d_seek_l);
        }
        if(rightB == null || rightB.isRecycled()) {
            rightB = BitmapUtils.getImageFromResourceFile(getResources(), R.mipmap.d_seek_r);
        }
        // For example, a 30x90 handle gives 0.333, so on a 60 px tall bar each handle is 20 px
        // wide.
        radio = leftB.getWidth() / (leftB.getHeight() * 1f);

        paint.setColor(item.getMainColor());
        // Bar length in px: a 6000 ms item with widthPerDPP 100 gives 6000 / 3000 * 100 = 200 px.
        // A zero or negative duration draws nothing.
        float CCW = (item.getEndMs() - item.getStartMs()) / 3000f * VPAdapter.widthPerDPP;
        if(CCW <= 0) return;
        if(!isOpen()) {
            // The line is centred lineW / 2 below the item's y, so the top of the stroke sits at
            // y.
            canvas.drawLine(item.getX(), item.getY() + lineW / 2, item.getX() + CCW,
                    item.getY() + lineW / 2, paint);
        } else {
            RectF rectF = new RectF(item.getX(), item.getY(), item.getX() + CCW,
                    item.getY() + areaW);
            canvas.drawRoundRect(rectF, radius, radius, paint);

            //绘制icon
            Bitmap bitmap = item.getContent();
            // With no usable content bitmap, only the rounded area is drawn; the handles are
            // skipped as well, even for the selected item.
            if(bitmap == null || bitmap.isRecycled()) {
                return;
            }
            float leftSpace = iconSpace;
            float topSpace = iconSpace;
            // Icon height is the area height minus the inset at top and bottom.
            int height = (int) (rectF.height() - 2 * iconSpace);
            float width = bitmap.getWidth() / (bitmap.getHeight() * 1f);
            // The width keeps the bitmap's aspect ratio: 200x100 with height 40 gives an 80x40 rect.
            width = (int) (width * height);
            Rect rect = new Rect((int)(leftSpace + rectF.left), (int)(topSpace + rectF.top),
                    (int)(leftSpace + rectF.left + width), (int)(topSpace + rectF.top + width / (bitmap.getWidth() / (bitmap.getHeight() * 1f))));
            // Scales the content by rect width / bitmap width, keeping its aspect ratio, so the
            // new bitmap matches the target rect's width.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ((rect.width() * 1f) / bitmap.getWidth())),
                    (int) (bitmap.getHeight() * ((rect.width() * 1f) / bitmap.getWidth())),true);
            if(bitmap != null && !bitmap.isRecycled()){
                canvas.drawBitmap(bitmap, null, rect, null);
            }
            // Handles are drawn only on the selected bar.
            if(selectItem == item) {
                //绘制开始位置图标
                if(leftB != null && !leftB.isRecycled()) {
                    // The left handle extends leftwards from the bar and overlaps it by radius,
                    // covering the rounded corner; the right handle mirrors this at the bar's
                    // right edge.
                    canvas.drawBitmap(leftB, null, new RectF(rectF.left - rectF.height() * radio + radius, rectF.top, rectF.left + radius, rectF.bottom), paint);
                }
                if(rightB != null && !rightB.isRecycled()) {
                    canvas.drawBitmap(rightB, null, new RectF(rectF.right - radius, rectF.top, rectF.right + rectF.height() * radio - radius, rectF.bottom), paint);
                }
            }
        }
    }

    /**
     * A down on a different item selects it. A down on the already selected item, or a down with
     * no item while one is selected, only hit-tests the two handles.
     */
    protected void onItemClickDown(StickerItem item, MotionEvent event) {
        super.onItemClickDown(item, event);
        if(item != null && selectItem != item) {
            selectItem = item;
            // The sticker is selected in the player only when the current play time lies in
            // [start, end), that is, while it is on screen.
            if(selectItem.getVideoSticker() != null && (selectItem.getVideoSticker()).sticker != null
                    && stickerControl != null && stickerControl.getCurPlayMs() >= selectItem.getStartMs() && stickerControl.getCurPlayMs() < selectItem.getEndMs()) {
                stickerControl.setCurSelSticker(selectItem.getVideoSticker().sticker);
            }
            invalidate();
        } else if(selectItem != null) {
            // Rebuilds the same geometry that drawItem uses, so that taps match the drawn handles.
            float CCW = (selectItem.getEndMs() - selectItem.getStartMs()) / 3000f * VPAdapter.widthPerDPP;
            RectF rectF = new RectF(selectItem.getX(), selectItem.getY(), selectItem.getX() + CCW,
                    selectItem.getY() + areaW);
            RectF left = new RectF(rectF.left - rectF.height() * radio + radius, rectF.top, rectF.left + radius, rectF.bottom);
            RectF right = new RectF(rectF.right - radius, rectF.top, rectF.right + rectF.height() * radio - radius, rectF.bottom);
            // The ranges are half-open: a touch on a handle's left or top edge counts as a hit,
            // and one on its right or bottom edge does not.
            if(event.getX() >= left.left && event.getX() < left.right && event.getY() >= left.top && event.getY() < left.bottom) {
                this.left = true;
            }
            if(event.getX() >= right.left && event.getX() < right.right && event.getY() >= right.top && event.getY() < right.bottom) {
                this.right = true;
            }
        }
    }

    protected void onItemClickMove(MotionEvent event) {
        super.onItemClickMove(event);
        if(selectItem != null && IEffectInterface != null) {
            // Neighbour bounds (minSTM, maxEDM) are refreshed before clamping, so that a bar
            // cannot be dragged over an adjacent one.
            calculateItemSE(selectItem);
            float CCW = (selectItem.getEndMs() - selectItem.getStartMs()) / 3000f * VPAdapter.widthPerDPP;
            RectF rectF = new RectF(selectItem.getX(), selectItem.getY(), selectItem.getX() + CCW,
                    selectItem.getY() + areaW);
            if(left) {
                // Touch x is converted to timeline distance, then to milliseconds.
                long start = VPAdapter.distanceToTime(IEffectInterface.convertCoor2Distance(event.getX()));
                if(start <= selectItem.getMinSTM()) {
                    start = selectItem.getMinSTM();
                }
                // The minimum length of 1000 ms is applied after the neighbour clamp, so it wins
                // if the two conflict. For example, with end 5000 and a touch at 4500, start
                // becomes 4000.
                if(selectItem.getEndMs() - start < 1000) {
                    start = selectItem.getEndMs() - 1000;
                }
                // x moves together with start so that the bar's left edge follows the drag. An end
                // drag changes only endMs, and the length follows from the duration.
                selectItem.setX(IEffectInterface.convertDistance2Coor(VPAdapter.timeToDistance(start)));
                selectItem.setStartMs(start);
            } else if(right) {
                long end = VPAdapter.distanceToTime(IEffectInterface.convertCoor2Distance(event.getX()));
                if(end >= selectItem.getMaxEDM()) {
                    end = selectItem.getMaxEDM();
                }
                // For example, with start 2000 and a touch at 2400, end becomes 3000.
                if(end - selectItem.getStartMs() < 1000) {
                    end = selectItem.getStartMs() + 1000;
                }
                selectItem.setEndMs(end);
            }

            invalidate();
        }
    }

    protected void onItemClickUp(StickerItem item, MotionEvent event) {
        super.onItemClickUp(item, event);
        left = false;
        right = false;
    }

    protected void onItemClickCancel(MotionEvent event) {
        super.onItemClickCancel(event);
        left = false;
        right = false;
    }

    public void cancelSelectedItem() {
        selectItem = null;
    }

    @Override
    protected boolean needDispatchToRecyclerView() {
        // While a handle drag is active, touches stay here instead of scrolling the timeline list.
        return !left && !right;
    }

    /**
     * Searches each of items1, items2 and items3; bounds are written from each list that contains
     * the item.
     */
    private void calculateItemSE(StickerItem item) {
        if(item == null) return;
        calculateSet(item, items1);
        calculateSet(item, items2);
        calculateSet(item, items3);
    }

    /**
     * For a middle item, min is the previous entry's end and max is the next entry's start. With
     * entries 0–2000, 3000–5000 and 6000–8000, the middle one gets min 2000 and max 6000. A first
     * entry gets min 0 and a last entry gets max = the time at the view's width.
     */
    private void calculateSet(StickerItem item, List<StickerItem> items) {
        for(int i = 0; i < items.size(); i++) {
            if(item.equals(items.get(i))) {
                long minSTM = 0;
                long maxEDM = 0;
                if(i >= 1 && i  <= items.size() - 2) {
                    minSTM = items.get(i - 1).getEndMs();
                    maxEDM = items.get(i + 1).getStartMs();
                } else if(i == 0){
                    // For a lone item, max is the time at the view's width.
                    if(items.size() >= 2) {
                        maxEDM = items.get(1).getStartMs();
                    } else {
                        maxEDM = VPAdapter.distanceToTime(getWidth());
                    }
                } else if(i == items.size() - 1) {
                    maxEDM = VPAdapter.distanceToTime(getWidth());
                    if(items.size() >= 2) {
                        minSTM = items.get(items.size() - 2).getEndMs();
                    }
                } else {
                    minSTM = -2;maxEDM = -2;
                }
                if(minSTM == -2 || maxEDM == -2) continue;
                item.setMinSTM(minSTM);
                item.setMaxEDM(maxEDM);
            }
        }
    }

    @Override
    public void mirror(MvSticker sticker) {

    }

    @Override
    public void onStickerChanged() {

    }

    @Override
    public void bringToFront(MvStickerRenderable renderable) {

    }

    @Override
    public void onImageDown(MvSticker sticker) {

    }

    @Override
    public void stickerSelected(MvSticker sticker) {
        // Mirrors a selection made in the player onto the bars; the first item holding the same
        // sticker wins.
        if(sticker == null) return;
        for (StickerItem stickerItem : items) {
            if(sticker.equals(stickerItem.getVideoSticker().sticker)) {
                selectItem = stickerItem;
                invalidate();
                break;
            }
        }
    }

    @Override
    public void addItem(StickerItem item) {
        if(item != null) {
            // A newly added item becomes the selected bar before it is stored.
            selectItem = item;
        }
        super.addItem(item);
    }

    @Override
    public void onlongtouch(MvSticker sticker) {

    }

    @Override
    public void noStickerSelected() {
        selectItem = null;
        invalidate();
    }

    @Override
    public void onDoubleClicked(MvSticker sticker) {

    }

    @Override
    public void onChoosesel(MvSticker sticker) {

    }


    /**
     * Removes the selected item from the bars and its sticker from the sticker manager. When no
     * items remain, asks IEffectInterface to update its layout.
     */
    @Override
    public void editButtonClicked() {
        if(selectItem == null) return;
        StickerItem tmp = null;
        for(StickerItem item : items) {
            if(item.equals(selectItem)) {
                tmp = selectItem;
                break;
            }
        }
        if(tmp != null) {
            removeItem(tmp);
            invalidate();
            if(stickerControl != null && stickerControl.getStickerManager() != null) {
                stickerControl.getStickerManager().remove(tmp.getVideoSticker());
            }
        }
        if(getCount() <= 0 && IEffectInterface != null) {
            IEffectInterface.updateLayout();
        }
    }

    public void setStickerConrol(MvStickerControl stickerControl) {
        if(stickerControl != null) {
            // Registers this view for sticker state callbacks before storing the control, so that
            // player-side selection changes reach the bars.
            stickerControl.addStickerStateCallSpreader(this);
        }
        this.stickerControl = stickerControl;
    }

    /**
     * Returns the open-state y of the first item whose sticker ID matches, or 1f when there is no
     * match or no item list.
     */
    public float getItemYById(int uniqueID) {
        if(items != null) {
            for(StickerItem item : items) {
                if(item.getVideoSticker() != null && item.getVideoSticker().StickerID == uniqueID) {
                    return getOpenY(item);
                }
            }
        }
        return 1f;
    }
}
