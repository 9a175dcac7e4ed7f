/*
 * Holds the app-wide recording settings in one lazily built instance and publishes them through
 * LiveData. The constructor reads the floating-window, delay and camera flags from SPUtils and the
 * video, audio, orientation and path settings from MediaRecorderConfigManager, then merges both
 * into one Config. Every setter except setBrushUseFloat writes its value to SPUtils or to the
 * recorder config. Each setter then changes the matching field of that same Config object and
 * re-emits it, so observers always receive the one shared instance. Because setValue is used,
 * construction and all setters must run on the main thread.
 */
package com.quanevex.screen.recorder.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.recorder.config.MediaRecorderConfigCons;
import com.quanevex.screen.recorder.recorder.config.MediaRecorderConfigManager;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

public class ConfigManager implements ConfigSettingInterface {

    /**
     * Owns the video, audio, orientation and save-path settings. The setters below forward those
     * values here instead of to SPUtils.
     */
    private final MediaRecorderConfigManager recorderConfig;
    /**
     * Always holds the same config object, and emitting it again is how changes reach observers.
     * An observer that needs a stable value should take a copy.
     */
    private MutableLiveData<Config> configLiveData = new MutableLiveData<>();
    private final Config config;

    private ConfigManager() {
        // Runs first, so the static resolution array is replaced before the recorder settings are
        // read.
        widthAndHeightByCamera();
        recorderConfig = MediaRecorderConfigManager.getInstance();
        // When nothing is stored, the delay defaults to position 1, which getDelay turns into
        // three seconds. The boolean flags default to false.
        configDelayPosition = SPUtils.getInstance().getInt(SP_CONFIG_DELAY, defaultDelayPosition);
        useFloat = SPUtils.getInstance().getBoolean(SP_CONFIG_USE_FLOAT);
        usePicFloat = SPUtils.getInstance().getBoolean(SP_CONFIG_USE_PIC_FLOAT);
        hideFloatWhenRecording = SPUtils.getInstance().getBoolean(SP_CONFIG_HIDE_FLOAT_WHEN_RECORDING);
        exitWhenFloatClose = SPUtils.getInstance().getBoolean(SP_CONFIG_EXIT_WHEN_FLOAT_CLOSE);
        stopWhenScreenLock = SPUtils.getInstance().getBoolean(SP_CONFIG_STOP_WHEN_SCREEN_LOCK);
        cameraOpen = SPUtils.getInstance().getBoolean(SP_CONFIG_CAMERA);
        config = new Config();
        config.videoResolutionPosition = recorderConfig.getVideoResolutionPosition();
        config.videoBitRatePosition = recorderConfig.getVideoBitRatePosition();
        config.videoBitRateRatioPosition = recorderConfig.getVideoBitRateRatioPosition();
        config.videoFPSPosition = recorderConfig.getVideoFPSPosition();
        config.screenOrientationPosition = recorderConfig.getScreenOrientationPosition();
        config.audioEnable = recorderConfig.isAudioEnable();
        config.configDelayPosition = configDelayPosition;
        config.useFloat = useFloat;
        config.usePicFloat = usePicFloat;
        // useBrushFloat is never loaded from storage, so it is false here on every new instance.
        config.useBrushFloat = useBrushFloat;
        config.hideFloatWhenRecording = hideFloatWhenRecording;
        config.exitWhenFloatClose = exitWhenFloatClose;
        config.stopWhenScreenLock = stopWhenScreenLock;
        config.cameraOpen = cameraOpen;
        config.savePath = recorderConfig.getSavePath();
        config.shotSavePath = recorderConfig.getShotSavePath();
        // Construction emits the first value, which requires the main thread.
        configLiveData.setValue(config);
    }

    private void widthAndHeightByCamera() {
        try {
            int height = ScreenInfoUtil.screenHeight(Utils.getApp());
            int width = ScreenInfoUtil.screenWidth(Utils.getApp());
            int width90 = 1080;
            // height90 is the height a 1080-wide frame would have at the screen's aspect ratio. A
            // 1080x2400 screen gives 1080 / (2400 / 1080) = 486 and passes the check below. A
            // 720x1600 screen fails it on width.
            int height90 = (int) ((float) width90 / ((float) height / width));
            int defaultWidth = width;
            int defaultHeight = height;
            if (defaultWidth >= width90 && defaultHeight >= height90) {
                MediaRecorderConfigCons.videoResolutionValues = Utils.getApp().getResources().getStringArray(R.array.video_resolution_values);
            }else{
                MediaRecorderConfigCons.videoResolutionValues = Utils.getApp().getResources().getStringArray(R.array.video_resolution_values_1);
            }

        } catch (Exception e) {
            // On any failure the resolution array keeps whatever value it already had.
            e.printStackTrace();
        }

    }

    public LiveData<Config> getConfigLiveData() {
        return configLiveData;
    }


    private final static String SP_CONFIG_USE_FLOAT = "sp_config_use_float";
    private final static String SP_CONFIG_USE_PIC_FLOAT = "sp_config_use_pic_float";
    private final static String SP_CONFIG_HIDE_FLOAT_WHEN_RECORDING = "sp_config_hide_float_when_recording";
    private final static String SP_CONFIG_EXIT_WHEN_FLOAT_CLOSE = "sp_config_exit_when_float_close";
    private final static String SP_CONFIG_STOP_WHEN_SCREEN_LOCK = "sp_config_stop_when_screen_lock";
    private final static String SP_CONFIG_CAMERA = "sp_config_camera";
    private final static String SP_CONFIG_DELAY = "sp_config_delay";
    private final static int defaultDelayPosition = 1;
    /**
     * Loaded once, when the class is initialised, before any instance exists.
     */
    private static final String[] recorderDelayValues = Utils.getApp().getResources().getStringArray(R.array.recorder_delay_values);

    /**
     * These fields duplicate values held in config. getDelay reads configDelayPosition from here,
     * so a setter must update both copies to keep them in step.
     */
    private int configDelayPosition;
    private boolean useFloat;
    private boolean usePicFloat;
    private boolean useBrushFloat;
    private boolean hideFloatWhenRecording;//录制时隐藏悬浮窗
    private boolean exitWhenFloatClose;
    private boolean stopWhenScreenLock;//锁屏停止录制
    public boolean cameraOpen;

    @Override
    public void setUseFloat(boolean isUseFloat) {
        this.useFloat = isUseFloat;
        SPUtils.getInstance().put(SP_CONFIG_USE_FLOAT, isUseFloat);
        config.useFloat = isUseFloat;
        configLiveData.setValue(config);
    }

    @Override
    public void setPicUseFloat(boolean isUseFloat) {
        this.usePicFloat = isUseFloat;
        SPUtils.getInstance().put(SP_CONFIG_USE_PIC_FLOAT, isUseFloat);
        config.usePicFloat = isUseFloat;
        configLiveData.setValue(config);
    }

    @Override
    public void setBrushUseFloat(boolean isUseFloat) {
        // Unlike the other flags, this one is not written to SPUtils. It lives only in memory.
        this.useBrushFloat = isUseFloat;
        config.useBrushFloat = isUseFloat;
        configLiveData.setValue(config);
    }

    @Override
    public void setHideFloatWhenRecording(boolean isHide) {
       this. hideFloatWhenRecording= isHide;
        SPUtils.getInstance().put(SP_CONFIG_HIDE_FLOAT_WHEN_RECORDING, isHide);
        config.hideFloatWhenRecording = isHide;
        configLiveData.setValue(config);
    }

    @Override
    public void setExitWhenFloatClose(boolean isWhenFloatClose) {
        this.exitWhenFloatClose = isWhenFloatClose;
        SPUtils.getInstance().put(SP_CONFIG_EXIT_WHEN_FLOAT_CLOSE, isWhenFloatClose);
        config.exitWhenFloatClose = isWhenFloatClose;
        configLiveData.setValue(config);
    }

    @Override
    public void setStopWhenScreenLock(boolean stop) {
        this.stopWhenScreenLock = stop;
        SPUtils.getInstance().put(SP_CONFIG_STOP_WHEN_SCREEN_LOCK, stop);
        config.stopWhenScreenLock = stop;
        configLiveData.setValue(config);
    }

    @Override
    public void setConfigDelayPosition(int position) {
        this.configDelayPosition = position;
        SPUtils.getInstance().put(SP_CONFIG_DELAY, position);
        config.configDelayPosition = position;
        configLiveData.setValue(config);
    }

    @Override
    public void setVideoResolutionPosition(int position) {
        // The video, audio, orientation and path setters hand the value to recorderConfig rather
        // than SPUtils. They only mirror it into config.
        recorderConfig.setVideoResolutionPosition(position);
        config.videoResolutionPosition = position;
        configLiveData.setValue(config);
    }

    @Override
    public void setVideoBitRateRatioPosition(int position) {
        recorderConfig.setVideoBitRateRatioPosition(position);
        config.videoBitRateRatioPosition = position;
        configLiveData.setValue(config);
    }

    @Override
    public void setVideoBitRatePosition(int position) {
        recorderConfig.setVideoBitRatePosition(position);
        config.videoBitRatePosition = position;
        configLiveData.setValue(config);
    }

    @Override
    public void setVideoFPSPosition(int position) {
        recorderConfig.setVideoFPSPosition(position);
        config.videoFPSPosition = position;
        configLiveData.setValue(config);
    }

    @Override
    public void setAudioEnable(boolean enable) {
        recorderConfig.setAudioEnable(enable);
        config.audioEnable = enable;
        configLiveData.setValue(config);
    }

    @Override
    public void setScreenOrientationPosition(int position) {
        recorderConfig.setScreenOrientationPosition(position);
        config.screenOrientationPosition = position;
        configLiveData.setValue(config);
    }

    @Override
    public void setSavePath(String path) {
        recorderConfig.setSavePath(path);
        config.savePath = path;
        configLiveData.setValue(config);
    }

    @Override
    public void setShotSavePath(String path) {
        recorderConfig.setShotSavePath(path);
        config.shotSavePath = path;
        configLiveData.setValue(config);
    }

    @Override
    public void setCameraOpen(boolean cameraOpen) {
        this.cameraOpen = cameraOpen;
        SPUtils.getInstance().put(SP_CONFIG_CAMERA, cameraOpen);
        config.cameraOpen = cameraOpen;
        configLiveData.setValue(config);
    }

    /**
     * Re-emits the unchanged config so every active observer runs again.
     */
    public void setJustConfig() {
        configLiveData.setValue(config);
    }

    public long getDelay() {
        // Maps the stored delay position to milliseconds. Position 1 gives 3000, 2 gives 5000 and
        // 3 gives 10000. Position 0 or any other value gives no delay.
        switch (configDelayPosition) {
            case 1:
                return 3 * 1000L;
            case 2:
                return 5 * 1000L;
            case 3:
                return 10 * 1000L;
            default:
                return 0L;
        }
    }

    public String[] getRecorderDelayValues() {
        return recorderDelayValues;
    }

    /**
     * Returns the shared static array itself, not a copy. The result reflects whichever array the
     * constructor chose, and edits by a caller affect every other user.
     */
    public String[] getVideoResolutionValues() {
        return MediaRecorderConfigCons.videoResolutionValues;
    }

    public String[] getVideoBitrateValuesStr() {
        return MediaRecorderConfigCons.videoBitrateValuesStr;
    }

    public String[] getVideoBitrateRatioValues() {
        return MediaRecorderConfigCons.videoBitrateRatioValues;
    }

    public String[] getVideoFPSValues() {
        return MediaRecorderConfigCons.videoFPSValues;
    }

    public String[] getScreenOrientation() {
        return MediaRecorderConfigCons.screenOrientation;
    }

    /**
     * The holder class is initialised on the first call, which builds the single instance lazily.
     * JVM class initialisation ensures that creation happens only once, even across threads.
     */
    public static ConfigManager getInstance() {
        return ConfigManagerInstanceHolder.instance;
    }

    public static class ConfigManagerInstanceHolder {
        public static ConfigManager instance = new ConfigManager();
    }
}
