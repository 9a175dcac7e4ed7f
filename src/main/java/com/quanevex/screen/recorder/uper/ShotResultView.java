/*
 * Shows a full-width floating banner with a preview of a screenshot and actions to view, edit,
 * share or delete it. start() leaves the item in a static field and asks FloatBallManagerUtils to
 * show the result. The constructor takes that item and clears the field, so the item must be set
 * before the view is built. Attaching schedules a dismissal after 3 seconds and detaching cancels
 * it. Any tap cancels the timer, asks the manager to hide the banner, then opens the matching
 * screen and passes the item through that activity's static field.
 */
package com.quanevex.screen.recorder.uper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.database.image.ImageItem;
import com.quanevex.screen.recorder.ui.activity.ImageDeleteActivity;
import com.quanevex.screen.recorder.ui.activity.ImagePreActivity;
import com.quanevex.screen.recorder.ui.activity.MainActivity;
import com.quanevex.screen.recorder.utils.FloatBallManagerUtils;
import com.quanevex.screen.recorder.utils.MediaUtil;
import com.quanevex.screen.recorder.utils.ShareUtil;
import com.quanevex.screen.recorder.utils.UMEventUtils;
import com.quanevex.screen.recorder.utils.ffloat.IIFLoat;
import com.quanevex.screen.recorder.view.floatball.FloatBallUtil;
import com.bradalio.newvideo.creator.VideoMainActivity;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;

import java.io.File;

public class ShotResultView extends FrameLayout implements IIFLoat {
    //statusBarHeight
    int statusBarH;
    /**
     * When false, init pads the top by the status bar height.
     */
    public static boolean statusBarVisible;
    /**
     * Hand-off slot, read and cleared by init, so it holds at most one pending item.
     */
    public static ImageItem curImageItem;
    private ImageItem imageItem;
    /**
     * Created without a looper argument, so the dismissal runs on the looper of the thread that
     * built the view.
     */
    private Handler handler = new Handler();
    private Runnable dismissRunnable;

    public ShotResultView(Context context) {
        super(context);
        init(context);
    }

    public ShotResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShotResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public static void start(ImageItem item) {
        ShotResultView.curImageItem = item;
        FloatBallManagerUtils.getInstance().shotResultOp(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check keeps a single pending dismissal. After 3000 ms the manager is asked to
        // hide the banner.
        if (dismissRunnable == null) {
            dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    FloatBallManagerUtils.getInstance().shotResultOp(false);
                }
            };
            handler.postDelayed(dismissRunnable, 3000);
        }
        try {
            UMEventUtils.pointItemEvent("screenShotResult", "screenShotResult", "show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending dismissal so it cannot fire after removal, and drops the item
        // reference.
        if (dismissRunnable != null) {
            handler.removeCallbacks(dismissRunnable);
            dismissRunnable = null;
        }
        imageItem = null;
    }

    private void init(Context context) {
        // Takes the pending item and clears the static field, so the next view starts from null
        // unless start() sets a new one.
        imageItem = curImageItem;
        curImageItem = null;
        statusBarH = BarUtils.getStatusBarHeight();
        LayoutInflater.from(context).inflate(R.layout.v_shot_result, this, true);
        findViewById(R.id.img_v_share).setOnClickListener(this::onClick);
        findViewById(R.id.img_v_edit).setOnClickListener(this::onClick);
        findViewById(R.id.img_v_delete).setOnClickListener(this::onClick);
        findViewById(R.id.sr_view).setOnClickListener(this::onClick);
        try {
            // Semi-transparent dark background with alpha 0xCC out of 0xFF.
            setBackgroundColor(0xCC1C1C1C);
            if (!statusBarVisible) {
                setPadding(0, statusBarH, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ImageView pv = findViewById(R.id.sr_pic);
            // If no item was handed over, imageItem is null. Reading its path throws inside the
            // try, so the preview stays empty.
            Glide.with(context)
                    .load(imageItem.path)
                    .into(pv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onClick(View view) {
        // Every tap first stops the auto-dismiss and asks the manager to hide the banner, then
        // acts on the tapped view.
        if (dismissRunnable != null) {
            handler.removeCallbacks(dismissRunnable);
            dismissRunnable = null;
        }
        FloatBallManagerUtils.getInstance().shotResultOp(false);
        switch (view.getId()) {
            case R.id.sr_view:
                try {
                    ImagePreActivity.curImageItem = imageItem;
                    // Starting both intents together puts MainActivity under ImagePreActivity on
                    // the back stack, so back from the preview goes to the main screen.
                    ActivityUtils.startActivities(new Intent[]{new Intent(Utils.getApp(), MainActivity.class), new Intent(Utils.getApp(), ImagePreActivity.class)});
                    UMEventUtils.pointItemEvent("screenShotResult", "screenShotResult", "view");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.img_v_edit: {
                try {
                    // The picker selection is cleared and holds only this screenshot before the
                    // editor opens, again above MainActivity.
                    MediaPickerActivity.clearAndRetureEmpty().add(MediaUtil.toImageMediaItem(Utils.getApp(), imageItem));
                    ActivityUtils.startActivities(new Intent[]{new Intent(Utils.getApp(), MainActivity.class), new Intent(Utils.getApp(), VideoMainActivity.class)});
                    UMEventUtils.pointItemEvent("screenShotResult", "screenShotResult", "edit");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.img_v_share: {
                try {
                    ShareUtil.shareFile(new File(imageItem.path), true);
                    UMEventUtils.pointItemEvent("screenShotResult", "screenShotResult", "share");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.img_v_delete: {
                try {
                    // The delete screen reads the item from its static field, so the field is set
                    // before the activity starts.
                    ImageDeleteActivity.curImageItem = imageItem;
                    ActivityUtils.startActivity(new Intent(Utils.getApp(), ImageDeleteActivity.class));
                    UMEventUtils.pointItemEvent("screenShotResult", "screenShotResult", "delete");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void addToWindow(WindowManager wm) {
        if (getParent() != null) {
            return;
        }
        if (getContext() == null) {
            return;
        }

        WindowManager.LayoutParams lp = FloatBallUtil.getLayoutParams(getContext());
        if (wm != null && lp != null) {
            lp.gravity = Gravity.START | Gravity.TOP;
            // Full width from the top-left corner. The height and other flags come from
            // FloatBallUtil, and the window animations come from TopAnimStyle.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.windowAnimations = R.style.TopAnimStyle;
            wm.addView(this, lp);
        }
    }


    @Override
    public void removeFromWindow(WindowManager wm) {
        // Does nothing unless the view has a parent. With an Activity context it is removed
        // immediately, otherwise through removeView.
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
        return "float_shot_result";
    }
}
