/*
 * Splash screen that starts loading music data and schedules a switch to the main screen three
 * seconds after creation. onCreate runs initView and then initData, and afterwards asks the
 * float-ball helper to show its floating control. The switch opens the main activity, logs two
 * analytics events and finishes this screen. The handler's callbacks are removed in onDestroy, so
 * a splash closed early never launches the main screen afterwards.
 */
package com.quanevex.screen.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quanevex.screen.recorder.ui.activity.MainActivity;
import com.quanevex.screen.recorder.utils.FloatBallManagerUtils;
import com.quanevex.screen.recorder.utils.UMEventUtils;
import com.bradalio.newvideo.creator.music.MusicDataWrapper;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;

public class LaunchActivity extends BaseActivity {

    private String mString = "By using the functions of the app,you are agreeing to ScreenRecorder's\n";
    private String mString1 = "Terms pf Service and Privacy Policy";
    /**
     * Set on the first run of startMainActivity, so any later call returns at once and the main
     * screen is opened only once.
     */
    private boolean hasStarted = false;
    private final Handler mHandler = new Handler();

    @Override
    protected void initView() {
        // The delay runs on the main thread's handler; the music load below starts right away and
        // does not hold up this timer.
        mHandler.postDelayed(this::startMainActivity, 3000);
        MusicDataWrapper.getInstance().getData(this);
    }

    private void startMainActivity() {
        if (hasStarted) {
            return;
        }
        hasStarted = true;
        startActivity(new Intent(this, MainActivity.class));
        UMEventUtils.pointItemEvent("analysis", "enter_app", "normal");
        UMEventUtils.event("a_enter_app");
        finish();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        FloatBallManagerUtils.getInstance().showFloatWhenStart();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed start; without this, the callback would still fire after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
