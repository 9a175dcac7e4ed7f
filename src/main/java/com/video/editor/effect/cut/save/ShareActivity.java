/*
 * Shows the progress of a background video save, then offers play and share actions for the saved
 * file. After the first layout pass, onCreate reads a SaverParam "param" extra, starts
 * SaverService with it, registers ConvertReceiver for SaverService.ACTION_INTENT_RECEIVER
 * broadcasts, keeps the screen on and sets isSaving. The receiver turns progress and finish states
 * into Messages for InnerHandler on the main thread. The handler either updates the progress views
 * or, for a value above 100, switches to the saved panel, unregisters the receiver and stops the
 * service. Back and home actions confirm with a dialog, and share buttons send an ACTION_SEND
 * intent with a MediaStore Uri of the file.
 */
package com.video.editor.effect.cut.save;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.video.editor.effect.cut.save.guard.SaverService;
import com.bradalio.newvideo.creator.HomeActivity;
import com.bradalio.newvideo.creator.IShareNeed;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.VideoApplication;
import com.bradalio.newvideo.creator.ad.AdConstant;
import com.bradalio.newvideo.creator.ad.AdmobNaitveAd;
import com.bradalio.newvideo.creator.utils.AppDialog;
import com.bradalio.newvideo.creator.utils.LogVideo;
import com.bradalio.newvideo.creator.utils.OtherApp;
import com.bradalio.newvideo.creator.utils.OtherAppPackages2;
import com.bradalio.newvideo.creator.utils.PointEventUtil;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;
import com.bradalio.newvideo.creator.view.VideoSaveProgressView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class ShareActivity extends BaseActivity{
    private RelativeLayout saveing_info;
    private VideoSaveProgressView video_progress;
    private TextView save_progree;
    private TextView save_info;
    private TextView save_path2;
    private FrameLayout saved_info;
    private InnerHandler innerHandler;
    /**
     * Set to true once the service is started, and cleared by the finished, stopped and
     * server-finish broadcasts. While it is true, playVideo does nothing and the back and home
     * dialogs also stop the service.
     */
    private boolean isSaving = false;

    private ImageView video_thumb;
    /**
     * Output path taken from SaverParam. The progress label, media scans, thumbnail, playback and
     * every share path read it. It stays null when the param extra is missing.
     */
    private String savePath;
    private boolean isBackHome = false;
    private boolean isBackVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        gEvent("share");

        innerHandler = new InnerHandler(this);
        findViewById(R.id.share_back).setOnClickListener(view -> onBackImp());
        findViewById(R.id.share_home_v).setOnClickListener(v -> backToHome());

        // Runs on the main thread after onCreate has returned, so the content view set above is in
        // place when the views are looked up.
        getWindow().getDecorView().post(() -> {
            Intent intent = new Intent(getApplicationContext(),SaverService.class);
            SaverParam param = getIntent().getParcelableExtra("param");
            // Without a param nothing starts: no service, no receiver, isSaving stays false and
            // the progress views are never bound.
            if(param == null)
                return;

            savePath = param.savePath;
            Bundle bundle = new Bundle();
            bundle.putParcelable("param",param);
            intent.putExtras(bundle);
            // On API 26 and later, startForegroundService is used, and the platform then expects
            // the service to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            // The receiver is registered and the screen is kept on only after the service start
            // has been requested. isSaving is set last.
            initReceiver();
            acquireWakeLock();
            isSaving = true;

            // When savePath is empty, the service and receiver still run, but the view fields are
            // not looked up and no initial 0% progress is shown.
            if(TextUtils.isEmpty(savePath))
                return;
            saveing_info = (RelativeLayout) findViewById(R.id.saveing_info);
            video_progress = (VideoSaveProgressView) findViewById(R.id.video_progress);
            save_progree = (TextView) findViewById(R.id.save_progree);
            save_info = (TextView) findViewById(R.id.save_info);
            save_path2 = (TextView) findViewById(R.id.save_path2);
            saved_info = (FrameLayout) findViewById(R.id.saved_info);
            video_thumb = (ImageView) findViewById(R.id.video_thumb);
            // Shows the saving panel at 0% before any progress broadcast arrives. Step 0 does not
            // dismiss the process dialog.
            showProgress(0);
            video_thumb.setOnClickListener(v -> playVideo());
        });

        // Called directly in onCreate, independently of the posted block, so the ad loads even
        // when no param is present.
        initNative();
    }

    /**
     * Loads the native ad only when AdConstant enables it, returns a non-empty id and the layout
     * contains the ad view. Otherwise the view is left as laid out.
     */
    private void initNative(){
        AdmobNaitveAd admobNaitveAd = findViewById(R.id.native_ad);
        String oid = AdConstant.getShareNativeAd();
        if(!AdConstant.showShareNativeAd() || TextUtils.isEmpty(oid) || admobNaitveAd == null)
            return;

        admobNaitveAd.setVisibility(View.VISIBLE);
        admobNaitveAd.setOid(oid);
        admobNaitveAd.loadNativeAd();
    }

    /**
     * Ignored while saving or when the file is missing. It scans the file to get a content Uri,
     * then opens the viewer on the UI thread because the scan callback is not guaranteed to arrive
     * there. Exceptions from scanFile are swallowed.
     */
    private void playVideo(){
        if(isSaving)
            return;
        if (savePath == null) {
            return;
        }
        File file = new File(savePath);
        if (!file.exists()) {
            return;
        }
        try{
            MediaScannerConnection.
            scanFile(getApplicationContext(), new String[]{savePath}, null, (path, uri) ->
                    runOnUiThread(() -> {
                        if (uri != null) {
                            startPlayVideo(uri);
                        }
                    }));
        }catch (Exception e){
        }
    }

    private void startPlayVideo(Uri uri){
        try {
            if (uri != null) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses FLAG_KEEP_SCREEN_ON instead of a PowerManager lock, so it only holds while this window
     * is visible. It is cleared when the finished broadcast arrives.
     */
    private void acquireWakeLock(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void releaseWakeLock(){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Unregisters any previous receiver first, so repeated calls leave exactly one registered
     * instance.
     */
    private void initReceiver(){
        if(null != mConvertReceiver){
            this.unregisterReceiver(mConvertReceiver);
            mConvertReceiver = null;
        }

        IntentFilter intentFilter = new IntentFilter();
        mConvertReceiver = new ConvertReceiver();
        intentFilter.addAction(SaverService.ACTION_INTENT_RECEIVER);
        registerReceiver(mConvertReceiver, intentFilter);
    }

    /**
     * Scans the file with no callback so it shows up in media queries. Any error, including a null
     * path, is ignored.
     */
    private void scanFileSys(String path) {
        try {
            MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
        } catch (Throwable throwable) { }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check avoids unregistering twice when the handler's finish path has already
        // done it. Calling stopSaving here means leaving the screen by any route stops a save
        // still in progress.
        if(null != mConvertReceiver){
            this.unregisterReceiver(mConvertReceiver);
            mConvertReceiver = null;
        }

        stopSaving();
    }

    /**
     * The two dialogs differ only in their message and in whether stopSaving runs before
     * navigating. The home class comes from VideoApplication's IShareNeed when present, otherwise
     * HomeActivity. CLEAR_TOP with NEW_TASK brings an existing home instance forward and clears
     * the activities above it.
     */
    private void backToHome(){
        isBackHome = true;
        if(isSaving){
            new AppDialog(new AppDialog.IDialog() {
                @Override
                public void confirm(){
                    gEvent("home");
                    stopSaving();
                    Application application = getApplication();
                    IShareNeed iShareNeed = null;
                    if(application instanceof VideoApplication){
                        iShareNeed = ((VideoApplication)application).getiHome();
                    }

                    Intent intent = new Intent(ShareActivity.this, iShareNeed != null ? iShareNeed.getHomeActivity() : HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            },this,"Saving, are you sure to return to the homepage?").show();

        }else{
            new AppDialog(new AppDialog.IDialog() {
                @Override
                public void confirm(){
                    gEvent("home");
                    Application application = getApplication();
                    IShareNeed iShareNeed = null;
                    if(application instanceof VideoApplication){
                        iShareNeed = ((VideoApplication)application).getiHome();
                    }

                    Intent intent = new Intent(ShareActivity.this, iShareNeed != null ? iShareNeed.getHomeActivity() : HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            },this,"Are you sure to return to the homepage?").show();
        }
    }

    /**
     * stopService is called only when isServiceWork reports true. Any exception is printed and not
     * rethrown.
     */
    private void stopSaving(){
        try{
            if(isServiceWork()){
                Intent intent = new Intent(getApplicationContext(),
                        SaverService.class);
                stopService(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the "state" extra, defaulting to -1. A state that matches none of the branches is
     * ignored.
     */
    public class ConvertReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            int state = intent.getIntExtra("state", -1);
            if(state == SaverService.INTENT_RECEIVER_STATE_DOING){
                // Clamps progress into 0..99 so it can never be read as the finish code. For
                // example, -5 becomes 0, and 100 or 150 become 99.
                int step = intent.getIntExtra("step", 0);
                if(step < 0) step = 0;
                if(step >= 100) step = 99;

                Message message = new Message();
                message.arg1 = step;
                innerHandler.sendMessage(message);

                LogVideo.logE("Saver", "save progress:" + step);
            }else if(state == SaverService.INTENT_RECEIVER_STATE_FINISHED){
                // A duplicate finished broadcast returns here, because the first one already
                // cleared isSaving.
                if(!isSaving)
                    return;
                isSaving = false;
                scanFileSys(savePath);
                // a value above 100 tells the handler that saving has finished
                Message message = new Message();
                // 111 is just a value above 100. Any such value makes the handler take its finish
                // path.
                message.arg1 = 111;
                innerHandler.sendMessage(message);
                releaseWakeLock();
            }else if(state == SaverService.INTENT_RECEIVER_STATE_STOPED
                    || state == SaverService.INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY
                    || state == SaverService.INTENT_RECEIVER_STATE_STOPED_AUDIO_DESTROY
                    || state == SaverService.INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC
                    || state == SaverService.INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC
            ){
                if(state == SaverService.INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY
                        || state == SaverService.INTENT_RECEIVER_STATE_STOPED_AUDIO_DESTROY
                        || state == SaverService.INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC
                        || state == SaverService.INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC
                ){

                }

                // Every stop state closes the screen. onDestroy then unregisters the receiver and
                // calls stopSaving.
                isSaving = false;
                finish();
            }else if(state == SaverService.INTENT_RECEIVER_STATE_SERVER_FINISH){
                // Only clears isSaving. The views and the receiver are left as they are.
                isSaving = false;
                return;
            }
        }
    }

    /**
     * Null whenever no receiver is registered. It is set by initReceiver and cleared by onDestroy
     * and by the handler's finish path.
     */
    private ConvertReceiver mConvertReceiver;

    /**
     * Shows the saving panel with the step as bar, percentage and text. The path label is
     * share_to, app_name and the text after the last '/', so "/sdcard/Movies/a.mp4" gives "a.mp4".
     * With no '/', lastIndexOf returns -1 and the whole path is used. A null savePath throws
     * there, which is caught and printed.
     */
    private void showProgress(int step){
        saveing_info.setVisibility(View.VISIBLE);
        saved_info.setVisibility(View.INVISIBLE);

        video_progress.setCurrent(step);
        save_progree.setText(step+"%");
        save_info.setText("Save Video："+step+"%");

        try{
            String suffix = savePath.substring(savePath.lastIndexOf('/') + 1);
            String info = getResources().getString(R.string.share_to) + " : "
                    + getResources().getString(R.string.app_name) + "/" + "\n" + suffix;
            save_path2.setText(info);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Swaps to the saved panel. If the file exists, it scans the file and loads its thumbnail with
     * Glide on the UI thread, then binds the share buttons. A missing file returns before
     * initShare, leaving the share buttons without listeners.
     */
    private  void showSave(){
        saveing_info.setVisibility(View.GONE);
        saved_info.setVisibility(View.VISIBLE);

        File file = new File(savePath);
        if(!file.exists()){
            return;
        }
        try{
            MediaScannerConnection.
                    scanFile(getApplicationContext(), new String[]{savePath}, null, (path, uri) ->
                            runOnUiThread(() -> {
                                if (uri != null) {
                                    Glide.with(this).load(uri).into(video_thumb);
                                }
                            }));
        }catch (Exception e){
        }

        String suffix = savePath.substring(savePath.lastIndexOf('/') + 1);
        String info = getResources().getString(R.string.share_to) + " : "
                + getResources().getString(R.string.app_name) + "/" + "\n" + suffix;

        initShare();
    }

    private void initShare(){
        findViewById(R.id.share_instagram).setOnClickListener(new instagramOnClickListener());
        findViewById(R.id.share_facebook).setOnClickListener(new facebookOnClickListener());
        findViewById(R.id.share_twitter).setOnClickListener(new twitterOnClickListener());
        // The share_youtube button uses emailOnClickListener, which targets
        // OtherAppPackages2.youtubePackage.
        findViewById(R.id.share_youtube).setOnClickListener(new emailOnClickListener());
        findViewById(R.id.share_more).setOnClickListener(new moreOnClickListener());
    }

    private boolean isServiceWork() {
        // Passes SaverService.ACTION_INTENT_RECEIVER as the class name to look for among running
        // services.
        String serviceName = SaverService.ACTION_INTENT_RECEIVER;
        return isServiceWork(this,serviceName);
    }

    /**
     * Walks ActivityManager's running-service list and returns true at the first entry whose
     * component class name equals serviceName. A null or empty list returns false. On API 26 and
     * later this list holds only the caller's own services.
     */
    public boolean isServiceWork(Context context, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        if (runningService == null || runningService.size()<=0) {
            return isWork;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // The hardware back key gets the same confirmation as the toolbar back button. Returning
        // true consumes the key so the default finish does not run.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackImp();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Mirrors backToHome: the confirmation finishes this screen and also stops the service only
     * while saving is in progress.
     */
    private void onBackImp(){
        isBackVideo = true;
        if(isSaving){
            new AppDialog(new AppDialog.IDialog() {
                @Override
                public void confirm(){
                    gEvent("back");
                    stopSaving();
                    finish();
                }
            },this,"Saving,are you sure to back?").show();

        }else{
            new AppDialog(new AppDialog.IDialog() {
                @Override
                public void confirm(){
                    gEvent("back");
                    finish();
                }
            },this,"Are you sure to back?").show();
        }
    }

    /**
     * Logs the event name under a fixed category and key. Exceptions are printed so that analytics
     * failures never interrupt navigation.
     */
    private void gEvent(String event){
        try{
            PointEventUtil.pointItemEvent(this,"CommonRate","Share2EditOrHome",event);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static, holding only a weak reference, so pending messages do not keep a destroyed activity
     * reachable. The no-arg constructor binds to the Looper of the creating thread. Since the
     * handler is built in onCreate, handleMessage runs on the main thread, where views may be
     * touched.
     */
    public static class InnerHandler extends Handler {
        private WeakReference<ShareActivity> weakReference;

        public InnerHandler(ShareActivity shareActivity){
            super();
            weakReference = new WeakReference<>(shareActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShareActivity shareActivity = weakReference.get();
            if(shareActivity == null)
                return;
            boolean isFinish = false;
            // arg1 carries 0..99 for progress or a value above 100 for finish. Any positive value
            // dismisses the process dialog, but 0 leaves it showing.
            int step = msg.arg1;
            if(step > 0)
                shareActivity.dismissProcessDialog();
            // On the finish path, it shows the saved panel and calls IShareNeed.shareOp with this
            // activity. Exceptions from that step are printed.
            if(step > 100){
                shareActivity.showSave();
                isFinish = true;
                try{
                    Application application = shareActivity.getApplication();
                    if(application instanceof  VideoApplication){
                        IShareNeed iShareNeed = ((VideoApplication)application).getiHome();
                        if(iShareNeed != null){
                            iShareNeed.shareOp(shareActivity);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                shareActivity.showProgress(step);
            }
            // Unregisters the receiver before stopping the service, so later broadcasts never
            // reach this screen. That includes stop states, whose branch would call finish.
            if(isFinish){
                try{
                    if(null != shareActivity.mConvertReceiver){
                        shareActivity.unregisterReceiver(shareActivity.mConvertReceiver);
                        shareActivity.mConvertReceiver = null;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                shareActivity.stopSaving();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Each app-specific listener passes its package name to shareVideo, which checks the install
     * and the file.
     */
    private class instagramOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            shareVideo(OtherAppPackages2.instagramPackage);
        }
    }

    private class facebookOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            shareVideo(OtherAppPackages2.facebookPackage);
        }
    }

    private class twitterOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            shareVideo(OtherAppPackages2.twitterPackage);
        }
    }

    /**
     * Shares without a package or install check, handing off to MoreShare so any app that accepts
     * the intent can receive it.
     */
    private class moreOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (savePath == null) {
                return;
            }
            File file = new File(savePath);
            if (!file.exists()) {
                return;
            }
            try {
                // Inserting the DATA column into MediaStore yields a content Uri. An exception
                // aborts without any fallback. A null Uri falls through to a media scan.
                ContentValues videoContentValues = new ContentValues(1);
                videoContentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                Uri uri = getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoContentValues);
                if ( uri != null) {
                    MoreShare(uri);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                // The scan callback calls MoreShare directly, without runOnUiThread, unlike
                // playVideo.
                MediaScannerConnection.
                        scanFile(getApplicationContext(), new String[]{savePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                if (uri != null) {
                                    MoreShare(uri);
                                }
                            }
                        });
            } catch (Exception e) {
            }
        }
    }

    private class emailOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Unlike shareVideo, it builds the File without a null check on savePath.
            File file = new File(savePath);
            if (file.exists()) {
                shareVideo(OtherAppPackages2.youtubePackage);
            }
        }
    }

    /**
     * Guards run in order: empty package, null path, missing file, then app not installed, which
     * shows a toast. After that, a MediaStore insert gives the Uri. An insert exception aborts,
     * and a null Uri falls back to a scan whose callback shares when it gets a Uri.
     */
    public void shareVideo(String appPackeage) {
        if (appPackeage == null || appPackeage.length() <= 0) {
            return;
        }
        if (savePath == null) {
            return;
        }
        final File file = new File(savePath);
        if (!file.exists()) {
            return;
        }
        boolean isHaveIns = OtherApp.isInstalled(this, appPackeage);
        if (!isHaveIns) {
            Toast.makeText(this, "app not installed", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ContentValues videoContentValues = new ContentValues(1);
            videoContentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            Uri uri = getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoContentValues);
            if ( uri != null) {
                shareToInstagram(appPackeage, uri);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            MediaScannerConnection.
            scanFile(getApplicationContext(), new String[]{savePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (uri != null) {
                        shareToInstagram(appPackeage, uri);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * setPackage(null) leaves the target open to any app handling ACTION_SEND with video/mp4.
     * NEW_TASK is added, and a failure shows a short error toast.
     */
    private void MoreShare(Uri Uri){
        try {
            Intent textIntent1 = new Intent();
            textIntent1.setAction("android.intent.action.SEND");
            textIntent1.putExtra("android.intent.extra.STREAM", Uri);
            textIntent1.setPackage(null);
            textIntent1.setType("video/mp4");
            textIntent1.putExtra("android.intent.extra.TITLE", "Share Video");
            textIntent1.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name));
            textIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(textIntent1);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(R.string.tips_share_error);
        }
    }
    /**
     * Sends the Uri to the given package, not only Instagram, and starts it for a result with
     * request code 10001. A failure, such as no matching activity in that package, shows the error
     * toast.
     */
    private void shareToInstagram(String appPackeage, Uri uri) {
        try {
            Intent textIntent1 = new Intent();
            textIntent1.setAction("android.intent.action.SEND");
            textIntent1.putExtra("android.intent.extra.STREAM", uri);
            textIntent1.setPackage(appPackeage);
            textIntent1.setType("video/mp4");
            textIntent1.putExtra("android.intent.extra.TITLE", "Share Video");
            textIntent1.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name));
            textIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(textIntent1, 10001);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(R.string.tips_share_error);
        }
    }
}
