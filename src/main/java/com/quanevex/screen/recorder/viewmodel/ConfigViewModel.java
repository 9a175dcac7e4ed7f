/*
 * Exposes the app's recording configuration to the UI. The constructor takes the ConfigManager
 * singleton and its Config LiveData once. Each setter passes its argument unchanged to the
 * manager, and each getter returns what the manager returns. The class holds no state of its own,
 * so every instance reads and writes the same shared configuration, and observers of
 * getConfigLiveData see whatever the manager publishes.
 */
package com.quanevex.screen.recorder.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.quanevex.screen.recorder.model.Config;
import com.quanevex.screen.recorder.model.ConfigManager;
import com.quanevex.screen.recorder.model.ConfigSettingInterface;

public class ConfigViewModel extends ViewModel implements ConfigSettingInterface {

    /**
     * Shared singleton that all calls below go through, so two instances of this view model act on
     * one configuration.
     */
    private final ConfigManager configManager;
    /**
     * Captured once at construction; if the manager later replaced its LiveData object, this field
     * would still point to the earlier one.
     */
    private final LiveData<Config> configLiveData;

    public ConfigViewModel() {
        configManager = ConfigManager.getInstance();
        configLiveData = configManager.getConfigLiveData();
    }

    public LiveData<Config> getConfigLiveData() {
        return configLiveData;
    }

    @Override
    public void setUseFloat(boolean useFloat) {
        configManager.setUseFloat(useFloat);
    }

    @Override
    public void setPicUseFloat(boolean picUseFloat) {
        configManager.setPicUseFloat(picUseFloat);
    }

    @Override
    public void setBrushUseFloat(boolean brushUseFloat) {
        configManager.setBrushUseFloat(brushUseFloat);
    }

    @Override
    public void setHideFloatWhenRecording(boolean hideFloatWhenRecording) {
        configManager.setHideFloatWhenRecording(hideFloatWhenRecording);
    }

    @Override
    public void setExitWhenFloatClose(boolean exitWhenFloatClose) {
        configManager.setExitWhenFloatClose(exitWhenFloatClose);
    }

    @Override
    public void setStopWhenScreenLock(boolean stopWhenScreenLock) {
        configManager.setStopWhenScreenLock(stopWhenScreenLock);
    }

    /**
     * No range check is done here; the int reaches the manager exactly as given, as with the other
     * position setters.
     */
    @Override
    public void setConfigDelayPosition(int delayPosition) {
        configManager.setConfigDelayPosition(delayPosition);
    }

    @Override
    public void setVideoResolutionPosition(int videoResolutionPosition) {
        configManager.setVideoResolutionPosition(videoResolutionPosition);
    }

    @Override
    public void setVideoBitRateRatioPosition(int videoBitRateRatioRatioPosition) {
        configManager.setVideoBitRateRatioPosition(videoBitRateRatioRatioPosition);
    }

    @Override
    public void setVideoBitRatePosition(int videoBitRatePosition) {
        configManager.setVideoBitRatePosition(videoBitRatePosition);
    }

    @Override
    public void setVideoFPSPosition(int videoFPSPosition) {
        configManager.setVideoFPSPosition(videoFPSPosition);
    }

    @Override
    public void setAudioEnable(boolean audioEnable) {
        configManager.setAudioEnable(audioEnable);
    }

    @Override
    public void setScreenOrientationPosition(int screenOrientationPosition) {
        configManager.setScreenOrientationPosition(screenOrientationPosition);
    }

    /**
     * The path is passed on as is, including null or empty strings; this class does not validate
     * it.
     */
    @Override
    public void setSavePath(String path) {
        configManager.setSavePath(path);
    }

    @Override
    public void setShotSavePath(String path) {
        configManager.setShotSavePath(path);
    }

    @Override
    public void setCameraOpen(boolean cameraOpen) {
        configManager.setCameraOpen(cameraOpen);
    }

    /**
     * These getters delegate to the manager with no caching, so each call returns whatever the
     * manager returns at that moment.
     */
    public String[] getVideoResolutionValues() {
        return configManager.getVideoResolutionValues();
    }

    public String[] getVideoBitrateValuesStr() {
        return configManager.getVideoBitrateValuesStr();
    }

    public String[] getVideoBitrateRatioValues() {
        return configManager.getVideoBitrateRatioValues();
    }

    public String[] getVideoFPSValues() {
        return configManager.getVideoFPSValues();
    }

    public String[] getScreenOrientation() {
        return configManager.getScreenOrientation();
    }

    /**
     * Comes straight from the manager; this class does not derive it from the delay position set
     * above.
     */
    public long getDelay() {
        return configManager.getDelay();
    }

    public String[] getRecorderDelayValues() {
        return configManager.getRecorderDelayValues();
    }
}
