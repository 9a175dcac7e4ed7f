/*
 * Shows the recording settings screen and writes the user's choices back. A ConfigViewModel's
 * LiveData feeds checkChanges, which diffs each emission against the last snapshot so only changed
 * rows are redrawn. Clicks take one of three routes: simple switches flip a value through the view
 * model, list settings open the shared ConfigSelectDialog, and overlay-related settings first pass
 * through PermissionGuideUtil and then write through ConfigManager. The dialog's callback maps its
 * title resource back to the setting to store. The permission rows at the top are re-evaluated on
 * resume and when the hosting page is selected.
 */
package com.quanevex.screen.recorder.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.ViewModelProviders;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseFragment;
import com.quanevex.screen.recorder.model.Config;
import com.quanevex.screen.recorder.model.ConfigManager;
import com.quanevex.screen.recorder.ui.dialog.ConfigSelectDialog;
import com.quanevex.screen.recorder.utils.OverlayCallback;
import com.quanevex.screen.recorder.utils.PermissionGuideUtil;
import com.quanevex.screen.recorder.utils.ShareUtil;
import com.quanevex.screen.recorder.utils.UMEventUtils;
import com.quanevex.screen.recorder.utils.VideoUtils;
import com.quanevex.screen.recorder.viewmodel.ConfigViewModel;
import com.quanevex.screen.recorder.viewmodel.ViewModelFactory;

import java.util.Arrays;

public class SettingFragment extends BaseFragment {
    private TextView pixel;
    private TextView bitrate;
    private TextView fps;
    private TextView orientation;
    private TextView storagePath;
    private TextView storageRecorderLength;
    private TextView delay;
    private TextView language;
    private TextView version;

    private View audio;
    private View exit;
    private View floatBall;
    private View picfloatBall;
    private View cameraSw;
    private View hideFloat;
    private View stop;
    private View notifiP;
    private View floatP;
    private View permission_con;
    /**
     * One builder is created in initView and reused for all five list settings; each click resets
     * its title and data before showing it.
     */
    private ConfigSelectDialog.ConfigSelectDialogBuilder dialogBuilder;
    private ConfigViewModel configViewModel;
    /**
     * Snapshot of the last config rendered, null until the first non-null LiveData emission. The
     * click handlers read the current value from here to compute the toggled value, so they assume
     * an emission has already arrived.
     */
    private Config oldConfig;

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static SettingFragment newInstance() {
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void preInitView() {
        super.preInitView();
        // Scoped to this fragment, with the application-backed factory supplying the view model's
        // dependencies.
        configViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(getActivity().getApplication())).
                get(ConfigViewModel.class);
    }

    @Override
    protected void initView() {
        // The callback below only forwards to onDialogSelect and onDialogCancel, which tell
        // settings apart by the dialog's title resource.
        dialogBuilder = ConfigSelectDialog.create(getActivity());
        dialogBuilder.setCallBack(new ConfigSelectDialog.ConfigSelectCallBack() {
            @Override
            public void onSelect(int title, int position, int titlePosition, String pos) {
                // The titlePosition argument is dropped; only the title id, chosen index and
                // string are passed on.
                SettingFragment.this.onDialogSelect(title, position, pos);
            }

            @Override
            public void onCancel(int title) {
                SettingFragment.this.onDialogCancel(title, true);
            }
        });
        // click listeners
        findViewById(R.id.setting_pixel_ly).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_bitrate_ly).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_fps_ly).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_orientation_ly).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_audio_ly).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_storage_ly).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_delay_ly).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_float_ly).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_use_shot).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_camera).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_hide_float_ly).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_exit_ly).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_stop_ly).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_quickly_ly).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_language_ly).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_problem_ly).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_feedback_ly).setOnClickListener(v -> onClickView(v));
        findViewById(R.id.setting_share_ly).setOnClickListener(v -> onClickView(v));

        // permissions
        floatP = findViewById(R.id.setting_permission_float);
        floatP.setOnClickListener(v -> onClickView(v));
        notifiP = findViewById(R.id.setting_permission_notifi);
        notifiP.setOnClickListener(v -> onClickView(v));
        permission_con = findViewById(R.id.permission_con);

        // setting text 
        pixel = (TextView) findViewById(R.id.tv_setting_pixel);
        bitrate = (TextView) findViewById(R.id.tv_setting_bitrate);
        fps = (TextView) findViewById(R.id.tv_setting_fps);
        orientation = (TextView) findViewById(R.id.tv_setting_orientation);
        storagePath = (TextView) findViewById(R.id.tv_setting_storage_path);
        storageRecorderLength = (TextView) findViewById(R.id.tv_setting_storage_recorder_length);
        delay = (TextView) findViewById(R.id.tv_setting_delay);
        language = (TextView) findViewById(R.id.tv_setting_language);
        version = (TextView) findViewById(R.id.tv_setting_version);
        
        // switches
        audio = findViewById(R.id.iv_setting_audio);
        exit = findViewById(R.id.iv_setting_exit);
        floatBall = findViewById(R.id.iv_setting_float);
        hideFloat = findViewById(R.id.iv_setting_hide_float);
        picfloatBall = findViewById(R.id.iv_setting_shot);
        cameraSw = findViewById(R.id.iv_setting_camera);
        stop = findViewById(R.id.iv_setting_stop);

        // The version label is set from this literal, not read from the package.
        version.setText("1.23");

        // Observed with the fragment as lifecycle owner; null emissions are ignored, so
        // checkChanges never receives null.
        configViewModel.getConfigLiveData().observe(this, config -> {
            if (config != null) {
                checkChanges(config);
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * On the first call oldConfig is null, so every row is drawn; later calls redraw only fields
     * that differ. For example, a bitrate change from position 2 to 3 updates the bitrate text and
     * the expected recording length, but leaves storagePath untouched.
     */
    private void checkChanges(Config config) {
        if (oldConfig == null || (config.videoResolutionPosition != oldConfig.videoResolutionPosition)) {

            // Each position is used directly as an index into the matching values array from the
            // view model, so it must lie within that array's bounds.
            pixel.setText(configViewModel.getVideoResolutionValues()[config.videoResolutionPosition]);
        }
        // Runs on every emission, unconditionally, so the pixel row loses its highlight even when
        // the resolution itself did not change.
        pixel.setSelected(false);
        if (oldConfig == null || (config.videoBitRatePosition != oldConfig.videoBitRatePosition)) {
            bitrate.setText(configViewModel.getVideoBitrateValuesStr()[config.videoBitRatePosition]);

        }
        if (oldConfig == null || (config.videoFPSPosition != oldConfig.videoFPSPosition)) {
            fps.setText(configViewModel.getVideoFPSValues()[config.videoFPSPosition]);
        }
        if (oldConfig == null || (config.screenOrientationPosition != oldConfig.screenOrientationPosition)) {
            orientation.setText(configViewModel.getScreenOrientation()[config.screenOrientationPosition]);
        }
        if (oldConfig == null || config.audioEnable != oldConfig.audioEnable) {
            audio.setSelected(config.audioEnable);
        }
        if (oldConfig == null || (config.configDelayPosition != oldConfig.configDelayPosition)) {
            delay.setText(configViewModel.getRecorderDelayValues()[config.configDelayPosition]);
        }
        if (oldConfig == null || config.useFloat != oldConfig.useFloat) {
            floatBall.setSelected(config.useFloat);
        }
        if (oldConfig == null || config.usePicFloat != oldConfig.usePicFloat) {
            picfloatBall.setSelected(config.usePicFloat);
        }
        if (oldConfig == null || config.cameraOpen != oldConfig.cameraOpen) {
            cameraSw.setSelected(config.cameraOpen);
        }
        if (oldConfig == null || (config.hideFloatWhenRecording != oldConfig.hideFloatWhenRecording)) {
            hideFloat.setSelected(config.hideFloatWhenRecording);
        }
        if (oldConfig == null || config.exitWhenFloatClose != oldConfig.exitWhenFloatClose) {
            exit.setSelected(config.exitWhenFloatClose);
        }
        if (oldConfig == null || (config.stopWhenScreenLock != oldConfig.stopWhenScreenLock)) {
            stop.setSelected(config.stopWhenScreenLock);
        }
        // Compared with equals, so savePath must be non-null in every emitted config.
        if (oldConfig == null || !config.savePath.equals(oldConfig.savePath)) {
            storagePath.setText(config.savePath);
        }
        // The expected recording length depends on the save path, audio and bitrate, so it is
        // recomputed when any of those three changes. Resolution and FPS changes do not trigger it
        // here.
        if (oldConfig == null
                || (!config.savePath.equals(oldConfig.savePath)) ||
                config.audioEnable != oldConfig.audioEnable
                || config.videoBitRatePosition != oldConfig.videoBitRatePosition
        ) {
            storageRecorderLength.setText(String.format(getString(R.string.storage_type_and_expect_recorder_time),
                    VideoUtils.generateRecordLength()));
        }
        // Stores a copy as the baseline for the next comparison and as the source of current
        // values for the click handlers.
        oldConfig = config.copy();
    }
    /**
     * Dispatches on the clicked view's id. Switch rows write the negation of the snapshot value,
     * the new state then comes back through LiveData and checkChanges redraws the switch. Ids with
     * no case fall to the default and do nothing.
     */
    private void onClickView(View v) {
        switch (v.getId()) {
            case R.id.setting_audio_ly: {
                /**
                 * 录制声音
                 */
                boolean valueNeed = !oldConfig.audioEnable;
                // The switch is not flipped here; it updates when the changed config is emitted.
                configViewModel.setAudioEnable(valueNeed);

            }
            break;
            case R.id.setting_bitrate_ly:
                /**
                 * 视频比特率
                 */
                bitrate.setSelected(true);
                // The row stays highlighted while the dialog is open; onDialogSelect or
                // onDialogCancel clears it.
                dialogBuilder.setTitle(R.string.setting_video_bitrate);
                // The current position is passed so the dialog can mark the existing choice.
                dialogBuilder.setData(Arrays.asList(configViewModel.getVideoBitrateValuesStr()), oldConfig.videoBitRatePosition);
                dialogBuilder.show();
                break;
            // The delay list only opens after the permission guide reports success; see the
            // setting_delay_btn case in guidePermission.
            case R.id.setting_delay_ly:
                /**
                 * 录制倒计时
                 */
                guidePermission("setting_delay_btn");
                break;
            case R.id.setting_exit_ly: {

                /**
                 * 退出
                 */
                configViewModel.setExitWhenFloatClose(!oldConfig.exitWhenFloatClose);
            }
            break;
            case R.id.setting_fps_ly:
                /**
                 * 视频帧率
                 */
                fps.setSelected(true);
                dialogBuilder.setTitle(R.string.setting_video_fps);
                dialogBuilder.setData(Arrays.asList(configViewModel.getVideoFPSValues()), oldConfig.videoFPSPosition);
                dialogBuilder.show();
                break;
            case R.id.setting_float_ly:{
                // The float ball, screenshot ball and camera settings are also toggled only after
                // the permission guide grants access.
                guidePermission("setting_float_ball");
            }
                break;
            case R.id.setting_hide_float_ly: {
                /**
                 * 录制时候隐藏悬浮窗
                 */
                boolean valueNeed = !oldConfig.hideFloatWhenRecording;
                configViewModel.setHideFloatWhenRecording(valueNeed);
            }
            break;
            case R.id.setting_orientation_ly:

                /**
                 * 屏幕方向
                 */
                orientation.setSelected(true);
                dialogBuilder.setTitle(R.string.setting_video_orientation);
                dialogBuilder.setData(Arrays.asList(configViewModel.getScreenOrientation()), oldConfig.screenOrientationPosition);
                dialogBuilder.show();
                break;
            case R.id.setting_pixel_ly:

                /**
                 * 分辨率
                 */
                pixel.setSelected(true);
                dialogBuilder.setTitle(R.string.setting_video_pixel);
                dialogBuilder.setData(Arrays.asList(configViewModel.getVideoResolutionValues()), oldConfig.videoResolutionPosition);
                dialogBuilder.show();
                break;
            case R.id.setting_stop_ly:

                /**
                 * 当屏幕关闭停止录屏
                 */
                configViewModel.setStopWhenScreenLock(!oldConfig.stopWhenScreenLock);
                // Toggles stopping the recording when the screen locks, from the snapshot value.
                break;
            case R.id.setting_share_ly:

                /**
                 * 分享
                 */
                ShareUtil.shareApp(getContext(), "Share");
                break;
            case R.id.setting_feedback_ly:

                /**
                 * 反馈
                 */
                ShareUtil.sendEmail(getContext(), new String[]{"feedback@mail.example"}, "feedback");
                break;
            case R.id.setting_use_shot: {
                guidePermission("setting_pic_float_ball");
            }
                break;
            case R.id.setting_camera: {
                guidePermission("setting_camera");
            }
            break;
            case R.id.setting_permission_float:
                // The two permission rows open the system flows directly instead of toggling a
                // config value.
                goToSetFloat();
                break;
            case R.id.setting_permission_notifi:
                goToSetNotification();
                break;
            default:
                break;
        }
    }

    /**
     * Runs PermissionGuideUtil and, on success, performs the action named by type. Toggles here go
     * through ConfigManager rather than configViewModel. An unmatched or null type changes
     * nothing, but both outcomes are still recorded through UMEventUtils, once under the type and
     * once under "total".
     */
    private void guidePermission(String type) {
        PermissionGuideUtil.guidePermission(requireActivity(), new PermissionGuideUtil.PermissionGuideCallBack() {
            @Override
            public void onGranted() {
                // The type check guards the switch, because a switch on a null String throws in
                // Java.
                if (type != null) {
                    switch (type) {
                        case "setting_float_ball": {
                            ConfigManager.getInstance().setUseFloat(!oldConfig.useFloat);
                            break;
                        }
                        case "setting_pic_float_ball": {
                            ConfigManager.getInstance().setPicUseFloat(!oldConfig.usePicFloat);
                            break;
                        }
                        case "setting_camera": {
                            ConfigManager.getInstance().setCameraOpen(!oldConfig.cameraOpen);
                            break;
                        }
                        case "setting_delay_btn": {
                            /**
                             * 录制倒计时
                             */
                            delay.setSelected(true);
                            // This case only opens the delay dialog; the chosen position is stored
                            // later by onDialogSelect.
                            dialogBuilder.setTitle(R.string.setting_video_delay);
                            dialogBuilder.setData(Arrays.asList(configViewModel.getRecorderDelayValues()), oldConfig.configDelayPosition);
                            dialogBuilder.show();
                            break;
                        }
                    }
                }
                // Both events are recorded for every grant, including when type matched no case.
                UMEventUtils.pointItemEvent("float_permission_open", type, "Granted");
                UMEventUtils.pointItemEvent("float_permission_open", "total", "Granted");
            }

            @Override
            public void onDenied() {
                // A denial leaves the config unchanged and only shows the overlay-permission
                // toast.
                ToastUtils.showShort(R.string.no_overlay_permission);
                UMEventUtils.pointItemEvent("float_permission_open", type, "Denied");
                UMEventUtils.pointItemEvent("float_permission_open", "total", "Denied");
            }
        });
    }

    /**
     * Maps the dialog title back to the setting and stores the selected index through the view
     * model. A title with no case stores nothing. It always ends by clearing the row highlight, so
     * selecting and cancelling leave the row in the same visual state.
     */
    private void onDialogSelect(int title, int position, String pos) {
        switch (title) {
            case R.string.setting_video_orientation:
                configViewModel.setScreenOrientationPosition(position);
                break;
            case R.string.setting_video_bitrate:

                configViewModel.setVideoBitRatePosition(position);

                break;

            case R.string.setting_video_fps:

                configViewModel.setVideoFPSPosition(position);

                break;
            case R.string.setting_video_pixel:

                configViewModel.setVideoResolutionPosition(position);

                break;

            case R.string.setting_video_delay:

                configViewModel.setConfigDelayPosition(position);

                break;

        }
        // Reuses the cancel path only to clear the highlight; its second argument does not affect
        // which row is cleared.
        onDialogCancel(title, false);
    }

    /**
     * Clears the highlight on the row matching the dialog title; an unknown title changes nothing.
     */
    private void onDialogCancel(int title, boolean isNotice) {
        switch (title) {
            case R.string.setting_video_orientation:
                orientation.setSelected(false);
                break;
            case R.string.setting_video_bitrate:
                bitrate.setSelected(false);
                break;

            case R.string.setting_video_fps:
                fps.setSelected(false);
                break;
            case R.string.setting_video_pixel:
                pixel.setSelected(false);
                break;

            case R.string.setting_video_delay:
                delay.setSelected(false);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume, because the user may have changed either permission in
        // system settings and then returned.
        checkNotification();
    }
    /**
     * Each permission row is visible while its permission is missing, and the container is hidden
     * only when both rows are hidden. For example, with notifications enabled but overlay denied
     * on API 23+, notifiP is GONE, floatP is VISIBLE and permission_con stays VISIBLE. The null
     * guards make this a no-op for views that have not been looked up yet.
     */
    private void checkNotification() {
        if (notifiP != null)
            notifiP.setVisibility(isNotificationEnabled() ? View.GONE : View.VISIBLE);
        // The draw-overlay permission check exists only from API 23; on older versions the overlay
        // row is always hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (floatP != null)
                floatP.setVisibility(PermissionUtils.isGrantedDrawOverlays() ? View.GONE : View.VISIBLE);
        } else if (floatP != null)
            floatP.setVisibility(View.GONE);

        // True only when both rows exist and neither is visible; that is the one case where the
        // container is hidden.
        boolean notifi = (floatP != null && floatP.getVisibility() != View.VISIBLE &&
                notifiP != null && notifiP.getVisibility() != View.VISIBLE);

        if (permission_con != null)
            permission_con.setVisibility(notifi ? View.GONE : View.VISIBLE);
    }

    /**
     * A public entry point so the host can refresh the permission rows when this page becomes
     * current, which a resume alone would miss.
     */
    public void onPageSelected() {
        checkNotification();
    }

    /**
     * Any exception from the notification manager counts as disabled, so the notification row is
     * shown rather than hidden.
     */
    private boolean isNotificationEnabled() {
        boolean result;
        try {
            result = NotificationManagerCompat.from(Utils.getApp()).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Builds the intent that opens the app's notification settings, choosing the form by API
     * level. If building or starting it throws, the notification row is hidden and the container
     * visibility is recomputed with the same rule as checkNotification.
     */
    private void goToSetNotification() {
        Intent intent = null;
        try {
            intent = new Intent();
            // API 26+ has a public action and package extra for per-app notification settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, Utils.getApp().getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21–25 the same screen is reached through this action string with package
                // and uid extras instead of the public constant.
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", Utils.getApp().getPackageName());
                intent.putExtra("app_uid", Utils.getApp().getApplicationInfo().uid);
            } else {
                // Below API 21 the app details screen is opened instead, with the package passed
                // as a package: URI.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", Utils.getApp().getPackageName(), null));
            }
            // NEW_TASK allows the activity to start from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtils.startActivity(intent);
            UMEventUtils.pointItemEvent("notification_p", "permission", "Request");
        } catch (Exception e) {
            // After a failure the notification row is hidden, so the user is not offered a button
            // that cannot open settings.
            e.printStackTrace();
            if (notifiP != null)
                notifiP.setVisibility(View.GONE);
            boolean notifi = (floatP != null && floatP.getVisibility() != View.VISIBLE &&
                    notifiP != null && notifiP.getVisibility() != View.VISIBLE);
            if (permission_con != null)
                permission_con.setVisibility(notifi ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Requests the draw-overlay permission through PermissionUtils, wrapped in OverlayCallback.
     * Below API 23 it does nothing, which matches checkNotification hiding this row there.
     */
    private void goToSetFloat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestDrawOverlays(new OverlayCallback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    UMEventUtils.pointItemEvent("float_permission_open", "setting", "Granted");
                    UMEventUtils.pointItemEvent("float_permission_open", "total", "Granted");
                    // A grant from this row turns the float ball on outright rather than toggling
                    // it.
                    ConfigManager.getInstance().setUseFloat(true);
                }

                @Override
                public void onDenied() {
                    UMEventUtils.pointItemEvent("float_permission_open", "setting", "Denied");
                    UMEventUtils.pointItemEvent("float_permission_open", "total", "Denied");
                }
            }
            ));
            // These request events are recorded right after the request is made, without waiting
            // for its outcome.
            UMEventUtils.pointItemEvent("float_permission_open", "setting", "Request");
            UMEventUtils.pointItemEvent("float_permission_open", "total", "Request");
        }
    }
}
