/*
 * Declares one setter per user setting: the floating-window flags, stop and exit behaviour, start
 * delay, video encoding positions, audio, orientation, save paths and the camera. ConfigManager
 * implements it, storing each value and republishing the shared Config.
 */
package com.quanevex.screen.recorder.model;

public interface ConfigSettingInterface {
    void setUseFloat(boolean isUseFloat);
    void setPicUseFloat(boolean isUseFloat);
    void setBrushUseFloat(boolean isUseFloat);
    void setHideFloatWhenRecording(boolean isHide);
    void setExitWhenFloatClose(boolean isWhenFloatClose);
    void setStopWhenScreenLock(boolean stop);
    void setConfigDelayPosition(int position);
    void setVideoResolutionPosition(int position);
    void setVideoBitRateRatioPosition(int position);
    void setVideoBitRatePosition(int position);
    void setVideoFPSPosition(int position);
    void setAudioEnable(boolean enable);
    void setScreenOrientationPosition(int position);
    void setSavePath(String path);
    void setShotSavePath(String path);
    void setCameraOpen(boolean cameraOpen);
}
