/*
 * Draws a horizontal strip of timed items in three rows and turns touches on it into item
 * callbacks for subclasses. Each item sits in a master list, which is used for drawing and hit
 * tests, and in one row list kept sorted by x; addItem picks the row list from the item's y. The
 * strip is either open or closed, and row height, view height and every item's y all follow from
 * that flag, so setOpen rewrites all of them together. addItemWithCheck puts a new item into the
 * first free gap of the bottom, middle and then top row, and touch events are also passed to an
 * optional RecyclerView.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.VPAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class EffectLayout<T extends BaseItemView> extends View {
    /**
     * Master list in insertion order. Items are drawn and hit-tested in this order, so a later
     * item draws over an earlier one and wins a touch where both overlap.
     */
    protected List<T> items = new ArrayList<>();
    /**
     * Row lists, each kept sorted by x: items1 is the bottom row, items2 the middle row and items3
     * the top row at y 0. addItem puts each item into one of them.
     */
    protected List<T> items1 = new ArrayList<>();
    protected List<T> items2 = new ArrayList<>();
    protected List<T> items3 = new ArrayList<>();
    /**
     * Orders items by ascending x. The gap scan in checkPosition depends on the row lists being in
     * this order.
     */
    private Comparator<T> comparator = new Comparator<T>() {
        @Override
        public int compare(T o1, T o2) {
            if (o1.getX() < o2.getX()) {
                return -1;
            }
            if (o1.getX() > o2.getX()) {
                return 1;
            }
            return 0;
        }
    };
    private boolean isOpen = false;
    protected boolean longClick = false;
    /**
     * The "open" attribute is held in firstOpenValue until the first setLayoutParams call, because
     * setOpen can only resize the view once layout params exist.
     */
    private boolean firstSetOpen = true;
    private boolean firstOpenValue = false;

    private float minDis = 3;
    /**
     * The down point is not updated on move events, so the slop test measures total drift from
     * where the finger went down.
     */
    private float lastX;
    private float lastY;
    /**
     * Once set during a gesture, it makes the up event count as a drag rather than a tap.
     */
    private boolean moved = false;
    protected IEffectInterface IEffectInterface;

    public EffectLayout(Context context) {
        super(context);
        this.init(context, null);
    }

    public EffectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EffectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        try {
            // With null attrs, from the one-argument constructor, getBoolean returns its default
            // of false.
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.EffectLayout);
            firstOpenValue = array.getBoolean(R.styleable.EffectLayout_open, false);
            array.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        minDis = ViewConfiguration.get(context).getScaledTouchSlop();
        initOp(context);
        // longClick stays true until the next down, up or cancel. Returning false leaves the long
        // press unconsumed.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClick = true;
                onLongItem();
                return false;
            }
        });
    }

    protected abstract void initOp(Context context);

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // setOpen calls setLayoutParams again. Clearing the flag first stops that call from
        // re-entering here. A false attribute value leaves setOpen returning at once, since the
        // view starts closed.
        if (firstSetOpen) {
            /* first initialization */
            firstSetOpen = false;
            setOpen(firstOpenValue);
        }
    }

    private RecyclerView recyclerView;

    /**
     * Every event this view dispatches is copied to this RecyclerView with unchanged coordinates
     * while needDispatchToRecyclerView returns true.
     */
    public void setBro(RecyclerView broview) {
        recyclerView = broview;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (recyclerView != null && needDispatchToRecyclerView()) {
            recyclerView.dispatchTouchEvent(event);
        }

        float x, y;
        BaseItemView touchView = null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                x = event.getX();
                y = event.getY();
                // Example: with a slop of 8 and a down at x 100, a move to x 109 sets moved.
                // Subclasses hear of moves only while the strip is open.
                if (Math.abs(x - lastX) > minDis || Math.abs(y - lastY) > minDis) {
                    moved = true;
                    if (isOpen) {
                        onItemClickMove(event);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                moved = false;
                longClick = false;
                lastX = event.getX();
                lastY = event.getY();

                // Hit testing runs only while open, so the open row height is the item's height.
                // An item spans from x to x plus timeToDistance of its duration. The loop has no
                // break, so the last match in items wins, and touchView stays null if nothing
                // matches.
                if (isOpen && getContext() != null) {
                    x = event.getX();
                    y = event.getY();
                    float height = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
                    for (T element : items) {
                        if (element.getX() <= x && x < element.getX() + VPAdapter.timeToDistance(element.getEndMs() - element.getStartMs())) {
                            if (element.getY() <= y && y < element.getY() + height) {
                                touchView = element;
                            }
                        }
                    }

                    onItemClickDown((T) touchView, event);
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                // Even when a subclass turns forwarding off, a RecyclerView that is still
                // scrolling receives the up event.
                if (recyclerView != null && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    if (!needDispatchToRecyclerView()) {
                        recyclerView.dispatchTouchEvent(event);
                    }
                }
                longClick = false;
                // A drag reports an up with a null item, clears the pressed state and returns
                // without calling super, so the View's own click handling never sees this up.
                if (moved) {
                    if (isOpen) {
                        onItemClickUp((T) null, event);
                    }
                    setPressed(false);
                    return true;
                }

                if (getContext() == null || !isOpen) {
                    break;
                }

                x = event.getX();
                y = event.getY();
                float height = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
                for (T element : items) {
                    if (element.getX() <= x && x < element.getX() + VPAdapter.timeToDistance(element.getEndMs() - element.getStartMs())) {
                        if (element.getY() <= y && y < element.getY() + height) {
                            touchView = element;
                        }
                    }
                }

                onItemClickUp((T) touchView, event);

                // A tap on an item is consumed the same way. A tap on empty space falls through to
                // super.
                if (touchView != null) {
                    setPressed(false);
                    return true;
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (recyclerView != null && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    if (!needDispatchToRecyclerView()) {
                        recyclerView.dispatchTouchEvent(event);
                    }
                }

                longClick = false;
                if (isOpen) {
                    onItemClickCancel(event);
                }
                break;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Empty hooks for subclasses to override. onItemClickDown and onItemClickUp may receive null
     * when no item was hit.
     */
    protected void onLongItem() {

    }

    protected void onItemClickCancel(MotionEvent event) {

    }

    protected void onItemClickMove(MotionEvent event) {

    }

    protected void onItemClickDown(T touchView, MotionEvent event) {

    }

    protected void onItemClickUp(T touchView, MotionEvent event) {

    }

    /**
     * Default true: every event is copied to the RecyclerView before it is handled here.
     */
    protected boolean needDispatchToRecyclerView() {
        return true;
    }

    /**
     * Moves each item by a relative offset. Example: with a delta of -20, an item at x 150 moves
     * to x 130.
     */
    public void updateLocation(float deltaX) {
        for (int i = 0; i < items.size(); i++) {
            BaseItemView element = items.get(i);
            if (element != null) {
                element.setX(element.getX() + deltaX);
            }
        }

        invalidate();
    }

    /**
     * Places each item absolutely from its start time. Example: with start -50 and a start time
     * mapping to 200, the item lands at x 150.
     */
    public void outerUpdateX(float start) {
        for (int i = 0; i < items.size(); i++) {
            BaseItemView element = items.get(i);
            if (element != null) {
                element.setX(VPAdapter.timeToDistance(element.getStartMs()) + start);
            }
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An exception from drawItem ends drawing of the remaining items for this frame.
        try {
            for (int i = 0; i < items.size(); i++) {
                T element = items.get(i);
                drawItem(canvas, element);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void drawItem(Canvas canvas, T element);

    /*====================item op===================*/
    public void addItem(T item) {
        // A null item adds nothing, but the view is still invalidated.
        if (item != null) {
            items.add(item);
            /* get row tag */
            if (item.getY() < 0 && getContext() != null) {
                float lHeight = getContext().getResources().getDimension(R.dimen.effect_view_line_height);
                float nHeight = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
                item.setY(getNowHeight(getContext()) - (isOpen ? nHeight : lHeight));
            }

            // Row choice, with line height 10, area height 40 and space 5: when closed the height
            // is 40, so y 30 (at least 20) goes to items1 and y 15 to items2. When open the height
            // is 130, so y 90 goes to items1 and y 45 to items2.
            if (item.getY() == 0) {
                items3.add(item);
                Collections.sort(items3, comparator);
            } else if (item.getY() >= getNowHeight(getContext()) / 2f) {
                items1.add(item);
                Collections.sort(items1, comparator);
            } else {
                items2.add(item);
                Collections.sort(items2, comparator);
            }
        }

        invalidate();
    }

    public void addItemWithCheck(T item, float curX, float targetW) {
        if (item == null || getContext() == null) {
            return;
        }

        // The first item reaches the bottom row through addItem's negative-y branch, and its x and
        // end time stay as the caller set them.
        if (items.size() == 0) {
            item.setY(-1);
            addItem(item);
            return;
        }

        boolean can = false;
        // the order 0,1,2 cannot be changed; stop at the first row that fits
        can = can || checkPosition(item, curX, targetW, 0);
        can = can || checkPosition(item, curX, targetW, 1);
        can = can || checkPosition(item, curX, targetW, 2);

        // If no row has room the item is not added. checkPosition writes x, y and end time only
        // when it returns true, so a failed check leaves the item unchanged.
        if (can) {
            addItem(item);
        }
    }

    /**
     * Position 0 checks the bottom row, 1 the middle row and 2 the top row. Any other value fails.
     * On success it sets the item's x to curX, its row y, and an end time derived from the width
     * it was given.
     */
    private boolean checkPosition(T item, float curX, float targetW, int postion) {
        // has sort, from left to right
        float eY = -1;
        float lHeight = getContext().getResources().getDimension(R.dimen.effect_view_line_height);
        float nHeight = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
        float space = getContext().getResources().getDimension(R.dimen.effect_view_line_space);

        List<T> targetItems = null;
        if (postion == 0) {
            targetItems = items1;
            eY = getNowHeight(getContext()) - (isOpen ? nHeight : lHeight);
        } else if (postion == 1) {
            targetItems = items2;
            eY = space + (isOpen ? nHeight : lHeight);
        } else if (postion == 2) {
            targetItems = items3;
            eY = 0;
        } else {
            return false;
        }

        // preX is the end position of the previous item
        float preX = -1;
        // In an empty row, a non-positive width falls back to item.getSize and is then clipped at
        // the right edge. Example: view width 500, curX 450 and size 100 give a width of 50. The
        // width is turned back into a duration through widthPerDPP and DPP.
        if (targetItems.size() == 0) {
            if (targetW <= 0) {
                targetW = item.getSize(getContext());
            }
            if (targetW <= 0 || curX + targetW > getWidth()) {
                targetW = getWidth() - curX;
            }
            // update the location and endms of item
            item.setX(curX);
            item.setY(eY);
            item.setEndMs((long)(item.getStartMs() + targetW / VPAdapter.widthPerDPP * VPAdapter.DPP));
            return true;
        }

        // The item fits before the first neighbour that starts right of curX, provided curX is not
        // inside the previous item. Example: items at 100 (ending 150) and 300 with curX 200 fit
        // with a width capped at 100. With curX 120 the scan moves on, because 120 is below 150.
        for (T tmp : targetItems) {
            if (tmp.getX() > curX && curX >= preX) {
                // Inside a gap, a non-positive width takes the whole gap up to the next item, not
                // the item's own size.
                if (targetW <= 0 || curX + targetW > tmp.getX()) {
                    targetW = tmp.getX() - curX;
                }
                // update the location and endms of item
                item.setX(curX);
                // Takes the neighbour's y, which for a row member is that row's y.
                item.setY(tmp.getY());
                item.setEndMs((long)(item.getStartMs() + targetW / VPAdapter.widthPerDPP * VPAdapter.DPP));

                return true;
            }

            // End x of this item: its duration scaled by widthPerDPP over 3000, used as the left
            // limit for the next gap.
            preX = tmp.getX() + ((tmp.getEndMs() - tmp.getStartMs()) / 3000f * VPAdapter.widthPerDPP);
        }

        /* check the tail */
        if (getWidth() > curX && curX >= preX) {
            if (targetW <= 0) {
                targetW = item.getSize(getContext());
            }
            if (targetW <= 0 || curX + targetW > getWidth()) {
                targetW = getWidth() - curX;
            }
            // update the location and endms of item
            item.setX(curX);
            item.setY(eY);
            item.setEndMs((long)(item.getStartMs() + targetW / VPAdapter.widthPerDPP * VPAdapter.DPP));

            return true;
        }

        return false;
    }

    /**
     * Maps a y to the row numbers used by checkPosition. Example, closed with 10, 40 and 5: y 35
     * gives 0 (band 30 to the view height), y 20 gives 1 (15 to 30), y 5 gives 2 (0 to 15), and y
     * below 0 gives -1.
     */
    public int getItemNum(float y) {
        float lHeight = getContext().getResources().getDimension(R.dimen.effect_view_line_height);
        float nHeight = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
        float space = getContext().getResources().getDimension(R.dimen.effect_view_line_space);

        if (y < getHeight() && y >= (getNowHeight(getContext()) - (isOpen ? nHeight : lHeight))) {
            return 0;
        }

        if (y < (getNowHeight(getContext()) - (isOpen ? nHeight : lHeight)) && y >= (space + (isOpen ? nHeight : lHeight))) {
            return 1;
        }
        if (y < (space + (isOpen ? nHeight : lHeight)) && y >= 0) {
            return 2;
        }

        return -1;
    }

    /**
     * Inverse of getItemNum: returns the top y of row 0, 1 or 2 in the current layout, or -1 for
     * any other number.
     */
    public float getYByItemNum(int item) {
        float lHeight = getContext().getResources().getDimension(R.dimen.effect_view_line_height);
        float nHeight = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
        float space = getContext().getResources().getDimension(R.dimen.effect_view_line_space);

        if (item == 0) {
            return getNowHeight(getContext()) - (isOpen ? nHeight : lHeight);
        }

        if (item == 1) {
            return (space + (isOpen ? nHeight : lHeight));
        }
        if (item == 2) {
            return 0;
        }

        return -1;
    }

    /**
     * Top y of the bottom row in the current layout.
     */
    public float getMaxY() {
        float lHeight = getContext().getResources().getDimension(R.dimen.effect_view_line_height);
        float nHeight = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
        float space = getContext().getResources().getDimension(R.dimen.effect_view_line_space);

        return getNowHeight(getContext()) - (isOpen ? nHeight : lHeight);
    }


    /**
     * Removes the item from the master list and from whichever row list holds it. Lists without it
     * are left as they are.
     */
    public void removeItem(T item) {
        if (item != null) {
            items.remove(item);
            items1.remove(item);
            items2.remove(item);
            items3.remove(item);
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The strip is closed, so the height and item rows return to their closed layout.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            setOpen(false);
        }
    }

    /**
     * The flag changes before the null checks, so without layout params only the flag flips, and
     * item y values and height keep the old layout.
     */
    public void setOpen(boolean open) {
        if (isOpen == open) {
            return;
        }

        isOpen = open;

        ViewGroup.LayoutParams params = getLayoutParams();

        if (getContext() == null || params == null) {
            return;
        }

        float lHeight = getContext().getResources().getDimension(R.dimen.effect_view_line_height);
        float nHeight = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
        float space = getContext().getResources().getDimension(R.dimen.effect_view_line_space);

        // Full heights: three rows plus two gaps. With 10, 40 and 5 the open height is 130 and the
        // closed height is 40.
        float oHeight = nHeight * 3 + 2 * space;
        float xHeight = lHeight * 3 + 2 * space;

        if (isOpen) {
            params.height = (int) oHeight;

            for (T element : items) {
                // Items come from the closed layout, so the closed midpoint decides their row.
                // Example: y 30 is above 20 and becomes 90; y 15 becomes 45.
                if (element.getY() == 0) { // top row stays at 0
                    element.setY(0);
                } else if (element.getY() > xHeight / 2f) { // lay it at bottom
                    element.setY(oHeight - nHeight);
                } else { //lay it at centre
                    element.setY(nHeight + space);
                }
            }

        } else {
            params.height = (int) xHeight;

            for (T element : items) {
                if (element.getY() == 0) {
                    element.setY(0);
                } else if (element.getY() > oHeight / 2f) {
                    element.setY(xHeight - lHeight);
                } else {
                    element.setY(lHeight + space);
                }

            }
        }

        // Applies the new height. firstSetOpen is already false here, so the override does not
        // call setOpen again.
        setLayoutParams(params);
        invalidate();
    }

    /**
     * Gives the y an item has, or would have, in the open layout. This uses the same midpoint rule
     * as opening but does not change the item. Returns 0 for a null item or a missing context.
     */
    public float getOpenY(T item) {
        Context context = getContext();
        if (item == null) {
            return 0;
        } else if (isOpen) {
            return item.getY();
        } else {

            if (context == null) {
                return 0;
            }

            float lHeight = context.getResources().getDimension(R.dimen.effect_view_line_height);
            float nHeight = context.getResources().getDimension(R.dimen.effect_view_area_height);
            float space = context.getResources().getDimension(R.dimen.effect_view_line_space);

            float oHeight = nHeight * 3 + 2 * space;
            float xHeight = lHeight * 3 + 2 * space;

            if (item.getY() == 0) {
                return 0;
            } else if (item.getY() > xHeight / 2f) {
                return oHeight - nHeight;
            } else {
                return nHeight + space;
            }
        }
    }

    /**
     * Full view height for the current state. Returns 0 when passed null. Any non-null context
     * only passes the check, since the dimensions come from getContext.
     */
    public float getNowHeight(Context context) {
        if (context == null) {
            return 0;
        }

        float lHeight = getContext().getResources().getDimension(R.dimen.effect_view_line_height);
        float nHeight = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
        float space = getContext().getResources().getDimension(R.dimen.effect_view_line_space);

        float oHeight = nHeight * 3 + 2 * space;
        float xHeight = lHeight * 3 + 2 * space;

        return isOpen ? oHeight : xHeight;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * A new list, so callers can add to or remove from it without touching the internal lists. The
     * items themselves are shared.
     */
    public List<T> getItemsCopy() {
        return new ArrayList<>(items);
    }

    public void setIEffectInterface(IEffectInterface effectInterface) {
        IEffectInterface = effectInterface;
    }

    /**
     * Counts items whose half-open range from start to end contains the time. Example: an item
     * spanning 1000 to 2000 counts at 1000 but not at 2000.
     */
    public int getCountThisTime(long time) {
        int count = 0;

        for (T init : items) {
            if (time >= init.getStartMs() && time < init.getEndMs()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Callback passed in through setIEffectInterface and kept in a protected field for subclasses.
     */
    public interface IEffectInterface {
        float updateLayout();
        float convertCoor2Distance(float coor);
        float convertDistance2Coor(float distance);
    }
}
