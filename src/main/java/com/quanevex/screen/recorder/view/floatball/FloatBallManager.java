/*
 * Manages two draggable overlay balls and a full-screen menu window through the WindowManager. A
 * tap on the main ball toggles the menu: openMenu places the views that buildMenu made from
 * setMenu's items on a half circle and adds the menu window, and closeMenu removes it, so setMenu
 * and buildMenu must run before a tap can open anything. A tap on the second ball calls
 * RecorderManager's startRecording(false). show and showPic check the optional permission callback
 * first, and show and hide add up how long the main ball stays attached.
 */
package com.quanevex.screen.recorder.view.floatball;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quanevex.screen.recorder.recorder.RecorderManager;
import com.quanevex.screen.recorder.view.floatball.ball.FloatBallCfg;
import com.quanevex.screen.recorder.view.floatball.menu.FloatMenuCfg;
import com.quanevex.screen.recorder.view.floatball.menu.MenuItem;

import java.util.List;

/**
 * Two balls in overlay windows that can be dragged and snap to the nearer side edge: the main
 * ball opens a menu of items on an arc around it, the "pic" ball takes a screenshot.
 */
public class FloatBallManager {

    /**
     * Callback the manager consults before adding a ball; with none set, show and showPic attach
     * without checking.
     */
    public interface IFloatBallPermission {
        /**
         * Asks for the overlay permission; returns whether a request was made.
         */
        boolean onRequestFloatBallPermission();

        /**
         * Checked by both show and showPic, but only show goes on to request the permission when
         * it is missing.
         */
        boolean hasFloatBallPermission(Context context);

        void requestFloatBallPermission(Activity activity);
    }

    private final Context mContext;
    private final WindowManager mWindowManager;
    private final FloatMenuCfg menuCfg;
    private final Ball floatBall;
    private final Ball picBall;
    private final FrameLayout menuLayout;
    private final WindowManager.LayoutParams menuParams;
    private IFloatBallPermission mPermission;
    private List<MenuItem> menuItems;

    // Time the main ball has been on screen, for floatBallDuration().
    private long shownSince = -1;
    /**
     * Milliseconds of completed showings; hide adds each one, and floatBallDuration adds the
     * running one on top.
     */
    private long shownTotal;

    public FloatBallManager(Context context, FloatBallCfg ballCfg, FloatBallCfg picBallCfg, FloatMenuCfg menuCfg) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.menuCfg = menuCfg;
        menuLayout = new FrameLayout(context);
        // A touch that misses every item closes the menu.
        menuLayout.setOnClickListener(v -> closeMenu());
        menuParams = FloatBallUtil.getLayoutParams(context);
        menuParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        menuParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        floatBall = new Ball(context, ballCfg);
        // Whether the menu window is attached decides the toggle: no parent means the menu is
        // closed.
        floatBall.setOnClickListener(v -> {
            if (menuLayout.getParent() == null) {
                openMenu();
            } else {
                closeMenu();
            }
        });
        picBall = new Ball(context, picBallCfg);
        picBall.setOnClickListener(v -> RecorderManager.getInstance().startRecording(false));
    }

    public void setPermission(IFloatBallPermission permission) {
        mPermission = permission;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    public FloatBallManager setMenu(List<MenuItem> items) {
        menuItems = items;
        return this;
    }

    /**
     * Makes one view per menu item; a tap hands the item its own view.
     */
    public void buildMenu() {
        // Old views go first so that a rebuild after a new setMenu never doubles the items; with
        // no items the layout stays empty and openMenu does nothing.
        menuLayout.removeAllViews();
        if (menuItems == null) {
            return;
        }
        for (MenuItem item : menuItems) {
            ImageView itemView = new ImageView(mContext);
            itemView.setImageDrawable(item.icon);
            itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemView.setOnClickListener(item::action);
            menuLayout.addView(itemView, new FrameLayout.LayoutParams(menuCfg.itemSize, menuCfg.itemSize));
        }
    }

    public void closeMenu() {
        if (menuLayout.getParent() != null) {
            mWindowManager.removeViewImmediate(menuLayout);
        }
    }

    public void setWindowAlpha(float alpha) {
        // The alpha is kept in the ball's params even while it is detached, so the next attach
        // adds the ball with it.
        floatBall.params.alpha = alpha;
        if (floatBall.getParent() != null) {
            mWindowManager.updateViewLayout(floatBall, floatBall.params);
        }
    }

    /**
     * Shows the main ball, or asks for the overlay permission when it is missing.
     */
    public void show() {
        // A missing permission triggers the request and shows nothing; show has to be called again
        // once the permission is granted.
        if (mPermission != null && !mPermission.hasFloatBallPermission(mContext)) {
            mPermission.onRequestFloatBallPermission();
            return;
        }
        if (floatBall.getParent() == null) {
            // The start time is stamped only on a real attach, so repeated show calls don't reset
            // it.
            floatBall.attach();
            shownSince = SystemClock.elapsedRealtime();
        }
    }

    public void hide() {
        closeMenu();
        if (floatBall.getParent() != null) {
            mWindowManager.removeViewImmediate(floatBall);
            // Only a real detach adds to the total, and shownSince goes back to -1 so
            // floatBallDuration stops counting.
            shownTotal += SystemClock.elapsedRealtime() - shownSince;
            shownSince = -1;
        }
    }

    public void showPic() {
        // Unlike show, a missing permission just leaves the second ball hidden and makes no
        // request.
        if (mPermission != null && !mPermission.hasFloatBallPermission(mContext)) {
            return;
        }
        if (picBall.getParent() == null) {
            picBall.attach();
        }
    }

    public void hidePIC() {
        if (picBall.getParent() != null) {
            mWindowManager.removeViewImmediate(picBall);
        }
    }

    public WindowManager getmWindowManager() {
        return mWindowManager;
    }

    /**
     * Logs how long the main ball has been shown in this process.
     */
    public void floatBallDuration() {
        // Adds the current showing to the completed ones when the ball is attached; integer
        // division drops the part below a second, so 2500 ms logs 2 s.
        long total = shownTotal;
        if (shownSince >= 0) {
            total += SystemClock.elapsedRealtime() - shownSince;
        }
        Log.i("FloatBallManager", "float ball shown for " + total / 1000 + " s");
    }

    /**
     * Puts the items on a half circle around the ball's centre, on the side that faces the
     * middle of the screen, then adds the full-screen menu window above the ball.
     */
    private void openMenu() {
        // buildMenu must have run first: with no item views there is nothing to place, and no
        // window is added.
        if (menuItems == null || menuItems.isEmpty() || menuLayout.getChildCount() == 0) {
            return;
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int size = floatBall.cfg.size;
        int cx = floatBall.params.x + size / 2;
        int cy = floatBall.params.y + size / 2;
        // The half of the screen that holds the ball's centre decides which side the arc opens
        // toward.
        boolean onLeft = cx < dm.widthPixels / 2;
        // Keeps whole items inside menuCfg.size: size 300 and itemSize 60 give 120 px from the
        // ball's centre to each item's centre.
        int radius = (menuCfg.size - menuCfg.itemSize) / 2;
        int count = menuLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            // From the top (90 degrees) round to the bottom, through the side away from the edge.
            double step = count > 1 ? 180.0 / (count - 1) : 0;
            // With three items on the left, the step is 90 and the angles are 90, 0 and -90, so
            // the items sit above, right of and below the ball; on the right the angles are 90,
            // 180 and 270. A single item has step 0 and sits straight above.
            double degree = onLeft ? 90 - i * step : 90 + i * step;
            double rad = Math.toRadians(degree);
            int x = (int) (cx + radius * Math.cos(rad)) - menuCfg.itemSize / 2;
            // Screen y grows downward, so sin is subtracted; half an item is taken off both axes
            // to turn the centre into a top-left margin.
            int y = (int) (cy - radius * Math.sin(rad)) - menuCfg.itemSize / 2;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuLayout.getChildAt(i).getLayoutParams();
            // Clamping keeps every item fully on screen even when the ball is near a corner.
            lp.leftMargin = clamp(x, 0, dm.widthPixels - menuCfg.itemSize);
            lp.topMargin = clamp(y, 0, dm.heightPixels - menuCfg.itemSize);
            menuLayout.getChildAt(i).setLayoutParams(lp);
        }
        mWindowManager.addView(menuLayout, menuParams);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * One ball in its own window. A tap clicks it; a drag moves it, and on release it snaps to
     * the left or right edge, whichever is nearer.
     */
    private class Ball extends ImageView {
        final FloatBallCfg cfg;
        final WindowManager.LayoutParams params;
        private final int touchSlop;
        /**
         * Raw finger position and window position at ACTION_DOWN; each move is applied as an
         * offset from these.
         */
        private float downRawX, downRawY;
        private int downX, downY;
        private boolean dragging;
        private boolean placed;

        Ball(Context context, FloatBallCfg cfg) {
            super(context);
            this.cfg = cfg;
            setImageDrawable(cfg.icon);
            setScaleType(ScaleType.FIT_CENTER);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            params = FloatBallUtil.getLayoutParams(context);
            params.width = cfg.size;
            params.height = cfg.size;
        }

        void attach() {
            // The first showing starts at the configured edge; later ones where the ball was left.
            if (!placed) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                params.x = cfg.gravity == FloatBallCfg.Gravity.LEFT_CENTER ? 0 : dm.widthPixels - cfg.size;
                // With height 1920, size 150 and offsetY 100, this gives 960 - 75 + 100 = 985,
                // clamped into 0..1770 so the ball never starts off screen.
                params.y = clamp(dm.heightPixels / 2 - cfg.size / 2 + cfg.offsetY, 0, dm.heightPixels - cfg.size);
                placed = true;
            }
            mWindowManager.addView(this, params);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = params.x;
                    downY = params.y;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // Movement within the touch slop still counts as a tap; once past it, the
                    // gesture stays a drag until release.
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                        // Dragging the main ball closes its menu, whose items were placed around
                        // the old position.
                        if (this == floatBall) {
                            closeMenu();
                        }
                    }
                    if (dragging) {
                        // Moving by the raw delta from the DOWN position keeps the finger on the
                        // same spot of the ball.
                        params.x = downX + (int) dx;
                        params.y = downY + (int) dy;
                        mWindowManager.updateViewLayout(this, params);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        snapToEdge();
                    } else {
                        // A tap goes through performClick, so the listener set in the manager's
                        // constructor runs.
                        performClick();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        snapToEdge();
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        private void snapToEdge() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Snaps by the ball's centre: with width 1080 and size 150, a centre left of 540 goes
            // to x 0, otherwise to 930.
            params.x = params.x + cfg.size / 2 < dm.widthPixels / 2 ? 0 : dm.widthPixels - cfg.size;
            params.y = clamp(params.y, 0, dm.heightPixels - cfg.size);
            // While the ball is detached only params change, and they take effect at the next
            // attach.
            if (getParent() != null) {
                mWindowManager.updateViewLayout(this, params);
            }
        }
    }
}
