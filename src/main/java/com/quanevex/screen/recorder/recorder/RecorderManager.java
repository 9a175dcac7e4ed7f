/*
 * Starts, controls and tracks screen recordings and screenshots by sending action intents to
 * RecorderService and publishing RecorderState values through one LiveData. A start request first
 * asks for the microphone and storage permissions, then opens MediaProjectionRequestActivity,
 * which obtains the system capture consent and forwards it to the service with a PREPARE or
 * SCREENSHOT action. RecorderCallBackImpl, handed out by getCallBack, turns lifecycle events into
 * states and runs a ticker thread that posts the elapsed time once per second between onStart and
 * onStop. All callers share the one instance returned by getInstance.
 */
package com.quanevex.screen.recorder.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseActivity1;
import com.quanevex.screen.recorder.model.RecorderState;
import com.quanevex.screen.recorder.service.RecorderService;
import com.quanevex.screen.recorder.uper.ShotResultView;
import com.quanevex.screen.recorder.utils.UMEventUtils;
import com.quanevex.screen.recorder.utils.VideoUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class RecorderManager {

    private final Context mContext=Utils.getApp().getApplicationContext();
    private final MediaProjectionManager mMediaProjectionManager =
            (MediaProjectionManager) mContext.getSystemService (Context.MEDIA_PROJECTION_SERVICE);

    /**
     * One callback object for every caller, so the timer and flags inside it are shared state.
     */
    private RecorderCallBack callBack=new RecorderCallBackImpl();

    public MediaProjectionManager getmMediaProjectionManager() {
        return mMediaProjectionManager;
    }


    /**
     * Latest recording state; setValue calls below must run on the main thread, postValue calls
     * may come from any thread.
     */
    private MutableLiveData<RecorderState> recorderState=new MutableLiveData<>();

    private RecorderManager() {
    }

    public void startRecording(boolean video){
        // While the service runs, a video request only shows a warning, and a screenshot request
        // goes straight to the running service without asking for a new capture consent.
        if(isRecording()){
            if(video){
                ToastUtils.showShort(R.string.screen_already_recording);
            }else{
                Intent intent=new Intent(Utils.getApp().getApplicationContext(), RecorderService.class);
                intent.setAction("com.video.editor.effect.recorder.action.SCREENSHOT_IN_CAPTURE");
                mContext.startService(intent);
                UMEventUtils.pointItemEvent("analysis","picfloatBtn","shot_in_capture");
                LogUtils.eTag("tag","1111");
            }
            return;
        }
        // Both permission groups must be granted before the consent activity opens; onDenied does
        // nothing.
        PermissionUtils.permission("MICROPHONE",
                "STORAGE").callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                if(video){
                    // The request type travels as an intent extra and later becomes the request
                    // code of the consent dialog.
                    MediaProjectionRequestActivity.start(MediaProjectionRequestActivity.REQUEST_MEDIA_PROJECTION);
                    LogUtils.eTag("tag","2222");
                }else{
                    MediaProjectionRequestActivity.start(MediaProjectionRequestActivity.REQUEST_IMAGE_PROJECTION);
                    LogUtils.eTag("tag","3333");
                }
            }

            @Override
            public void onDenied() {

            }
        }).request();
    }
    public boolean isRecording(){
        // Decides by whether RecorderService is running, not by the callback's isRecording flag,
        // so a service that is prepared but not yet started already counts.
        return ServiceUtils.isServiceRunning(RecorderService.class);
    }

    public void stopRecording(){
        // Stop, pause and resume only send an action to RecorderService; recorderState changes
        // only through the callback methods, deniedRecord and postNull.
        Intent stopIntent = new Intent(mContext, RecorderService.class);
        stopIntent.setAction("com.video.editor.effect.recorder.action.STOP");
        mContext.startService(stopIntent);
    }

    public void pauseRecording() {
        Intent pauseIntent = new Intent(mContext, RecorderService.class);
        pauseIntent.setAction("com.video.editor.effect.recorder.action.PAUSE");
        mContext.startService(pauseIntent);
    }

    public void resumeRecording() {
        Intent resumeIntent = new Intent(mContext, RecorderService.class);
        resumeIntent.setAction("com.video.editor.effect.recorder.action.RESUME");
        mContext.startService(resumeIntent);
    }

    /**
     * Uses setValue, so it must be called on the main thread, as onActivityResult below does.
     */
    public void deniedRecord(){
        if(recorderState!=null){
            recorderState.setValue(new RecorderState(RecorderState.State.DENIED));
        }
    }

    public RecorderCallBack getCallBack() {
        return callBack;
    }


    public LiveData<RecorderState> getRecorderState() {
        return recorderState;
    }

    /**
     * Clears the stored value so an observer that attaches later receives null instead of the
     * last, already handled state.
     */
    public void postNull(){
        if(recorderState!=null){
            recorderState.setValue(null);
        }
    }



    /**
     * Class initialization creates the instance once, on the first getInstance call.
     */
    private static class RecorderManagerInstanceHolder{
        private static final RecorderManager instance=new RecorderManager();
    }
    public static RecorderManager getInstance(){
        return RecorderManagerInstanceHolder.instance;
    }

    private class RecorderCallBackImpl implements RecorderCallBack{

        /**
         * Milliseconds shown to observers, advanced by 1000 per unpaused tick.
         */
        private AtomicLong elapsedTime=new AtomicLong();
        private AtomicBoolean isRecording=new AtomicBoolean();
        private AtomicBoolean isPause=new AtomicBoolean();
        private Thread thread;

        /**
         * Resets the flags and the counter and builds, but does not start, a fresh ticker; an
         * older thread is interrupted so its sleep ends and, with isRecording now false, its loop
         * exits.
         */
        @Override
        public void onPrepare() {
            isRecording.set(false);
            isPause.set(false);
            elapsedTime.set(0);
            if(thread!=null){
                thread.interrupt();
                thread=null;
            }
            thread=new Thread(){
                @Override
                public void run() {
                    // Each tick posts one state, then sleeps for what is left of one second
                    // measured from the tick's start, so the posting work does not stretch the
                    // interval.
                    while (isRecording.get()){
                        long start=System.currentTimeMillis();
                        // Checking and posting under the same lock that onStop takes keeps a
                        // RECORDING or PAUSE tick from being posted after STOP.
                        synchronized (isRecording){
                            if(!isRecording.get()){
                                break;
                            }
                            if(isPause.get()){
                                recorderState.postValue(new RecorderState(RecorderState.State.PAUSE,elapsedTime.get()));
                            }else{
                                // getAndAdd posts the value before adding: the first tick reports
                                // 0, the second 1000, the third 2000, while paused ticks repeat
                                // the frozen value.
                                recorderState.postValue(
                                        new RecorderState(RecorderState.State.RECORDING,
                                                elapsedTime.getAndAdd(1000L)));
                            }
                        }
                        long sleepTime=1000-(System.currentTimeMillis()-start);
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            };
            recorderState.setValue(new RecorderState(RecorderState.State.PREPARE));

        }

        @Override
        public void onStart() {
            // The flag has to be true before thread.start or the loop would exit at once; a prior
            // onPrepare is needed because a Thread can be started only once.
            isRecording.set(true);
            recorderState.setValue(
                    new RecorderState(RecorderState.State.START));
            //异步
            thread.start();
        }

        @Override
        public void onStop(long elapsedTime) {
            // postValue lets this run off the main thread, and clearing the flag ends the ticker
            // loop at its next check.
            synchronized (isRecording){
                isRecording.set(false);
                recorderState.postValue(new RecorderState(RecorderState.State.STOP,elapsedTime));
            }
        }

        @Override
        public void onPause() {
            // The ticker keeps running while paused but posts PAUSE with an unchanged time.
            isPause.set(true);
        }

        @Override
        public void onResume() {
            isPause.set(false);
        }

        @Override
        public void onError(String e) {
            // Clearing the flag stops the ticker at its next check; no STOP state is posted here.
            isRecording.set(false);
            recorderState.setValue(new RecorderState(RecorderState.State.ERROR,e));
            LogUtils.eTag("tag","4444:"+e);
        }

        @Override
        public void onShotDone() {
            recorderState.setValue(new RecorderState(RecorderState.State.SHOTWDONE));
        }
    }


    /**
     * Activity without a layout that exists only to ask for the screen capture consent and hand
     * the result to RecorderService; it finishes itself after the answer.
     */
    public static class MediaProjectionRequestActivity extends BaseActivity1 {

        public static final int REQUEST_MEDIA_PROJECTION = 1;
        public static final int REQUEST_IMAGE_PROJECTION = 2;

        private MediaProjectionManager mMediaProjectionManager =
                RecorderManager.getInstance().getmMediaProjectionManager();

        public static void start(int requestType){
            Intent intent = new Intent(Utils.getApp(), MediaProjectionRequestActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("recodemode",requestType);
            Utils.getApp().startActivity(intent);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            // Stores whether the navigation bar is visible into ShotResultView.statusBarVisible
            // each time focus changes.
            ShotResultView.statusBarVisible= BarUtils.isNavBarVisible(this);
        }

        @Override
        protected void initView() {
            Window window=getWindow();
            // FLAG_NOT_TOUCHABLE lets touches pass to the windows below while the consent dialog
            // is pending.
            window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void initData() {

            if(getIntent().getIntExtra("recodemode",0)==REQUEST_MEDIA_PROJECTION){
                // Video mode needs more than 100 * 1024 * 1024 = 104,857,600 bytes free;
                // screenshot mode skips the check.
                if( VideoUtils.generateStorageSizeLong()<=100*1024*1024){
                    ToastUtils.showShort("Screen recording requires at least 100M storage space.");
                    UMEventUtils.pointItemEvent("storage", "storage", "can_not_record_low_space");
                    finish();
                    return;
                }
            }

            // The mode doubles as the request code; a missing extra gives 0, which matches neither
            // branch in onActivityResult.
            startActivityForResult(
                    mMediaProjectionManager.createScreenCaptureIntent(),
                    getIntent().getIntExtra("recodemode",0));
        }

        @Override
        protected boolean stateBar() {
            return false;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The consent's result code and data intent are passed to the service, which needs
            // both to create the projection.
            if (resultCode == Activity.RESULT_OK && data!=null) {
                if (requestCode == REQUEST_MEDIA_PROJECTION) {
                    Intent intent = new Intent(Utils.getApp().getApplicationContext(), RecorderService.class);
                    intent.setAction("com.video.editor.effect.recorder.action.PREPARE");
                    intent.putExtra("code", resultCode);
                    intent.putExtra("data", data);
                    // From Android O on, a service started from the background must be started as
                    // a foreground service.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                        startForegroundService(intent);
                    }else{
                        startService(intent);
                    }
                    UMEventUtils.event("startVideo");
                }else if(requestCode==REQUEST_IMAGE_PROJECTION){
                    Intent intent = new Intent(Utils.getApp().getApplicationContext(), RecorderService.class);
                    intent.setAction("com.video.editor.effect.recorder.action.SCREENSHOT");
                    intent.putExtra("code", resultCode);
                    intent.putExtra("data", data);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                        startForegroundService(intent);
                    }else{
                        startService(intent);
                    }
                    UMEventUtils.event("startImage");
                    UMEventUtils.pointItemEvent("analysis","picfloatBtn","shot");
                }
            }else{
                // A cancelled or empty consent result is reported to observers as DENIED.
                ToastUtils.showShort(R.string.screen_recording_permission_denied);
                RecorderManager.getInstance().deniedRecord();
            }
            // Finishes in every case, so the transparent activity never stays on top.
            finish();
        }
    }

    /**
     * Lifecycle events reported to RecorderManager; RecorderCallBackImpl maps each one to a
     * RecorderState.
     */
    public interface RecorderCallBack{

        void onPrepare();

        void onStart();

        void onStop(long elapsedTime);

        void onPause();

        void onResume();

        void onError(String error);

        void onShotDone();

    }
}
