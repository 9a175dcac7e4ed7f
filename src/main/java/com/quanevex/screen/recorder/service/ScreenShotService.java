/*
 * Foreground service that takes one screenshot through MediaProjection and writes it as a JPEG.
 * onStartCommand goes foreground, reads the screen-capture permission result from the intent
 * extras and calls startCapturing. startCapturing builds a timestamped path, creates an
 * ImageReader and mirrors the screen into its surface through a virtual display. Its frame
 * listener saves one frame and then calls destroyMediaProjection, which releases the reader,
 * display and projection and stops the service. The isStart flag shares state between these steps
 * so that a second start command is ignored while a capture is running.
 */
package com.quanevex.screen.recorder.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.quanevex.screen.recorder.recorder.RecorderManager;
import com.quanevex.screen.recorder.recorder.config.MediaRecorderConfig;
import com.quanevex.screen.recorder.recorder.config.MediaRecorderConfigManager;
import com.quanevex.screen.recorder.recorder.notification.Notifications;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenShotService extends Service {
    public static final String TAG = ScreenShotService.class.getSimpleName();
    public static final String ACTION_SHOT = "com.video.editor.effect.recorder.action.SCREENSHOT";
    /**
     * Counts frames acquired by the listener and is never reset in teardown, so a save happens
     * only when the running count reaches a multiple of ten.
     */
    private int IMAGES_PRODUCED = 0;
    private Intent data;
    private int resultCode;
    private String saveFile;
    private MediaProjectionManager mMediaProjectionManager;

    private ImageReader mImageReader;
    private VirtualDisplay mVirtualDisplay;
    private MediaProjection mMediaProjection;
    private Notifications mNotifications;

    /**
     * Set when a capture starts and cleared at the end of destroyMediaProjection.
     */
    private boolean isStart = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (TextUtils.equals(intent.getAction(), ACTION_SHOT)) {
                if (!isStart) {
                    mNotifications = new Notifications(this);
                    // Android Q and later use the overload that declares the media projection
                    // foreground type. Both branches use notification id 8191.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startForeground(8191, mNotifications.createShotNotification(0),
                                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                    } else {
                        startForeground(8191, mNotifications.createShotNotification(0));
                    }
                    mMediaProjectionManager = RecorderManager.getInstance().getmMediaProjectionManager();
                    // "code" and "data" carry the result of the screen-capture consent request. -1
                    // is only the fallback when the code extra is absent.
                    this.resultCode = intent.getIntExtra("code", -1);
                    this.data = intent.getParcelableExtra("data");
                    isStart = true;
                    this.startCapturing();
                }
            } else {
                // Any other action goes straight to teardown. A null intent skips both branches
                // and only returns the default start mode.
                onErrorMsg("error start service: no action");
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Order matters here: the reader must exist before the virtual display, because its surface is
     * the display's output.
     */
    private void startCapturing() {
        MediaRecorderConfig config = MediaRecorderConfigManager.getInstance().createConfig();
        File fileFolder = new File(config.getShotSavePath());
        if (!fileFolder.exists()) {
            boolean createResult = fileFolder.mkdirs();
            // If the folder cannot be created, the method returns before any projection is
            // requested, and onErrorMsg still stops the foreground state and the service.
            if (!createResult) {
                onErrorMsg("Save path does not exist and cannot be created");
                return;
            }
        }
        // The name has one-second resolution, so two shots taken within the same second resolve to
        // the same path.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        this.saveFile = fileFolder + File.separator + "Screenshots-" + format.format(new Date()) + ".jpg";
        config.setSaveFile(saveFile);
        // A null projection is treated as a denied permission.
        this.mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);

        if (this.mMediaProjection != null) {

            boolean initRecorder = this.initRecorder(config);
            if (initRecorder) {
                try {
                    // The callback is registered before the virtual display is created, as newer
                    // platform levels require. new Handler() binds to the calling thread's looper,
                    // the main thread here.
                    this.mMediaProjection.registerCallback(this.mProjectionCallback, new Handler());
                    // The display gets the raw config size, while the reader may be one pixel
                    // smaller per axis after rounding in initRecorder.
                    this.mVirtualDisplay = this.mMediaProjection.createVirtualDisplay("ScreenRecorder-display1",
                            config.getWidth(),
                            config.getHeight(),
                            config.getDensityDpi(),
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                            this.mImageReader.getSurface(),
                            null,
                            null);
                    // A null handler delivers frames on the calling thread's looper.
                    this.mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                        @Override
                        public void onImageAvailable(ImageReader imageReader) {
                            Image image = null;

                            try {
                                //load screenshot
                                image = imageReader.acquireLatestImage();
                                if (image != null) {
                                    String filePath = String.valueOf(System.currentTimeMillis());
                                    IMAGES_PRODUCED++;
                                    Log.e("captured image: ", String.valueOf(IMAGES_PRODUCED));
                                    //save every tenth captured frame
                                    if (IMAGES_PRODUCED % 10 == 0) {
                                        // The save runs before stopRecording because saveJpeg
                                        // reads the reader's width and height, and teardown closes
                                        // the reader and nulls the field.
                                        saveJpeg(image, saveFile);
                                        stopRecording();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (image != null) {
                                    image.close();
                                }
                            }
                        }
                    }, null);
                } catch (Exception e) {
                    onErrorMsg("msg 111");
                }
            } else {
                onErrorMsg("msg 222");
            }
        } else {
            onErrorMsg("denied");
        }
    }

    /**
     * Converts the first plane to a bitmap, allowing for rows that may be padded past the visible
     * width.
     */
    private void saveJpeg(Image image, String saveFile) {
        try {
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            //每个像素的间距
            int pixelStride = planes[0].getPixelStride();
            //总的间距
            int rowStride = planes[0].getRowStride();
            // Example: width 1080, pixelStride 4 and rowStride 4352 give rowPadding 4352 − 4320 =
            // 32 bytes. The bitmap is then 1088 wide, so each bitmap row lines up with one buffer
            // row, and the crop below trims it back to 1080.
            int rowPadding = rowStride - pixelStride * this.mImageReader.getWidth();
            Bitmap bitmap = Bitmap.createBitmap(this.mImageReader.getWidth() + rowPadding / pixelStride, this.mImageReader.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            if (rowPadding != 0) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, this.mImageReader.getWidth(), this.mImageReader.getHeight());
            }
            // Any failure is only printed, so stopRecording still runs and the service stops even
            // if no file was written.
            ImageUtils.save(bitmap, saveFile, Bitmap.CompressFormat.JPEG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Teardown first, then indexFile, which currently has an empty body.
     */
    private void stopRecording() {
        this.destroyMediaProjection();
        indexFile();
    }

    private void indexFile() {
    }

    /**
     * The message is ignored. Every error path ends in the same teardown, which also stops the
     * service.
     */
    private void onErrorMsg(String msg) {
        this.destroyMediaProjection();
    }

    /**
     * Bound to the main looper. Any message, whatever its contents, calls showShareNotification.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            showShareNotification();
        }
    };

    private void showShareNotification() {
    }


    /**
     * Releases the reader, then the virtual display, then the projection. The callback is
     * unregistered before stop(), and each field is nulled so a repeated call does nothing.
     * stopForeground(true) also removes the notification.
     */
    private void destroyMediaProjection() {
        try {
            if (this.mImageReader != null) {
                this.mImageReader.close();
            }
        } catch (RuntimeException e) {
            // ignored, the resources are released below
        } finally {
            if (this.mImageReader != null) {
                this.mImageReader.close();
                this.mImageReader = null;
            }

            if (this.mVirtualDisplay != null) {
                this.mVirtualDisplay.release();
                this.mVirtualDisplay = null;
            }
            if (this.mMediaProjection != null) {
                this.mMediaProjection.unregisterCallback(this.mProjectionCallback);
                this.mMediaProjection.stop();
                this.mMediaProjection = null;
            }
            this.stopForeground(true);
            stopSelf();
        }
        // Cleared only after the finally block, which lets a later ACTION_SHOT start a new
        // capture.
        isStart = false;
    }

    /**
     * Empty callback, kept as the object passed to registerCallback and unregisterCallback.
     */
    private MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        public void onStop() {

        }
    };

    private boolean initRecorder(MediaRecorderConfig config) {
        try {

            int width = config.getWidth();
            int height = config.getHeight();
            // Odd sizes are rounded down to even, e.g. 1081×2341 becomes 1080×2340. The reader
            // holds at most one RGBA_8888 image.
            if (width % 2 != 0) {
                width -= 1;
            }
            if (height % 2 != 0) {
                height -= 1;
            }
            // On failure the method returns false, and startCapturing reports that through
            // onErrorMsg, which tears the service down.
            this.mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean hasPermissions() {
        // Returns true only when both the microphone and storage permission groups are granted.
        boolean microphoneGranted = PermissionUtils.isGranted(PermissionConstants.getPermissions("MICROPHONE"));
        boolean storageGranted = PermissionUtils.isGranted(PermissionConstants.getPermissions("STORAGE"));
        return microphoneGranted && storageGranted;
    }
}
