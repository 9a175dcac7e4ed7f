/*
 * Hosts the floating tool menu. On the first config emission it builds and shows a dialog whose
 * icons reflect the camera, screenshot-float and brush-float flags. Each tool choice logs an
 * analytics event, runs the permission guide and then finishes this activity with no animations.
 * When permission is granted, the chosen flag is flipped in ConfigManager. Cancel only logs and
 * finishes. start() launches the activity from the application context.
 */
package com.quanevex.screen.recorder.uper;

import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseActivity1;
import com.quanevex.screen.recorder.model.Config;
import com.quanevex.screen.recorder.model.ConfigManager;
import com.quanevex.screen.recorder.ui.dialog.RecoderToolDialog;
import com.quanevex.screen.recorder.utils.PermissionGuideUtil;
import com.quanevex.screen.recorder.utils.UMEventUtils;

public class RecorderToolActivity extends BaseActivity1 {


    @Override
    protected int getLayoutId() {
        // No layout id is given. What the user sees is the dialog shown in initData.
        return 0;
    }

    @Override
    protected boolean stateBar() {
        return false;
    }

    @Override
    protected void initData() {
        try {
            ConfigManager.getInstance().getConfigLiveData().observe(this, config -> {
                // The builder is created only on the first emission, so later config changes
                // neither rebuild nor reshow the dialog. The config captured here is the one the
                // click handlers later toggle.
                if (recoderToolDialogBuilder == null) {
                    recoderToolDialogBuilder =
                            RecoderToolDialog.create(this).setIcon(
                                    config.cameraOpen,
                                    config.usePicFloat,
                                    config.useBrushFloat
                            ).setClickListener(new RecoderToolDialog.ToolClickListener() {
                                @Override
                                public void cameraOp() {
                                    UMEventUtils.pointItemEvent("analysis", "floatBtnTool", "camera");
                                    guidePermission("camera", config);
                                    // Passes 0 as both enter and exit animation, so the activity
                                    // finishes without a transition.
                                    ActivityUtils.finishActivity(RecorderToolActivity.this, 0, 0);
                                }

                                @Override
                                public void shotOp() {
                                    UMEventUtils.pointItemEvent("analysis", "floatBtnTool", "Screenshot");
                                    guidePermission("Screenshot", config);
                                    ActivityUtils.finishActivity(RecorderToolActivity.this, 0, 0);
                                }

                                @Override
                                public void brushOp() {
                                    UMEventUtils.pointItemEvent("analysis", "floatBtnTool", "brush");
                                    guidePermission("brush", config);
                                    ActivityUtils.finishActivity(RecorderToolActivity.this, 0, 0);
                                }

                                @Override
                                public void onCancel() {
                                    UMEventUtils.pointItemEvent("analysis", "floatBtnTool", "cancel");
                                    ActivityUtils.finishActivity(RecorderToolActivity.this, 0, 0);
                                }
                            });
                    recoderToolDialogBuilder.show();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
    }

    /**
     * type is matched against the literal strings "Screenshot", "brush" and "camera". Null or any
     * other value changes nothing. The new value negates the captured flag; for example,
     * cameraOpen false becomes true.
     */
    final void guidePermission(String type, Config config) {
        PermissionGuideUtil.guidePermission(this, new PermissionGuideUtil.PermissionGuideCallBack() {
            @Override
            public void onGranted() {
                if (type != null) {
                    switch (type) {
                        case "Screenshot":
                            ConfigManager.getInstance().setPicUseFloat(!config.usePicFloat);
                            break;
                        case "brush":
                            ConfigManager.getInstance().setBrushUseFloat(!config.useBrushFloat);
                            break;
                        case "camera":
                            ConfigManager.getInstance().setCameraOpen(!config.cameraOpen);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onDenied() {
                // On denial only a toast is shown and no flag changes.
                ToastUtils.showShort(R.string.no_overlay_permission);
            }
        });
    }

    /**
     * Set once in initData, and its non-null value is what stops the dialog from being built
     * again.
     */
    private RecoderToolDialog.RecoderToolDialogBuilder recoderToolDialogBuilder;

    public static void start() {
        Intent intent = new Intent(Utils.getApp(), RecorderToolActivity.class);
        // Needed because the activity is started from the application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivity(intent, 0, 0);

    }
}
