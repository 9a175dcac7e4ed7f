/*
 * Draws music items across three rows and lets the user drag one to a new time and row. When the
 * layout is closed, each item is a thin line. When it is open, each item is a rounded block with
 * an icon, its name and, until the first drag, a hint text. A long press while open snapshots the
 * pressed item, and each move then tracks the finger and checks for overlaps. On release, the code
 * either restores the snapshot or moves the item between the row lists items1, items2 and items3,
 * reporting every stage to a MusicLayoutListener.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.VPAdapter;
import com.bradalio.newvideo.creator.play.MusicMedia;
import com.bradalio.newvideo.creator.utils.MvPreferencesUtil;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoMusic extends EffectLayout<MusicItem> {
    public VideoMusic(Context context) {
        super(context);
    }

    public VideoMusic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoMusic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Whether the long-press hint follows the item name; loadDragHint sets it, and the first drag
     * clears it.
     */
    private boolean dragHint = false;

    private Paint paint;
    private float lineW, areaW, radius, iconSpace, textSize;
    private Drawable musicIcon;

    @Override
    protected void initOp(Context context) {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setDither(true);

        lineW = context.getResources().getDimension(R.dimen.effect_view_line_height);
        areaW = context.getResources().getDimension(R.dimen.effect_view_area_height);
        iconSpace = ScreenInfoUtil.dp2px(context, 5);
        textSize = ScreenInfoUtil.dp2px(context, 10);
        radius = context.getResources().getDimension(R.dimen.effect_view_area_radius);
        paint.setStrokeWidth(lineW);
        musicIcon = context.getResources().getDrawable(R.mipmap.icon_music_f);
    }

    @Override
    protected void drawItem(Canvas canvas, MusicItem item) {
        if (item != null && canvas != null) {
            paint.setColor(item.getMainColor());
            // The dragged item is drawn at half alpha. While its current position is rejected it
            // turns translucent grey instead, because setColor also replaces the alpha.
            if (item == moveItem) {
                paint.setAlpha(128);
                if (!moveDone) {
                    paint.setColor(0x88888888);
                }
            } else {
                paint.setAlpha(255);
            }
            // Same scale as the effect lines: widthPerDPP pixels per 3000 ms of duration.
            float w = (item.getEndMs() - item.getStartMs()) / 3000f * VPAdapter.widthPerDPP;
            if (w <= 0) {
                return;
            }
            if (!isOpen()) {
                canvas.drawLine(item.getX(), item.getY() + lineW / 2f, item.getX() + w, item.getY() + lineW / 2f, paint);
            } else {
                RectF rf = new RectF(item.getX(), item.getY(), item.getX() + w, item.getY() + areaW);
                canvas.drawRoundRect(rf, radius, radius, paint);
                // Square icon inset by iconSpace from the block's top-left corner; with a 30 px
                // block and 5 px spacing, it is a 20 px square at left+5, top+5.
                Rect r = new Rect((int) (iconSpace + rf.left), (int) (iconSpace + rf.top), (int) (iconSpace + rf.left + rf.height() - iconSpace * 2), (int) (iconSpace + rf.top + rf.height() - iconSpace * 2));
                musicIcon.setBounds(r);
                musicIcon.draw(canvas);
                String name = item.getName();
                if (!TextUtils.isEmpty(name)) {
                    paint.setColor(0xff000000);
                    paint.setTextSize(textSize);
                    // The name's baseline sits at the icon's bottom edge, one iconSpace to its
                    // right.
                    canvas.drawText(name, r.right + iconSpace, r.bottom, paint);
                    if (dragHint) {
                        paint.setColor(0xff444444);
                        TextPaint paint = new TextPaint();
                        paint.setTextSize(textSize);
                        // The name is measured at the same text size, so the hint starts just
                        // after it, with one more iconSpace between them.
                        float nameW = Layout.getDesiredWidth(name, 0, name.length(), paint);
                        canvas.drawText("(Long Press To Drag)", r.right + iconSpace * 2 + nameW, r.bottom, this.paint);
                    }
                }
            }

        }
    }


    /**
     * Drag state: moveItem is the item being dragged and downItem the one last pressed, while the
     * move fields hold its position and times from when the drag began, serving both as the base
     * for offsets and for restoring it.
     */
    private MusicItem moveItem = null;
    private MusicItem downItem = null;
    private float moveSx = -1, moveSy = -1;
    private float downX = -1;
    private long moveSt = -1, moveEt = -1;
    /**
     * True when the latest drag position has a non-negative start and overlaps nothing in its row.
     */
    private boolean moveDone = true;

    @Override
    protected void onItemClickDown(MusicItem item, MotionEvent event) {
        super.onItemClickDown(item, event);
        // Remembered so a later long press knows which item to drag and each move can measure x
        // from this point.
        downItem = item;
        downX = event.getX();
    }

    @Override
    protected void onItemClickUp(MusicItem item, MotionEvent event) {
        super.onItemClickUp(item, event);
        // A release with no drag in progress counts as a tap on the item.
        if (listener != null && item != null && moveItem == null) {
            listener.musicLayoutItem(item);
        }
        if (moveItem != null) {
            // A rejected final position puts the item back exactly where the drag began, including
            // its start and end times.
            if (!moveDone) {
                moveItem.setX(moveSx);
                moveItem.setY(moveSy);
                moveItem.setStartMs(moveSt);
                moveItem.setEndMs(moveEt);
                moveDone = true;
            } else {
                // Rows are found from the y values before and after the drag; the item joins the
                // new row's list only if it was found in, and removed from, the old one.
                int currentRow = getItemNum(moveSy);
                int futureRow = getItemNum(moveItem.getY());
                if (currentRow != futureRow) {
                    Log.e("tag", "yaaaa");
                    boolean yes = false;
                    if (currentRow == 0) {
                        yes = items1.remove(moveItem);
                    } else if (currentRow == 1) {
                        yes = items2.remove(moveItem);
                    } else if (currentRow == 2) {
                        yes = items3.remove(moveItem);
                    }
                    if (yes) {
                        Log.e("tag", "haaaa");
                        if (futureRow == 0) {
                            items1.add(moveItem);
                        } else if (futureRow == 1) {
                            items2.add(moveItem);
                        } else if (futureRow == 2) {
                            items3.add(moveItem);
                        }
                    }
                }
            }
            // Reported after both a revert and an accepted move.
            if (listener != null) {
                listener.musicItemMoved();
            }
        }

        // Clearing moveItem ends the drag, and the redraw drops the drag styling.
        moveItem = null;
        invalidate();
    }

    @Override
    protected void onItemClickMove(MotionEvent event) {
        super.onItemClickMove(event);
        if (event != null) {
            if (moveItem != null) {
                float y = event.getY();
                // y is clamped between 0 and the current height, then snapped to the top of the
                // row it falls in; a negative row y means no valid row, and the event is ignored.
                if (y < 0) y = 0;
                int future = getItemNum(y > getNowHeight(getContext()) ? getNowHeight(getContext()) : y);
                float desireY = getYByItemNum(future);
                if (desireY < 0) {
                    return;
                }
                moveItem.setY(desireY);
                // The horizontal offset from the press point shifts the saved x and, through
                // distanceToTime, the saved start time; the end follows, so the duration stays the
                // same.
                float x = event.getX() - downX;
                moveItem.setX(moveSx + x);
                long duration = moveItem.getEndMs() - moveItem.getStartMs();
                moveItem.setStartMs(moveSt + VPAdapter.distanceToTime(x));
                moveItem.setEndMs(moveItem.getStartMs() + duration);
                List<MusicItem> items;
                if (future == 0) {
                    items = items1;
                } else if (future == 1) {
                    items = items2;
                } else {
                    // Row indexes above 1 all use items3.
                    items = items3;
                }
                // Validity is recomputed on every move, so dragging away from a conflict makes the
                // position acceptable again.
                if (moveItem.getStartMs() < 0) {
                    moveDone = false;
                } else {
                    moveDone = true;
                }
                // the move is rejected if it overlaps another item in the target row
                for (int i = 0; i < items.size(); i++) {
                    MusicItem has = items.get(i);
                    if (has != moveItem) {
                        // Both endpoints are inclusive, so touching items conflict: with an
                        // existing item at 0–5000 ms, a moved start of 5000 is rejected.
                        if (
                                (moveItem.getStartMs() >= has.getStartMs() && moveItem.getStartMs() <= has.getEndMs())
                                        ||
                                        (has.getStartMs() >= moveItem.getStartMs() && has.getStartMs() <= moveItem.getEndMs())
                                ) {
                            moveDone = false;
                            break;
                        } else if (
                                (moveItem.getEndMs() >= has.getStartMs() && moveItem.getEndMs() <= has.getEndMs())
                                        ||
                                        (has.getEndMs() >= moveItem.getStartMs() && has.getEndMs() <= moveItem.getEndMs())
                                ) {
                            moveDone = false;
                            break;
                        }
                    }
                }

                invalidate();
                if (listener != null) {
                    listener.musicItemMoving();
                }
            }
        }
    }

    @Override
    protected void onLongItem() {
        super.onLongItem();
        // Dragging works only while the layout is open; otherwise the long press just redraws.
        if (!isOpen()) return;
        moveItem = downItem;
        if (moveItem != null) {
            // The snapshot is taken before any move, so a rejected drop can restore it and later
            // offsets are measured from it.
            moveSx = moveItem.getX();
            moveSy = moveItem.getY();
            moveSt = moveItem.getStartMs();
            moveEt = moveItem.getEndMs();
            if (listener != null) {
                listener.musicItemMoving();
            }
            dragHint = false;
            // Once this value is stored, loadDragHint leaves the drag hint off.
            MvPreferencesUtil.save(getContext(), "vlog", "drag_hint", "drag_hint");
        }
        invalidate();
    }

    @Override
    protected boolean needDispatchToRecyclerView() {
        return !longClick;
    }

    /**
     * musicLayoutItem reports a tap, musicItemMoving reports the start of a drag and each move,
     * and musicItemMoved reports the release after a drag.
     */
    public interface MusicLayoutListener {
        void musicLayoutItem(MusicItem item);

        void musicItemMoving();

        void musicItemMoved();
    }

    private MusicLayoutListener listener;

    public void setListener(MusicLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when there are no items. Otherwise it returns the attached MusicMedia of each
     * item, skipping items without one, each marked for the draft and given its open-layout y.
     */
    public List<MusicMedia> getMusics() {
        if (items.size() > 0) {
            List<MusicMedia> result = new ArrayList<>();
            for (MusicItem item : items) {
                MusicMedia m = item.musicMedia;
                if (m != null) {
                    m.draftNeed = true;
                    m.draftY = getOpenY(item);
                    result.add(m);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * The hint shows only while nothing is stored under the drag_hint key; if reading preferences
     * throws, dragHint keeps its previous value.
     */
    public void loadDragHint() {
        try {
            String hint = MvPreferencesUtil.get(getContext(), "vlog", "drag_hint");
            dragHint = TextUtils.isEmpty(hint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
