/*
 * Shows a full-screen countdown over other apps before recording, then starts RecorderService with
 * its start action. start reads the delay from ConfigManager and either starts the service at once
 * or adds the overlay view and runs postOrDelay, which animates one number per second; each
 * animation end subtracts 1000 and calls postOrDelay again until the delay is used up, when the
 * view is removed and the service started. getInstance returns one shared instance, built on first
 * use by the holder class, that owns the view and the remaining delay.
 */
package com.quanevex.screen.recorder.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.model.ConfigManager;
import com.quanevex.screen.recorder.service.RecorderService;
import com.quanevex.screen.recorder.view.floatball.FloatBallUtil;

public class RecorderDelayUtils {
    private final Application mContext;
    private final View view;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams layoutParams;
    private final TextView tvDelay;
    private ViewPropertyAnimator viewPropertyAnimator;
    private long delay;

    private final AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            delay -= 1000;
            postOrDelay();
        }
    };

    public RecorderDelayUtils() {
        mContext = Utils.getApp();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = FloatBallUtil.getLayoutParams(mContext, false);

        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Not focusable and not touchable, so the overlay neither takes input focus nor blocks
        // touches to what lies beneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        view = LayoutInflater.from(mContext).inflate(R.layout.recorder_prepare, null);
        tvDelay = view.findViewById(R.id.tv_delay);
    }

    public void start() {
        delay = ConfigManager.getInstance().getDelay();
        if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.isGrantedDrawOverlays()) || delay <= 0) {
            startRecorderService();
        } else {
            try {
                // Removing first keeps a repeated start from adding the same view twice; a failed
                // addView is swallowed and the countdown still runs.
                if (view.isAttachedToWindow()) {
                    mWindowManager.removeView(view);
                }
                mWindowManager.addView(view, layoutParams);
            } catch (Exception e) {
            }
            postOrDelay();
        }
    }

    private void postOrDelay() {
        if (delay > 0) {
            // The label shows whole seconds left, rounded down: a delay of 2500 shows 2, 1 and 0
            // before the service starts at -500, while 3000 shows 3, 2 and 1.
            tvDelay.setText("" + delay / 1000);
            tvDelay.setScaleX(0.1f);
            tvDelay.setScaleY(0.1f);
            tvDelay.setAlpha(0.1f);
            viewPropertyAnimator = tvDelay.animate().setListener(animatorListenerAdapter).alpha(1).scaleX(1).scaleY(1).setDuration(1000);
            viewPropertyAnimator.start();
        } else {
            if (view.isAttachedToWindow()) {
                mWindowManager.removeView(view);
            }
            startRecorderService();
        }
    }

    private void startRecorderService() {
        Intent startRecorderService = new Intent(mContext, RecorderService.class);
        startRecorderService.setAction("com.video.editor.effect.recorder.action.START");
        mContext.startService(startRecorderService);
    }

    public static RecorderDelayUtils getInstance(){
        return RecorderDelayUtilsInstanceHolder.instance;
    }

    private static class RecorderDelayUtilsInstanceHolder{
        private static RecorderDelayUtils instance = new RecorderDelayUtils();
    }
}
