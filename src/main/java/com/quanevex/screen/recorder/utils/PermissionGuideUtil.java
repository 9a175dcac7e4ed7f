/*
 * Leads the user through the overlay permission and then the storage and microphone permissions,
 * reporting one outcome to a PermissionGuideCallBack. On API 23 and up, guidePermission asks for
 * the overlay first, through a guide dialog and a second dialog if the first is cancelled, and
 * moves on to the recorder permissions only once the overlay is granted; guidePermissionBase goes
 * straight to the recorder permissions. Each instance holds the activity and callback for one run,
 * and older devices are treated as granted. First-run ConfigManager defaults are written once,
 * guarded by SharedPreferences flags, after a matching grant or straight away on older devices.
 */
package com.quanevex.screen.recorder.utils;

import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.model.ConfigManager;
import com.quanevex.screen.recorder.recorder.config.MediaRecorderConfigCons;
import com.quanevex.screen.recorder.ui.dialog.GuideOverlayDialog;
import com.quanevex.screen.recorder.ui.dialog.SecondPermissionDialog;

public class PermissionGuideUtil {

    private PermissionGuideCallBack callBack;

    private final FragmentActivity activity;

    public interface PermissionGuideCallBack{
        void onGranted();
        void onDenied();
    }

    public static void guidePermission(FragmentActivity activity, PermissionGuideCallBack callBack){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new PermissionGuideUtil(activity,callBack).start();
        } else {
            setDefaultOverlyConfigOnce();
            setDefaultRecorderConfigOnce();
            if (callBack != null){
                callBack.onGranted();
            }
        }
    }

    public static void guidePermissionBase(FragmentActivity activity, PermissionGuideCallBack callBack){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new PermissionGuideUtil(activity,callBack).guideRecorderPermission();
        } else {
            setDefaultOverlyConfigOnce();
            setDefaultRecorderConfigOnce();
            if (callBack != null){
                callBack.onGranted();
            }
        }
    }

    private PermissionGuideUtil(FragmentActivity activity, PermissionGuideCallBack callBack) {
        this.callBack = callBack;
        this.activity = activity;
    }

    /**
     * An already granted overlay skips the dialogs. Confirming either dialog requests the overlay;
     * cancelling the second calls onDenied without a null check, so this path needs a non-null
     * callback.
     */
    private void start() {
        if (PermissionUtils.isGrantedDrawOverlays()) {
            guideRecorderPermission();
        } else {
            GuideOverlayDialog.create(activity)
                    .setClickListener(new GuideOverlayDialog.ClickListener() {
                        @Override
                        public void OnConfirm() {
                            guideOverlayPermission();
                        }

                        @Override
                        public void onCancel() {
                            SecondPermissionDialog.showSecondPermisson(activity, new SecondPermissionDialog
                                            .SecondClickListener() {
                                        @Override
                                        public void OnConfirm() {
                                            guideOverlayPermission();
                                        }

                                        @Override
                                        public void onCancel() {
                                            callBack.onDenied();
                                        }
                                    });
                        }
                    })
                    .show();
        }
    }

    /**
     * The request goes through OverlayCallback so a late grant is still caught. On grant, the
     * float setting is switched on every time, not only once, before the recorder step; on denial
     * a toast is shown and onDenied is called without a null check. The Request events are logged
     * after the request call returns.
     */
    private void guideOverlayPermission(){
        PermissionUtils.requestDrawOverlays(new OverlayCallback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                UMEventUtils.pointItemEvent("float_permission_open","permission_guide","Granted");
                UMEventUtils.pointItemEvent("float_permission_open","total","Granted");
                setDefaultOverlyConfigOnce();
                ConfigManager.getInstance().setUseFloat(true);
                guideRecorderPermission();
            }

            @Override
            public void onDenied() {
                UMEventUtils.pointItemEvent("float_permission_open","permission_guide","Denied");
                UMEventUtils.pointItemEvent("float_permission_open","total","Denied");
                ToastUtils.showShort(R.string.no_overlay_permission);
                callBack.onDenied();
            }
        }));
        UMEventUtils.pointItemEvent("float_permission_open","permission_guide","Request");
        UMEventUtils.pointItemEvent("float_permission_open","total","Request");
    }

    /**
     * STORAGE and MICROPHONE are permission group names for PermissionUtils. onGranted is reported
     * before the first-run recorder defaults are written, so code in the callback sees the earlier
     * configuration on the first grant.
     */
    public void guideRecorderPermission() {
        PermissionUtils.permission("STORAGE","MICROPHONE")
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        if(callBack != null)
                            callBack.onGranted();
                        setDefaultRecorderConfigOnce();
                    }

                    @Override
                    public void onDenied() {
                        ToastUtils.showShort(R.string.no_recorder_permission);
                        if(callBack != null)
                            callBack.onDenied();
                    }
                }).request();
    }

    /**
     * The flag reads false when absent, so defaults are written on the first call only and later
     * user changes are never overwritten by this method.
     */
    private static void setDefaultOverlyConfigOnce(){
        boolean isSetDefaultOnce = SPUtils.getInstance().getBoolean("set_default_overly_once");
        if (!isSetDefaultOnce){
            ConfigManager.getInstance().setUseFloat(true);
            SPUtils.getInstance().put("set_default_overly_once",true);
        }
    }

    /**
     * Sets the recording and screenshot save paths and turns audio on, once, in the same way.
     */
    private static void setDefaultRecorderConfigOnce(){
        boolean isSetDefaultOnce = SPUtils.getInstance().getBoolean("set_default_recorder_once");
        if (!isSetDefaultOnce){
            ConfigManager.getInstance().setSavePath(MediaRecorderConfigCons.defaultSaveDirPath);
            ConfigManager.getInstance().setShotSavePath(MediaRecorderConfigCons.defaultShotSaveDirPath);
            ConfigManager.getInstance().setAudioEnable(true);
            SPUtils.getInstance().put("set_default_recorder_once",true);
        }
    }
}
