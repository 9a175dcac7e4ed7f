/*
 * Thin ViewModel over the ConfigManager singleton that reads the resolution labels and the saved
 * position and writes a new position or calls setJustConfig.
 */
package com.quanevex.screen.recorder.recorder;

import androidx.lifecycle.ViewModel;

import com.quanevex.screen.recorder.model.ConfigManager;

public class VideoSizeVM extends ViewModel {
    private final ConfigManager configManager=ConfigManager.getInstance();

    /**
     * Same call as setVideoResolutionPosition.
     */
    public void chooseOk(int option){
        configManager.setVideoResolutionPosition(option);
    }

    public String[] getVideoResolutionValues(){
        return configManager.getVideoResolutionValues();
    }

    public int videoResolutionPosition(){
        // Falls back to 0 when the config LiveData holds no value yet, since getValue then returns
        // null, or on any other exception.
        try {
            return configManager.getConfigLiveData().getValue().videoResolutionPosition;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public void setVideoResolutionPosition(int option){
        configManager.setVideoResolutionPosition(option);
    }

    public void setNonePosition(){
        configManager.setJustConfig();
    }
}
