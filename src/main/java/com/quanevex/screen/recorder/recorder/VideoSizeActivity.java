/*
 * Shows a resolution choice dialog over an activity without a layout, saves the choice through
 * VideoSizeVM and, when launched with RECORD set to true, starts video recording right after.
 * initData reads the ViewModel and the flag, onResume builds and shows the dialog once, and every
 * outcome (selection, cancel or leaving the screen) finishes the activity without transition
 * animations.
 */
package com.quanevex.screen.recorder.recorder;

import android.content.Intent;

import androidx.lifecycle.ViewModelProviders;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseActivity1;
import com.quanevex.screen.recorder.ui.dialog.ConfigSelectDialog;
import com.quanevex.screen.recorder.utils.UMEventUtils;

import java.util.Arrays;
import java.util.List;

public class VideoSizeActivity extends BaseActivity1 {

    private VideoSizeVM sizeVM;
    private ConfigSelectDialog.ConfigSelectDialogBuilder dialogBuilder;
    private List<String> resolutionValues;

    public static final String RECORD="record";
    private boolean flag=false;

    @Override
    protected boolean stateBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        sizeVM= ViewModelProviders.of(this).get(VideoSizeVM.class);
        // True when the caller wants recording to begin after the choice.
        flag=getIntent().getBooleanExtra(RECORD,false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Building only once keeps a return to this activity from stacking a second dialog.
        if(dialogBuilder==null){
            dialogBuilder=ConfigSelectDialog.create(this);
            dialogBuilder.setCallBack(new ConfigSelectDialog.ConfigSelectCallBack() {
                @Override
                public void onSelect(int dialogId, int option, int defaultOption, String value) {
                    // Acts only when the chosen option equals defaultOption; other selections
                    // leave the dialog open.
                    if(defaultOption==option){
                        // The bounds check keeps an out-of-range option from throwing while
                        // logging the event.
                        if(resolutionValues!=null&&option>=0&&option<resolutionValues.size()){
                            UMEventUtils.pointItemEvent("a_RecordDialog","a_RecordDialog",resolutionValues.get(option));
                        }
                        sizeVM.setVideoResolutionPosition(option);
                        if(flag){
                            RecorderManager.getInstance().startRecording(true);
                        }
                        ActivityUtils.finishActivity(VideoSizeActivity.this,0,0);
                    }
                }

                @Override
                public void onCancel(int dialogId) {
                    // Cancelling saves the configuration without changing the resolution and
                    // closes the screen.
                    sizeVM.setNonePosition();
                    ActivityUtils.finishActivity(VideoSizeActivity.this,0,0);
                }
            });
            dialogBuilder.setTitle(R.string.setting_video_pixel);
            dialogBuilder.notDismissAfterClick(true);
            // Stored before setData so the selection callback can look up the label of the chosen
            // index.
            resolutionValues=Arrays.asList(sizeVM.getVideoResolutionValues());
            dialogBuilder.setData(resolutionValues,
                    sizeVM.videoResolutionPosition());
            dialogBuilder.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen without a choice closes it instead of keeping it in the back stack.
        if(!isFinishing()){
            ActivityUtils.finishActivity(this,0,0);
        }
    }

    public static void start(boolean open){
        Intent intent = new Intent(Utils.getApp(), VideoSizeActivity.class);
        // Needed because the intent is started from the application context, not from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(RECORD,open);
        ActivityUtils.startActivity(intent,0,0);
    }
}
