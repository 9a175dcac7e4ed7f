/*
 * Keeps the app's floating overlay controls (a main ball with a pop-up menu and a second "pic"
 * ball) in line with user settings and recorder state, and manages extra overlay windows such as
 * the camera preview and the shot result view. After init(), two LiveData observers feed the
 * config flags and the current RecorderState into refreshStatus(), which chooses show or hide for
 * each ball. It also swaps the main ball between the idle and the recording menu. Extra overlays
 * live in iifLoats and are looked up by floatName(). A registered app-status listener tracks
 * foreground and background, which the menu actions read when logging events.
 */
package com.quanevex.screen.recorder.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.model.ConfigManager;
import com.quanevex.screen.recorder.model.RecorderState;
import com.quanevex.screen.recorder.recorder.RecorderManager;
import com.quanevex.screen.recorder.recorder.VideoSizeActivity;
import com.quanevex.screen.recorder.ui.activity.BrushActivity;
import com.quanevex.screen.recorder.ui.activity.MainActivity;
import com.quanevex.screen.recorder.uper.CameraView;
import com.quanevex.screen.recorder.uper.RecorderToolActivity;
import com.quanevex.screen.recorder.uper.ShotResultView;
import com.quanevex.screen.recorder.utils.ffloat.IIFLoat;
import com.quanevex.screen.recorder.view.floatball.FloatBallManager;
import com.quanevex.screen.recorder.view.floatball.ball.FloatBallCfg;
import com.quanevex.screen.recorder.view.floatball.menu.FloatMenuCfg;
import com.quanevex.screen.recorder.view.floatball.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton; every method except getInstance() and isAppBackground() expects init()
 * to have run, since they dereference mFloatBallNormal or the menu lists.
 */
public class FloatBallManagerUtils implements Utils.OnAppStatusChangedListener {

    private Application application;
    private FloatBallManager mFloatBallNormal;

    private FloatBallManager.IFloatBallPermission iPermission;

    /**
     * Mirrors of the user config, refreshed by the config observer in init(); all start false
     * until the first config value arrives.
     */
    private boolean enable;
    private boolean picEnable;
    private boolean brushEnable;

    private boolean hideWhenRecording;
    private boolean exitWhenClose;

    /**
     * Latest recorder state from the RecorderManager observer; null until one is delivered, which
     * the visibility methods treat like an idle state.
     */
    private RecorderState curState;
    private Observer<? super RecorderState> recorderStateObserver;

    /**
     * Built once in init(); setFloatBallVisible compares these by reference against the manager's
     * current menu, so they must not be replaced after init.
     */
    private List<MenuItem> normalMenus;
    private List<MenuItem> recordingMenus;



    /**
     * Extra overlay windows currently attached, at most one per floatName because cameraOp and
     * shotResultOp add only when no match exists.
     */
    private List<IIFLoat> iifLoats = new ArrayList<>();
    private boolean appBackground = false;

    /**
     * Holder idiom: the instance is created when getInstance() first touches this class, and JVM
     * class initialisation makes that creation happen once.
     */
    private static class FloatBallManagerUtilsInstanceHolder {
        private static FloatBallManagerUtils instance = new FloatBallManagerUtils();
    }

    private FloatBallManagerUtils() {

    }

    /**
     * Order matters: iPermission must exist before initMFloatBallNormal hands it to the manager,
     * and the manager must exist before the observers are registered, because observeForever
     * delivers any value already set straight away and refreshStatus dereferences
     * mFloatBallNormal.
     */
    public void init(Application application) {
        this.application = application;
        this.iPermission = new FloatBallManager.IFloatBallPermission() {
            @Override
            public boolean onRequestFloatBallPermission() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // On API 23 and up this asks for the draw-over-apps permission; only a grant
                    // writes useFloat=true back to the config, which in turn reaches the config
                    // observer below.
                    PermissionUtils.requestDrawOverlays(new OverlayCallback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            ConfigManager.getInstance().setUseFloat(true);
                        }

                        @Override
                        public void onDenied() {
                        }
                    }));
                }
                // Returns true whatever the outcome, including below API 23, where no request is
                // made at all.
                return true;
            }

            @Override
            public boolean hasFloatBallPermission(Context context) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Below API 23 the overlay permission is treated as held.
                    return PermissionUtils.isGrantedDrawOverlays();
                }
                return true;
            }

            @Override
            public void requestFloatBallPermission(Activity activity) {

            }
        };

        initNormalMenus();
        initRecordingMenus();
        initMFloatBallNormal();



        ConfigManager.getInstance().getConfigLiveData().observeForever(config -> {
            if (config != null) {
                // Each config emission overwrites all five flags and then refreshes, so visibility
                // always reflects the newest config as a whole.
                enable = config.useFloat;
                picEnable = config.usePicFloat;
                brushEnable = config.useBrushFloat;
                hideWhenRecording = config.hideFloatWhenRecording;
                exitWhenClose = config.exitWhenFloatClose;

                refreshStatus();
                // The camera overlay follows config.cameraOpen on every config change, not only
                // when that field changes; cameraOp ignores repeated requests for the same state.
                cameraOp(config.cameraOpen);
            }
        });
        RecorderManager.getInstance().getRecorderState().observeForever(state -> {
            curState = state;
            refreshStatus();
        });


        // Keeps appBackground current; see onForeground and onBackground.
        AppUtils.registerAppStatusChangedListener(this);
    }


    /**
     * Refreshes only when the overlay permission is already held, so no permission prompt is
     * triggered from here.
     */
    public void showFloatWhenStart() {
        if (iPermission != null && iPermission.hasFloatBallPermission(Utils.getApp())) {
            refreshStatus();
        }
    }

    public boolean isAppBackground() {
        return appBackground;
    }

    /**
     * Resulting order on API 24 and up: pause/resume, stop, tool, setting; below API 24: stop,
     * home, tool, setting.
     */
    private void initRecordingMenus() {
        recordingMenus = new ArrayList<>();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            //暂停录制
            MenuItem pause_resume = new MenuItem(AppCompatResources.getDrawable(application, R.drawable.recorder_btn_pause_resume_selecotr)) {
                @Override
                public void action(View v) {
                    // The view's selected flag serves as the paused marker: selected means paused,
                    // so a tap on a selected button resumes and clears it.
                    if (v.isSelected()) {
                        v.setSelected(false);
                        RecorderManager.getInstance().resumeRecording();

                        UMEventUtils.pointItemEvent("analysis", "floatBtn", "resume");
                    } else {
                        v.setSelected(true);
                        RecorderManager.getInstance().pauseRecording();

                        UMEventUtils.pointItemEvent("analysis", "floatBtn", "pause");
                    }
                }
            };
            recordingMenus.add(pause_resume);
        }

        //停止录制
        MenuItem stop = new MenuItem(AppCompatResources.getDrawable(application, R.drawable.recorder_btn_stop)) {
            @Override
            public void action(View v) {
                RecorderManager.getInstance().stopRecording();

                UMEventUtils.pointItemEvent("analysis", "floatBtn", "stop");
            }
        };

        //设置
        MenuItem setting = new MenuItem(AppCompatResources.getDrawable(application, R.drawable.recorder_btn_setting)) {
            @Override
            public void action(View v) {
                // The enter-app events are recorded only when the tap brings the app back from the
                // background.
                if (isAppBackground()) {
                    UMEventUtils.pointItemEvent("analysis", "enter_app", "floatBtn");
                    UMEventUtils.event("a_enter_app");
                }
                Intent intent = new Intent(application, MainActivity.class);
                intent.setAction("to_page_setting");
                // NEW_TASK is required because the activity is started from the Application
                // context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);


                UMEventUtils.pointItemEvent("analysis", "floatBtn", "setting");
            }
        };
        recordingMenus.add(stop);
        // Home is offered only where pause/resume is missing, so both variants keep four items.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            //Home
            MenuItem home = new MenuItem(AppCompatResources.getDrawable(application, R.drawable.recorder_btn_home)) {
                @Override
                public void action(View v) {
                    if (isAppBackground()) {
                        UMEventUtils.pointItemEvent("analysis", "enter_app", "floatBtn");
                        UMEventUtils.event("a_enter_app");
                    }
                    Intent intent = new Intent(application, MainActivity.class);
                    intent.setAction("to_page_home");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(intent);


                    UMEventUtils.pointItemEvent("analysis", "floatBtn", "home");
                }
            };
            recordingMenus.add(home);
        }

        //tool
        MenuItem shot = new MenuItem(AppCompatResources.getDrawable(application, R.drawable.recorder_btn_tool_a)) {
            @Override
            public void action(View v) {
                UMEventUtils.pointItemEvent("analysis", "floatBtn", "tool");

                RecorderToolActivity.start();

                FloatBallManagerUtils.getInstance().closeMenu();
            }
        };
        recordingMenus.add(shot);
        recordingMenus.add(setting);
    }


    private void initMFloatBallNormal() {

        // The main ball uses the record drawable at the right edge and the second ball uses the
        // shot drawable at the left edge, both 50dp; the menu config takes 180dp and 40dp.
        FloatBallCfg ballCfg = new FloatBallCfg(SizeUtils.dp2px(50), AppCompatResources.getDrawable(application, R.drawable.recorder_btn), FloatBallCfg.Gravity.RIGHT_CENTER);
       FloatBallCfg ballCfg2 =  new FloatBallCfg(SizeUtils.dp2px(50), AppCompatResources.getDrawable(application, R.drawable.icon_shot_indi), FloatBallCfg.Gravity.LEFT_CENTER, SizeUtils.dp2px(45));
        FloatMenuCfg menuCfg = new FloatMenuCfg(SizeUtils.dp2px(180), SizeUtils.dp2px(40));

        mFloatBallNormal = new FloatBallManager(application, ballCfg,ballCfg2, menuCfg);
        mFloatBallNormal.setPermission(iPermission);

    }

    public FloatBallManager getmFloatBallNormal() {
        return mFloatBallNormal;
    }

    private void initNormalMenus() {
        //开始录制
        MenuItem start = new MenuItem(AppCompatResources.getDrawable(application, R.drawable.recorder_btn_start)) {
            @Override
            public void action(View v) {
                VideoSizeActivity.start(true);

                UMEventUtils.pointItemEvent("analysis", "floatBtn", "record");

                // Closes the menu after launching so it is not left open over the new screen.
                FloatBallManagerUtils.getInstance().closeMenu();
            }
        };

        //Home
        MenuItem home = new MenuItem(AppCompatResources.getDrawable(application, R.drawable.recorder_btn_home)) {
            @Override
            public void action(View v) {
                if (isAppBackground()) {
                    UMEventUtils.pointItemEvent("analysis", "enter_app", "floatBtn");
                    UMEventUtils.event("a_enter_app");
                }
                Intent intent = new Intent(application, MainActivity.class);
                intent.setAction("to_page_home");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);

                UMEventUtils.pointItemEvent("analysis", "floatBtn", "home");
            }
        };

        //设置
        MenuItem setting = new MenuItem(AppCompatResources.getDrawable(application, R.drawable.recorder_btn_setting)) {
            @Override
            public void action(View v) {
                if (isAppBackground()) {
                    UMEventUtils.pointItemEvent("analysis", "enter_app", "floatBtn");
                    UMEventUtils.event("a_enter_app");
                }
                Intent intent = new Intent(application, MainActivity.class);
                intent.setAction("to_page_setting");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);

                UMEventUtils.pointItemEvent("analysis", "floatBtn", "setting");
            }
        };

        //tool
        MenuItem shot = new MenuItem(AppCompatResources.getDrawable(application, R.drawable.recorder_btn_tool_a)) {
            @Override
            public void action(View v) {
                UMEventUtils.pointItemEvent("analysis", "floatBtn", "tool");

                RecorderToolActivity.start();

                FloatBallManagerUtils.getInstance().closeMenu();
            }
        };

        normalMenus = new ArrayList<>();
        normalMenus.add(start);
        normalMenus.add(home);
        normalMenus.add(shot);
        normalMenus.add(setting);
    }

    /**
     * Example: enable=true, hideWhenRecording=true and isRecording()=true give
     * setFloatBallVisible(false), so the ball hides; with hideWhenRecording=false it gets true,
     * and the state picks the menu. The brush flag ignores recording state.
     */
    private void refreshStatus() {

        boolean isRecording = RecorderManager.getInstance().isRecording();
        setFloatBallVisible(this.enable && (!isRecording || !hideWhenRecording));
        setPICFloatBallVisible(this.picEnable && (!isRecording || !hideWhenRecording));
        setBrushFloatBallVisible(this.brushEnable);
    }

    private void setFloatBallVisible(boolean visible) {
        if (visible) {
            // Idle states (none yet, STOP, ERROR, DENIED, SHOTWDONE) show the idle menu.
            if (curState == null || curState.getState() == RecorderState.State.STOP || curState.getState() == RecorderState.State.ERROR ||
                    curState.getState() == RecorderState.State.DENIED || curState.getState() == RecorderState.State.SHOTWDONE) {
                // Reference comparison: the menu is rebuilt only when switching lists, with the
                // open menu closed and the alpha reset first, so repeated refreshes in the same
                // state skip the rebuild.
                if (mFloatBallNormal.getMenuItems() != normalMenus) {
                    mFloatBallNormal.closeMenu();
                    mFloatBallNormal.setWindowAlpha(1.0f);
                    mFloatBallNormal.setMenu(normalMenus)
                            .buildMenu();
                }
                mFloatBallNormal.show();
            } else if (curState.getState() == RecorderState.State.PREPARE) {
                // The main ball hides while a recording is being prepared.
                mFloatBallNormal.hide();
            } else {
                // Any other state (recording, paused or shot, per the original note): with
                // hideWhenRecording set, the ball is left as it is.
                if (hideWhenRecording) {
                    // 当前正在录屏/暂停/截图
                } else {
                    if (mFloatBallNormal.getMenuItems() != recordingMenus) {
                        mFloatBallNormal.closeMenu();
                        mFloatBallNormal.setWindowAlpha(1.0f);
                        mFloatBallNormal.setMenu(recordingMenus)
                                .buildMenu();
                    }
                    mFloatBallNormal.show();
                }
            }
        } else {
            mFloatBallNormal.hide();
        }
    }

    /**
     * When enabled, the pic ball shows in every state except PREPARE; the first two branches give
     * the same result.
     */
    private void setPICFloatBallVisible(boolean visible) {
        if (visible) {
            if (curState == null || curState.getState() == RecorderState.State.DENIED || curState.getState() == RecorderState.State.SHOTWDONE) {
                mFloatBallNormal.showPic();
            } else if (curState.getState() == RecorderState.State.PREPARE) {
                mFloatBallNormal.hidePIC();
            } else {

                mFloatBallNormal.showPic();

            }
        } else {
            mFloatBallNormal.hidePIC();
        }
    }


    /**
     * Only acts when enabled: each refresh with brushEnable true calls BrushActivity.start(), and
     * a false value does nothing here.
     */
    private void setBrushFloatBallVisible(boolean visible) {

        if (visible) {
            BrushActivity.start();
        }
    }

    /**
     * Null guard lets menu actions and other callers use this before init without failing.
     */
    public void closeMenu() {
        if (mFloatBallNormal != null) {
            mFloatBallNormal.closeMenu();
        }
    }

    /**
     * Looks up the "float_camera" overlay. Opening when it is absent needs the overlay permission
     * (otherwise it requests it and returns without adding) and then the CAMERA runtime
     * permission. Closing when it is present detaches it and drops it from the list. Other
     * combinations do nothing.
     */
    public void cameraOp(boolean open) {
        IIFLoat iifLoat = null;

        boolean has = false;
        for (IIFLoat i : iifLoats) {
            if (TextUtils.equals(i.floatName(), "float_camera")) {
                has = true;
                iifLoat = i;
                break;
            }
        }

        if (open && !has) {
            if (iPermission == null) {
                return;
            }
            boolean b = iPermission.hasFloatBallPermission(Utils.getApp());
            if (!b) {
                iPermission.onRequestFloatBallPermission();
                // Returning here means the camera view is not added even if permission is granted
                // later; only a later cameraOp(true) call adds it.
                return;
            }
            PermissionUtils.permission("CAMERA")
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            // Created and added only on grant, so a denial leaves iifLoats
                            // unchanged and a later call can try again.
                            CameraView cameraView = new CameraView(Utils.getApp());
                            cameraView.addToWindow(mFloatBallNormal.getmWindowManager());
                            iifLoats.add(cameraView);
                        }

                        @Override
                        public void onDenied() {

                        }
                    }).request();
        } else if (!open && has) {
            // iifLoat is non-null here because has is set only together with it.
            iifLoat.removeFromWindow(mFloatBallNormal.getmWindowManager());

            iifLoats.remove(iifLoat);
        }
    }

    /**
     * Same lookup-and-toggle rules as cameraOp, keyed by "float_shot_result", but without the
     * CAMERA permission step: the view is added as soon as the overlay permission is present.
     */
    public void shotResultOp(boolean open) {
        IIFLoat iifLoat = null;

        boolean has = false;
        for (IIFLoat i : iifLoats) {
            if (TextUtils.equals(i.floatName(), "float_shot_result")) {
                has = true;
                iifLoat = i;
                break;
            }
        }

        if (open && !has) {
            if (iPermission == null) {
                return;
            }
            boolean b = iPermission.hasFloatBallPermission(Utils.getApp());
            if (!b) {
                iPermission.onRequestFloatBallPermission();
                return;
            }
            ShotResultView shotResultView = new ShotResultView(Utils.getApp());
            shotResultView.addToWindow(mFloatBallNormal.getmWindowManager());
            iifLoats.add(shotResultView);
        } else if (!open && has) {
            iifLoat.removeFromWindow(mFloatBallNormal.getmWindowManager());

            iifLoats.remove(iifLoat);
        }
    }

    public static FloatBallManagerUtils getInstance() {
        return FloatBallManagerUtilsInstanceHolder.instance;
    }

    /**
     * Foreground and background callbacks only flip the flag read by isAppBackground(); no overlay
     * visibility changes here.
     */
    @Override
    public void onForeground(Activity activity) {
        appBackground = false;
    }

    @Override
    public void onBackground(Activity activity) {
        appBackground = true;
    }

    /**
     * Delegates to the manager's floatBallDuration(); a no-op before init().
     */
    public void floatDuration() {
        if (mFloatBallNormal != null) {
            mFloatBallNormal.floatBallDuration();
        }
    }
}
