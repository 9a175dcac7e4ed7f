/*
 * Shows a camera preview in its own floating window that the user can drag and resize. The view is
 * its own lifecycle owner. Attaching to a window creates a registry, binds the embedded camera
 * preview to it and moves it to STARTED. Detaching, or tapping close, moves it to DESTROYED and
 * clears the camera-open flag in ConfigManager. addToWindow must run first, because dragging and
 * resizing update the WindowManager and layout params it stores.
 */
package com.quanevex.screen.recorder.uper;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.model.ConfigManager;
import com.quanevex.screen.recorder.utils.ffloat.IIFLoat;
import com.quanevex.screen.recorder.view.floatball.FloatBallUtil;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

public class CameraView extends FrameLayout implements LifecycleOwner, IIFLoat {


    private androidx.camera.view.CameraView cameraView;

    private LifecycleRegistry lifecycle;

    private View close;

    private WindowManager windowManager;
    private WindowManager.LayoutParams lp;
    /**
     * Replaced by the scaled touch slop in init. A finger travel within this on both axes counts
     * as a tap, not a move.
     */
    private float minDis = 3f;
    /**
     * Raw screen position at ACTION_DOWN, plus the window's position and size at that moment.
     * Every drag and resize step is computed from these, not from the previous move event.
     */
    private float downX = -1f, downY = -1f, startX, startY, startW, startH;
    /**
     * Screen size in pixels, the bounds that the window position is clamped to while dragging.
     */
    private int sw, sh;

    /**
     * btnTarget blocks dragging when the gesture starts on the scale, switch or close control.
     * scaleTarget marks a start on the scale handle, which resizes instead. realMove latches once
     * the slop is exceeded. All three are reset on up or cancel.
     */
    private boolean btnTarget = false;
    private boolean scaleTarget = false;
    private boolean realMove = false;


    private View switchFace;
    private View scale ;

    public CameraView(Context context) {
        super(context);
        init(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.v_camera_view, this, true);
        cameraView = findViewById(R.id.x_camera_view);
        close = findViewById(R.id.x_camera_close);
        // Runs only the detach teardown, which destroys the lifecycle and clears the camera-open
        // flag. Nothing here removes the view from the window manager.
        close.setOnClickListener((e) -> {
            onDetachedFromWindow();
        });
        switchFace = findViewById(R.id.x_camera_switch);
        switchFace.setOnClickListener((e) -> {
            if (cameraView != null) {
                cameraView.toggleCamera();
            }
        });

        scale = findViewById(R.id.x_camera_scale);

        minDis = ViewConfiguration.get(context).getScaledTouchSlop();
        sw = ScreenInfoUtil.screenWidth(getContext());
        sh = ScreenInfoUtil.screenHeight(getContext());
        minPreviewSize = ScreenInfoUtil.dp2px(getContext(), 100f);
        // With a 1080 px wide screen, the preview side is capped at 720 px.
        maxPreviewSize = ScreenInfoUtil.screenWidth(getContext()) * 2 / 3f;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding happens once per attach. Detach nulls the registry, so a later attach creates a
        // new one and binds the camera again.
        if (lifecycle == null && cameraView != null) {
            lifecycle = new LifecycleRegistry(this);
            cameraView.bindToLifecycle(this);
            lifecycle.setCurrentState(Lifecycle.State.STARTED);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Exceptions thrown while moving to DESTROYED are printed and ignored, so the flag reset
        // and the super call still run.
        if (lifecycle != null) {
            try {
                lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        lifecycle = null;
        ConfigManager.getInstance().setCameraOpen(false);
        super.onDetachedFromWindow();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only drag and resize state is tracked here. The event always continues to super, so the
        // child buttons still get their clicks.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getRawX();
                downY = event.getRawY();
                if (lp != null) {
                    startX = lp.x;
                    startY = lp.y;
                    startW = lp.width;
                    startH = lp.height;
                }
                // getX and getY are local to this view and are compared with each child's left,
                // top, right and bottom, which are relative to the child's own parent.
                scaleTarget = touchTarget(scale, event.getX(), event.getY());
                if (scaleTarget || touchTarget(switchFace, event.getX(), event.getY()) || touchTarget(close, event.getX(), event.getY())) {
                    btnTarget = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                if (Math.abs(event.getRawX() - downX) > minDis || Math.abs(event.getRawY() - downY) > minDis) {
                    realMove = true;
                }

                if (!btnTarget) {
                    if (realMove && lp != null && windowManager != null) {
                        // The new position is the start position plus the total finger travel,
                        // clamped so the window stays on screen. With sw 1080 and width 420, x
                        // stays between 0 and 660.
                        lp.x = (int) (startX + ((int) event.getRawX() - downX));
                        lp.y = (int) (startY + ((int) event.getRawY() - downY));
                        if (lp.x < 0) {
                            lp.x = 0;
                        }
                        if (lp.x > sw - lp.width) {
                            lp.x = sw - lp.width;
                        }
                        if (lp.y < 0) {
                            lp.y = 0;
                        }
                        if (lp.y > sh - lp.height) {
                            lp.y = sh - lp.height;
                        }
                        windowManager.updateViewLayout(this, lp);
                    }
                }
                long ct = System.currentTimeMillis();
                // Resizing during a move runs at most once every 100 ms. Up or cancel applies the
                // final size.
                if (scaleTarget && realMove && ct - lastSizeTime > 100) {
                    lastSizeTime = ct;
                    adjustSize(event);
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (scaleTarget && realMove) {
                    adjustSize(event);
                }
                btnTarget = false;
                scaleTarget = false;
                realMove = false;
                break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private long lastSizeTime;
    private float minPreviewSize;
    private float maxPreviewSize;

    private void adjustSize(MotionEvent event) {
        if (lp != null && windowManager != null) {
            // The smaller of the two offsets is added to both sides, so the window stays square.
            // Dragging 60 px right and 30 px down grows a 420 px window to 450 px. Moving up or
            // left shrinks it.
            float offset = Math.min(event.getRawX() - downX, event.getRawY() - downY);
            lp.width = (int) (startW + offset);
            lp.height = (int) (startH + offset);
            // Each clamp sets both sides, so the window is still square at the limits.
            if (lp.width < minPreviewSize) {
                lp.width = (int) minPreviewSize;
                lp.height = (int) minPreviewSize;
            }
            if (lp.width > maxPreviewSize) {
                lp.width = (int) maxPreviewSize;
                lp.height = (int) maxPreviewSize;
            }
            windowManager.updateViewLayout(this, lp);
        }
    }

    /**
     * A null child, or one not yet laid out, never counts as hit.
     */
    private boolean touchTarget(View t, float x, float y) {
        if (t == null) {
            return false;
        }
        RectF rt = new RectF(t.getLeft(), t.getTop(), t.getRight(), t.getBottom());
        if (rt.width() <= 0 || rt.height() <= 0) {
            return false;
        }
        return rt.contains(x, y);
    }

    @Override
    public Lifecycle getLifecycle() {
        // Null before the first attach and after each detach.
        return lifecycle;
    }

    @Override
    public void addToWindow(WindowManager wm) {
        // Returns without adding if the view is already in a window or has no context.
        if (getParent() != null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        windowManager = wm;
        lp = FloatBallUtil.getLayoutParams(getContext());
        if (wm != null && lp != null) {
            lp.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            // Top-left gravity makes lp.x and lp.y offsets from the screen's top-left corner,
            // which is what the drag clamping assumes.
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.width = (int) ScreenInfoUtil.dp2px(getContext(), 140f);
            lp.height = (int) ScreenInfoUtil.dp2px(getContext(), 140f);

            wm.addView(this, lp);
        }
    }


    @Override
    public void removeFromWindow(WindowManager wm) {
        // Does nothing unless the view has a parent. With an Activity context it is removed
        // immediately; with any other context it goes through removeView.
        if (getParent() == null) {
            return;
        }
        if (wm != null) {
            boolean inActivity = getContext() instanceof Activity;
            if (inActivity) {
                wm.removeViewImmediate(this);
            } else {
                wm.removeView(this);
            }
        }
    }

    @Override
    public String floatName() {
        return "float_camera";
    }
}
