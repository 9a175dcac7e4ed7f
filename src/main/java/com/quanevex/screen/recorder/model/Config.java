/*
 * Plain settings record: index positions for video resolution, bit rate, bit-rate ratio, frame
 * rate, orientation and start delay, on/off flags for audio, the floating windows and the camera,
 * and the video and screenshot save paths. ConfigManager fills one instance of it and republishes
 * that instance after each change.
 */
package com.quanevex.screen.recorder.model;

public class Config {
    public int videoResolutionPosition;
    public int videoBitRatePosition;
    public int videoBitRateRatioPosition;
    public int videoFPSPosition;
    public int screenOrientationPosition;
    public boolean audioEnable;
    public int configDelayPosition;

    public boolean useFloat;
    public boolean usePicFloat;
    public boolean useBrushFloat;
    public boolean hideFloatWhenRecording;//录制时隐藏悬浮窗
    public boolean exitWhenFloatClose;
    public boolean stopWhenScreenLock;//锁屏停止录制

    public boolean cameraOpen;

    public String savePath;
    public String shotSavePath;

    public Config() {
    }

    /**
     * Field-by-field copy. ConfigManager changes and re-emits one shared instance, so a copy gives
     * a snapshot that later setter calls will not alter.
     */
    public Config copy() {
        Config config = new Config();
        config.videoResolutionPosition = videoResolutionPosition;
        config.videoBitRatePosition = videoBitRatePosition;
        config.videoBitRateRatioPosition = videoBitRateRatioPosition;
        config.videoFPSPosition = videoFPSPosition;
        config.screenOrientationPosition = screenOrientationPosition;
        config.audioEnable = audioEnable;
        config.configDelayPosition = configDelayPosition;
        config.useFloat = useFloat;
        config.usePicFloat = usePicFloat;
        config.useBrushFloat = useBrushFloat;
        config.hideFloatWhenRecording = hideFloatWhenRecording;//录制时隐藏悬浮窗
        config.exitWhenFloatClose = exitWhenFloatClose;
        config.stopWhenScreenLock = stopWhenScreenLock;

        config.cameraOpen = cameraOpen;

        config.savePath = savePath;
        config.shotSavePath = shotSavePath;
        return config;
    }
}
