/*
 * Runs as a started foreground service that captures the screen through MediaProjection, driven
 * entirely by intent actions sent to onStartCommand. For video, PREPARE goes foreground and stores
 * the projection grant. START builds a MediaRecorder and mirrors the screen into its surface
 * through a virtual display, and STOP tears everything down, then registers the MP4 in the app's
 * video list and MediaStore. Screenshots mirror the screen into an ImageReader instead, save a
 * frame as JPEG and index it the same way. They run either as a standalone session (SHOT) or on a
 * live recording projection (SHOT_IN_CAPTURE). The flags isPrepared, isRecording, isStart and
 * isOneShot guard against repeated or out-of-order actions, and results flow back through the
 * RecorderManager callback.
 */
package com.quanevex.screen.recorder.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.quanevex.screen.recorder.database.image.ImageItem;
import com.quanevex.screen.recorder.database.image.ImageListDataSource;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.database.video.VideoListDataSource;
import com.quanevex.screen.recorder.recorder.RecorderManager;
import com.quanevex.screen.recorder.recorder.config.MediaRecorderConfig;
import com.quanevex.screen.recorder.recorder.config.MediaRecorderConfigManager;
import com.quanevex.screen.recorder.recorder.notification.Notifications;
import com.quanevex.screen.recorder.ui.activity.RecordResultActivity;
import com.quanevex.screen.recorder.uper.ShotResultView;
import com.quanevex.screen.recorder.utils.RecorderDelayUtils;
import com.bradalio.newvideo.creator.utils.LogVideo;
import com.bradalio.newvideo.creator.view.Utils;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecorderService extends Service {
    public static final String TAG = "RecorderService";

    /**
     * Action strings the caller sets on the start intent; PREPARE and SHOT also read the
     * projection result from the "code" int extra and the "data" parcelable extra.
     */
    public static final String ACTION_PREPARE = "com.video.editor.effect.recorder.action.PREPARE";
    public static final String ACTION_START = "com.video.editor.effect.recorder.action.START";
    public static final String ACTION_PAUSE = "com.video.editor.effect.recorder.action.PAUSE";
    public static final String ACTION_RESUME = "com.video.editor.effect.recorder.action.RESUME";
    public static final String ACTION_STOP = "com.video.editor.effect.recorder.action.STOP";
    public static final String ACTION_TOOL = "com.video.editor.effect.recorder.action.TOOL";
    public static final String ACTION_SHOT = "com.video.editor.effect.recorder.action.SCREENSHOT";
    public static final String ACTION_SHOT_IN_CAPTURE = "com.video.editor.effect.recorder.action.SCREENSHOT_IN_CAPTURE";

    /**
     * Shared by recording and screenshot modes, so each startForeground call replaces the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 8191;

    /**
     * isPrepared is set by PREPARE and isRecording once MediaRecorder.start succeeds;
     * destroyMediaProjection clears both, so any error returns the service to the unprepared
     * state.
     */
    private boolean isRecording = false;
    private boolean isPrepared = false;

    /**
     * Projection grant copied from the start intent; getMediaProjection is called with it later,
     * in startCapturing or in the SHOT branch.
     */
    private int resultCode;
    private Intent data;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    /**
     * mVirtualDisplay feeds the MediaRecorder surface while recording; picDisplay feeds the
     * ImageReader for screenshots, so both can exist on one projection at the same time.
     */
    private VirtualDisplay mVirtualDisplay,picDisplay;
    private MediaRecorder mMediaRecorder;
    private RecorderManager.RecorderCallBack callBack;
    private MediaRecorderConfig config;
    private Notifications mNotifications;
    /**
     * Full path of the current MP4, set in startCapturing and read again by stopRecording and
     * indexFile.
     */
    private String saveFile;

    private MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
        }
    };

    /**
     * Bound to the main looper, so the MediaScanner completion callbacks, which may arrive on
     * another thread, pass their follow-up to the main thread as an empty message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            showShareNotification();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what the system delivers when it restarts the service; it is ignored
        // without touching any state.
        if (null == intent)
            return super.onStartCommand(intent, flags, startId);
        String action = intent.getAction();
        // A missing action counts as an error, and onErrorMsg also tears down any active recording
        // and stops the service.
        if (TextUtils.isEmpty(action)) {
            onErrorMsg("error start service: no action");
            return super.onStartCommand(intent, flags, startId);
        }

        switch (action) {
            case ACTION_PREPARE:
                //prepare record ,get back data
                if (!isPrepared) {
                    // Going foreground comes first; on Android 10 and later the mediaProjection
                    // service type is passed so the projection obtained later is permitted.
                    mNotifications = new Notifications(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startForeground(NOTIFICATION_ID, mNotifications.createNotification(0), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                    } else {
                        startForeground(NOTIFICATION_ID, mNotifications.createNotification(0));
                    }
                    mMediaProjectionManager = RecorderManager.getInstance().getmMediaProjectionManager();
                    callBack = RecorderManager.getInstance().getCallBack();
                    // Only the grant is stored here, with -1 as the fallback when the extra is
                    // absent; the MediaProjection itself is created in startCapturing.
                    resultCode = intent.getIntExtra("code", -1);
                    data = intent.getParcelableExtra("data");
                    isPrepared = true;
                    RecorderDelayUtils.getInstance().start();
                    if (null != callBack)
                        callBack.onPrepare();
                }
                break;
            case ACTION_START:
                //start record
                if (!isRecording) {
                    // START before PREPARE reports an error, which via onErrorMsg also stops the
                    // service.
                    if (isPrepared)
                        startCapturing();
                    else
                        onErrorMsg("recorder not call prepared");
                }
                break;
            case ACTION_STOP:
                //stop record
                if (isRecording)
                    stopRecording();
                else
                    onErrorMsg("recorder not call start");
                break;
            case ACTION_PAUSE:
                //pause record (only android 7.0 or above)
                pauseScreenRecording();
                break;
            case ACTION_RESUME:
                //resume record (only android 7.0 or above)
                resumeScreenRecording();
                break;
            case ACTION_SHOT_IN_CAPTURE:
                // isOneShot blocks overlapping requests until releasePicAlative clears it. This
                // branch reuses whatever projection and config are live; if either is absent,
                // picShot only clears the flag.
                if(!isOneShot){
                    isOneShot=true;
                    picShot(false);
                }
                break;
            case ACTION_SHOT:
                // Standalone screenshot session: goes foreground with the shot notification,
                // creates its own config and projection, and passes isFinish=true so the service
                // stops itself after saving. isStart stays set until that final release.
                if(!isStart) {
                    callBack = RecorderManager.getInstance().getCallBack();
                    mNotifications = new Notifications(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startForeground(NOTIFICATION_ID, mNotifications.createShotNotification(0), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                    } else {
                        startForeground(NOTIFICATION_ID, mNotifications.createShotNotification(0));
                    }
                    mMediaProjectionManager = RecorderManager.getInstance().getmMediaProjectionManager();
                    resultCode = intent.getIntExtra("code", -1);
                    data = intent.getParcelableExtra("data");
                    isStart = true;
                    config = MediaRecorderConfigManager.getInstance().createConfig();
                    // If the grant yields no projection, picShot sees null and its release call
                    // stops the service.
                    mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
                    if (null != mMediaProjection)
                        mMediaProjection.registerCallback(mProjectionCallback, new Handler());
                    picShot(true);
                }
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    //暂停录屏
    @TargetApi(Build.VERSION_CODES.N)
    private void pauseScreenRecording() {
        if (mMediaRecorder != null) {
            mMediaRecorder.pause();
            mNotifications.setState(ACTION_PAUSE);
            mNotifications.show();
            if (callBack != null) {
                callBack.onPause();
            }
        } else {
            onErrorMsg("error status");
        }
    }

    //恢复录屏
    @TargetApi(Build.VERSION_CODES.N)
    private void resumeScreenRecording() {
        if (mMediaRecorder != null) {
            mMediaRecorder.resume();
            mNotifications.setState(ACTION_RESUME);
            mNotifications.show();
            if (callBack != null) {
                callBack.onResume();
            }
        } else {
            onErrorMsg("error status");
        }
    }

    /**
     * Order matters here. initRecorder configures and prepares the recorder before its surface is
     * handed to createVirtualDisplay, and start runs only after the display exists. Every failure
     * step routes to onErrorMsg.
     */
    private void startCapturing() {
        mMediaRecorder = new MediaRecorder();
        // Runtime recorder errors go through onErrorMsg, which also ends the recording and stops
        // the service.
        mMediaRecorder.setOnErrorListener((mr, what, extra) ->
                onErrorMsg("MediaRecorder error:" + what)

        );
        mMediaRecorder.setOnInfoListener((mr, what, extra) -> {

        });
        config = MediaRecorderConfigManager.getInstance().createConfig();
        File saveFolder = new File(config.getSavePath());
        // A failed mkdirs aborts before any projection exists; the MediaRecorder just created is
        // released by onErrorMsg's teardown.
        if (!saveFolder.exists()) {
            boolean success = saveFolder.mkdirs();
            if (!success) {
                onErrorMsg("Save path does not exist and cannot be created");
                return;
            }
        }
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        // Example: a 1080x2340 config gives Screenshots-<yyyyMMdd-HHmmss>-1080x2340.mp4 inside the
        // save folder. The size in the name is the config's, taken before initRecorder rounds it
        // to even values.
        saveFile = saveFolder + File.separator + "Screenshots-" + format.format(now) + "-" + config.getWidth() + "x" + config.getHeight() + ".mp4";
        config.setSaveFile(saveFile);
        // A null projection here means the grant was not usable and is reported as "denied".
        mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
        if (mMediaProjection != null) {
            if (initRecorder(config)) {
                try {
                    mMediaProjection.registerCallback(mProjectionCallback, new Handler());
                    mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenRecorder-display0",
                            config.getWidth(), config.getHeight(), config.getDensityDpi(), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
                    mMediaRecorder.start();
                    // isRecording becomes true only after start returns; exceptions from display
                    // creation or start leave it false and go to onErrorMsg.
                    isRecording = true;
                    if (callBack != null) {
                        callBack.onStart();
                    }
                } catch (Exception e) {
                    onErrorMsg("MediaRecorder start with an exception");
                }
            } else {
                onErrorMsg("MediaRecorder start with an exception");
            }
        } else {
            onErrorMsg("denied");
        }
    }


    /**
     * Screenshot state. mImageReader and picDisplay live for one capture, and IMAGES_PRODUCED
     * counts frames since the last release. isStart marks a standalone SHOT session and isOneShot
     * an in-recording capture in progress.
     */
    ImageReader mImageReader;
    private int IMAGES_PRODUCED=0;
    private boolean isStart=false;
    private boolean isOneShot=false;
    /**
     * Mirrors the screen into a one-image RGBA ImageReader and saves a frame as JPEG from its
     * listener. isFinish=true is standalone mode, where projection and service are shut down
     * afterwards; false releases only the reader and picDisplay.
     */
    private void picShot(final boolean isFinish){
        // Without config or projection there is nothing to capture; the release still clears
        // isOneShot and, in standalone mode, stops the service.
        if(null==config||null==mMediaProjection) {
            releasePicAlative(isFinish);
            return;
        }
        LogUtils.e("picShot111111");
        int windowWidth =ScreenUtils.getScreenWidth();//屏幕宽度
        int windowHeight = ScreenUtils.getScreenHeight();//屏幕高度
        // Dimensions are rounded down to even numbers, e.g. a 1081-pixel width becomes 1080.
        int screenWidth = windowWidth% 2 != 0 ? windowWidth - 1 : windowWidth;
        int screenHeight = windowHeight% 2 != 0? windowHeight - 1 : windowHeight;
        // Drops any reader and display left from an earlier capture and resets IMAGES_PRODUCED to
        // 0 before the new ones are made.
        releasePicAlative(false);
        LogUtils.e("picShot2222222");
        // maxImages is 1, so only one frame can be held at a time; try-with-resources closes each
        // acquired frame so the next can arrive.
        mImageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
        LogUtils.e("picShot333333");
        picDisplay = mMediaProjection.createVirtualDisplay("ScreenRecorder-display1",
                screenWidth, screenHeight,config.getDensityDpi() , DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR
                , mImageReader.getSurface() , null, null);
        LogUtils.e("picShot444444");
        // With a null handler the listener runs on the calling thread's looper; onStartCommand
        // runs on the main thread, so saving and indexing happen there too.
        mImageReader.setOnImageAvailableListener((reader)->{

            try (Image image = reader.acquireLatestImage()) {//此处接收ImageReader生成的图片流
                LogUtils.e("picShot555555");
                if (image != null) {
                    String.valueOf(System.currentTimeMillis());
                    Log.e("captured image: ", String.valueOf(++IMAGES_PRODUCED));
                    // Standalone mode saves only every tenth frame, so the first file is written
                    // on frame 10; in-recording mode saves the first frame it gets. After a save,
                    // releasePicAlative closes the reader and display.
                    if(IMAGES_PRODUCED %10==0||!isFinish) {
                        File jpg = new File(config.getShotSavePath());
                        if (!jpg.exists()) {
                            boolean success = jpg.mkdirs();
                            if (!success) {
                                // The return exits only this listener call; onErrorMsg has already
                                // torn down the recorder and projection and stopped the service.
                                onErrorMsg("Save path does not exist and cannot be created:"+config.getShotSavePath());
                                return;
                            }
                        }
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
                        // Produces Screenshots-<yyyyMMdd-HHmmss>.jpg inside the shot folder from
                        // the config.
                        String savedPath = jpg + File.separator + "Screenshots-" + format.format(new Date()) + ".jpg";
                        this.saveJpeg(image, savedPath);
                        indexImageFile(savedPath);
                        releasePicAlative(isFinish);
                        if(null!=callBack){
                            callBack.onShotDone();
                        }
                    }
                    image.close();
                }
                LogUtils.e("picShot666666");
            } catch (Exception e) {
                e.printStackTrace();
                this.releasePicAlative(isFinish);
                LogUtils.e("picShotError",e.getMessage());
            }
        }, null);
    }


    /**
     * Each resource is null-checked and nulled, so repeated calls do nothing extra. Only
     * isFinish=true stops the projection, leaves foreground and stops the service, and it clears
     * isStart for the next SHOT.
     */
    private void releasePicAlative(boolean isFinish) {
        try {
            isOneShot=false;
            if (null != mImageReader) {
                mImageReader.close();
                mImageReader = null;
            }
            if (null != picDisplay) {
                picDisplay.release();
                picDisplay = null;
            }
            IMAGES_PRODUCED = 0;
            if (isFinish) {
                if (null != mMediaProjection) {
                    mMediaProjection.unregisterCallback(mProjectionCallback);
                    mMediaProjection.stop();
                    mMediaProjection = null;
                }
                this.stopForeground(true);
                this.stopSelf();
                isStart = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the size from mImageReader, so it must run before releasePicAlative nulls the reader.
     * RGBA rows can be padded, so the bitmap is built wide enough and cropped. Example: width
     * 1080, pixelStride 4, rowStride 4352 give prw 32, a bitmap 1080+32/4 = 1088 wide, cropped to
     * 1080.
     */
    private void saveJpeg(Image image, String strCaptureFilePath) {
        try {
            int width = mImageReader.getWidth();
            int height = mImageReader.getHeight();
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            //每个像素的间距
            int pixelStride =planes[0].getPixelStride();
            //总的间距
            int rowStride = planes[0].getRowStride();
            int prw = rowStride - pixelStride * width;
            Bitmap bitmap = Bitmap.createBitmap(width + prw / pixelStride, height , Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            if (prw > 0) {
                Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, width, height );
                bitmap.recycle();
                bitmap = cropped;
            }
            // A false result from ImageUtils.save becomes an exception so the caller's catch
            // handles it like any other failure.
            if (!ImageUtils.save(bitmap, strCaptureFilePath, Bitmap.CompressFormat.JPEG)) {
                throw new IllegalStateException("save failed: " + strCaptureFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Teardown comes first because MediaRecorder.stop finalizes the MP4; only then are the file
     * indexed and its duration read for the callback.
     */
    private void stopRecording() {
        destroyMediaProjection();
        indexFile();
        long duration = Utils.getMediaDuration(saveFile);
        if (callBack != null) {
            callBack.onStop(duration);
        }
    }

    /**
     * Every error path also runs full teardown, so the service stops even for reports such as a
     * missing action.
     */
    private void onErrorMsg(String msg) {
        destroyMediaProjection();
        if (callBack != null) {
            callBack.onError(msg);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Releases in dependency order: the recorder, then the virtual display feeding its surface,
     * then the projection. The flags are cleared after the finally block, leaving the service
     * unprepared after a normal return.
     */
    private void destroyMediaProjection() {
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
            }
        } catch (RuntimeException stopException) {
            //thrown when stop() is called although recording never really started
        } finally {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mMediaProjection != null) {
                mMediaProjection.unregisterCallback(mProjectionCallback);
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            stopForeground(true);
            stopSelf();
        }
        isRecording = false;
        isPrepared = false;
    }

    /**
     * Records the finished MP4 in three places: the app's own video list, the result screen and
     * the system MediaStore. If config is null, the stored width and height keep their defaults.
     */
    private void indexFile() {
        File recordedFile = new File(saveFile);
        VideoItem videoItem = new VideoItem();
        videoItem.name = recordedFile.getName();
        videoItem.path = recordedFile.getAbsolutePath();
        videoItem.fromRecorder = true;
        videoItem.createTime = recordedFile.lastModified();
        videoItem.updateTime = videoItem.createTime;
        if (null != config) {
            videoItem.videoWidth = config.getWidth();
            videoItem.videoHeight = config.getHeight();
        }
        VideoListDataSource.getInstance().insert(videoItem);
        RecordResultActivity.start(videoItem.path);
        List<String> fileList = new ArrayList<>();
        fileList.add(saveFile);
        String[] resultArray = fileList.toArray(new String[fileList.size()]);
        try {
            Uri uri;
            // external_primary addresses the primary external volume on Android 10 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 高版本使用 MediaStore.Video.Media.getContentUri("external_primary")
                uri = MediaStore.Video.Media.getContentUri("external_primary");
            } else {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            //准备插入新的video信息
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Video.Media.DATA, recordedFile.getAbsolutePath());
            // Duration is measured from the file again here, separately from the value
            // stopRecording passes to the callback.
            values.put(MediaStore.Video.Media.DURATION, Utils.getMediaDuration(saveFile));
            //插入系统相册
            Uri insertUri = getContentResolver().insert(uri, values);
            // Only when the provider rejects the insert does the MediaScanner fallback run; its
            // callback posts an empty message so the handler reacts on the main looper.
            if (insertUri == null) {
                MediaScannerConnection.scanFile(getApplicationContext(), resultArray, null, ((String path, Uri uri1) -> {
                    LogVideo.logE("tag", "path:" + path + "  uri:" + uri1);
                    mHandler.obtainMessage().sendToTarget();
                }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same indexing as indexFile but for a JPEG and without a duration; the data source receives
     * ShotResultView::start together with the item.
     */
    private void indexImageFile(String path) {
        File recordedFile = new File(path);
        ImageItem imageItem = new ImageItem();
        imageItem.name = recordedFile.getName();
        imageItem.path = recordedFile.getAbsolutePath();
        imageItem.fromRecorder = true;
        imageItem.createTime = recordedFile.lastModified();
        imageItem.updateTime = imageItem.createTime;
        ImageListDataSource.getInstance().insertWithReturn(ShotResultView::start, imageItem);
        List<String> fileList = new ArrayList<>();
        fileList.add(path);
        String[] resultArray = fileList.toArray(new String[fileList.size()]);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 高版本使用 MediaStore.Images.Media.getContentUri("external_primary")
                uri = MediaStore.Images.Media.getContentUri("external_primary");
            } else {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            //准备插入新的图片信息
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.DATA, recordedFile.getAbsolutePath());
            //插入系统相册
            Uri insertUri = getContentResolver().insert(uri, values);
            if (insertUri == null) {
                MediaScannerConnection.scanFile(getApplicationContext(), resultArray, null, ((String scannedPath, Uri uri1) -> {
                    LogVideo.logE("tag", "path:" + scannedPath + "  uri:" + uri1);
                    mHandler.obtainMessage().sendToTarget();
                }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showShareNotification() {

    }

    /**
     * Follows MediaRecorder's required call order: sources, then output format, then output file,
     * encoders and sizes, then prepare. The audio source goes before the video source and the
     * audio encoder after the format, both only when audio is enabled. Any exception returns
     * false, which startCapturing reports.
     */
    private boolean initRecorder(MediaRecorderConfig config) {

        try {
            if (config.isAudioEnable()) {
                mMediaRecorder.setAudioSource(config.getAudioSource());
                mMediaRecorder.setAudioEncodingBitRate(config.getAudioBitRate());
                mMediaRecorder.setAudioSamplingRate(config.getAudioSamplingRate());
                mMediaRecorder.setAudioChannels(config.getAudioChannel());
            }
            mMediaRecorder.setVideoSource(config.getVideoSource());
            mMediaRecorder.setOutputFormat(config.getVideoOutputFormat());
            mMediaRecorder.setOutputFile(config.getSaveFile());
            if (config.isAudioEnable()) {
                mMediaRecorder.setAudioEncoder(config.getAudioEncoder());
            }
            int videoWidth = config.getWidth();
            int videoHeight = config.getHeight();
            // Odd sizes are rounded down to even, e.g. 721 becomes 720.
            videoWidth = videoWidth % 2 != 0 ? videoWidth - 1 : videoWidth;
            videoHeight = videoHeight % 2 != 0 ? videoHeight - 1 : videoHeight;
            mMediaRecorder.setVideoSize(videoWidth, videoHeight);
            mMediaRecorder.setVideoEncoder(config.getBestVideoEncoder());
            // Caps the output file at the free space the config reports.
            mMediaRecorder.setMaxFileSize(config.getFreeSpaceInBytes());
            mMediaRecorder.setVideoEncodingBitRate(config.getVideoBitrate());
            mMediaRecorder.setVideoFrameRate(config.getVideoFPS());
            mMediaRecorder.prepare();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only when both the microphone and storage permission groups are granted.
     */
    private boolean hasPermissions() {
        return PermissionUtils.isGranted(PermissionConstants.getPermissions("MICROPHONE"))
                && PermissionUtils.isGranted(PermissionConstants.getPermissions("STORAGE"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
