/*
 * Keeps the user's recorder choices in one shared instance, loading them from SPUtils when that
 * instance is built and writing each change straight back. Most stored values are list positions.
 * createConfig turns them into an actual frame rate, bitrates, and output width and height, then
 * copies them together with the fixed audio and encoder defaults into a new MediaRecorderConfig.
 * Each createConfig call takes a fresh snapshot, so a config made earlier does not see later
 * setter calls or screen changes.
 */
package com.quanevex.screen.recorder.recorder.config;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class MediaRecorderConfigManager {

    private MediaRecorderConfigManager() {
    }

    /**
     * These fixed defaults have no setter here and reach every config unchanged.
     */
    private int videoOutputFormat = MediaRecorderConfigCons.defaultVideoOutputFormat;
    private int videoEncoder = MediaRecorderConfigCons.defaultVideoEncoder;
    private int videoSource = MediaRecorderConfigCons.defaultVideoSource;
    private int audioSource = MediaRecorderConfigCons.defaultAudioSource;
    private int audioEncoder = MediaRecorderConfigCons.defaultAudioEncoder;
    private int audioBitRate = MediaRecorderConfigCons.defaultAudioBitRate;
    private int audioChannel = MediaRecorderConfigCons.defaultAudioChannel;
    private int audioSamplingRate = MediaRecorderConfigCons.defaultAudioSamplingRate;

    /**
     * Read once, when the single instance is constructed. After that the field, not the stored
     * preference, is the source of truth, until a setter writes both.
     */
    private int videoResolutionPosition = SPUtils.getInstance().getInt(MediaRecorderConfigCons.SP_VIDEO_RESOLUTION, MediaRecorderConfigCons.defaultVideoResolutionPosition);
    private int videoBitRatePosition = SPUtils.getInstance().getInt(MediaRecorderConfigCons.SP_VIDEO_BITRATE, MediaRecorderConfigCons.defaultVideoBitRatePosition);
    private int videoBitRateRatioPosition = SPUtils.getInstance().getInt(MediaRecorderConfigCons.SP_VIDEO_BITRATE_RATIO, MediaRecorderConfigCons.defaultVideoBitRateRatioPosition);
    private int videoFPSPosition = SPUtils.getInstance().getInt(MediaRecorderConfigCons.SP_VIDEO_FPS, MediaRecorderConfigCons.defaultVideoFPSPosition);
    /**
     * SPUtils.getBoolean without a default gives false when the key was never saved, so audio
     * starts off.
     */
    private boolean audioEnable = SPUtils.getInstance().getBoolean(MediaRecorderConfigCons.SP_AUDIO_ENABLE);
    private int screenOrientationPosition = SPUtils.getInstance().getInt(MediaRecorderConfigCons.SP_SCREEN_ORIENTATION, MediaRecorderConfigCons.defaultScreenOrientation);
    private String savePath = SPUtils.getInstance().getString(MediaRecorderConfigCons.SP_SAVE_PATH, MediaRecorderConfigCons.defaultSaveDirPath);

    private String shotSavePath = SPUtils.getInstance().getString(MediaRecorderConfigCons.SP_SHOT_SAVE_PATH, MediaRecorderConfigCons.defaultShotSaveDirPath);

    public int getVideoResolutionPosition() {
        return videoResolutionPosition;
    }

    /**
     * Stores the position without checking its range; a position with no matching case falls back
     * to a default value when createConfig runs.
     */
    public void setVideoResolutionPosition(int videoResolutionPosition) {
        this.videoResolutionPosition = videoResolutionPosition;
        SPUtils.getInstance().put(MediaRecorderConfigCons.SP_VIDEO_RESOLUTION, videoResolutionPosition);
    }

    public int getVideoBitRateRatioPosition() {
        return videoBitRateRatioPosition;
    }

    public void setVideoBitRateRatioPosition(int videoBitRateRatioPosition) {
        this.videoBitRateRatioPosition = videoBitRateRatioPosition;
        SPUtils.getInstance().put(MediaRecorderConfigCons.SP_VIDEO_BITRATE_RATIO, videoBitRateRatioPosition);
    }

    public int getVideoBitRatePosition() {
        return videoBitRatePosition;
    }

    public void setVideoBitRatePosition(int videoBitRatePosition) {
        this.videoBitRatePosition = videoBitRatePosition;
        SPUtils.getInstance().put(MediaRecorderConfigCons.SP_VIDEO_BITRATE, videoBitRatePosition);
    }

    public int getVideoFPSPosition() {
        return videoFPSPosition;
    }

    public void setVideoFPSPosition(int videoFPSPosition) {
        this.videoFPSPosition = videoFPSPosition;
        SPUtils.getInstance().put(MediaRecorderConfigCons.SP_VIDEO_FPS, videoFPSPosition);
    }

    public boolean isAudioEnable() {
        return audioEnable;
    }

    public void setAudioEnable(boolean audioEnable) {
        this.audioEnable = audioEnable;
        SPUtils.getInstance().put(MediaRecorderConfigCons.SP_AUDIO_ENABLE, audioEnable);
    }

    public int getScreenOrientationPosition() {
        return screenOrientationPosition;
    }

    public void setScreenOrientationPosition(int screenOrientationPosition) {
        this.screenOrientationPosition = screenOrientationPosition;
        SPUtils.getInstance().put(MediaRecorderConfigCons.SP_SCREEN_ORIENTATION, screenOrientationPosition);
    }

    public String getSavePath() {
        return savePath;
    }

    public String getShotSavePath() {
        return shotSavePath;
    }

    /**
     * The path is kept and saved only if FileUtils can create the directory or it already exists;
     * otherwise the call leaves the previous path in place.
     */
    public void setSavePath(String savePath) {
        if (FileUtils.createOrExistsDir(savePath)) {
            this.savePath = savePath;
            SPUtils.getInstance().put(MediaRecorderConfigCons.SP_SAVE_PATH, savePath);
        }
    }

    /**
     * Applies the same rule as setSavePath, here for the screenshot directory.
     */
    public void setShotSavePath(String shotSavePath) {
        if (FileUtils.createOrExistsDir(shotSavePath)) {
            this.shotSavePath = shotSavePath;
            SPUtils.getInstance().put(MediaRecorderConfigCons.SP_SHOT_SAVE_PATH, shotSavePath);
        }
    }

    /**
     * Width and height come from the screen size at this moment. The encoder set here is only the
     * fallback, since MediaRecorderConfig.getBestVideoEncoder may pick H264 from the codec list
     * instead.
     */
    public MediaRecorderConfig createConfig() {
        MediaRecorderConfig config = new MediaRecorderConfig();
        int[] wh = calculateWidthHeight();
        config.setWidth(wh[0]);
        config.setHeight(wh[1]);
        config.setVideoEncoder(videoEncoder);
        config.setVideoSource(videoSource);
        config.setVideoOutputFormat(videoOutputFormat);
        config.setVideoFPS(getVideoFPSValue());
        config.setVideoBitrate(getVideoBitRateValue());
        config.setVideoBitrateRatio(getVideoBitrateRatio());
        config.setAudioEnable(audioEnable);
        config.setAudioEncoder(audioEncoder);
        config.setAudioSource(audioSource);
        config.setAudioBitRate(audioBitRate);
        config.setAudioChannel(audioChannel);
        config.setAudioSamplingRate(audioSamplingRate);
        config.setSavePath(savePath);
        config.setShotSavePath(shotSavePath);
        return config;
    }


    /**
     * Maps the stored position to frames per second; for example, position 4 gives 30. Any
     * position without its own case, including the default position 0, gives 25.
     */
    private int getVideoFPSValue() {
        switch (videoFPSPosition) {
            case 1:
                return 60;
            case 2:
                return 50;
            case 3:
                return 40;
            case 4:
                return 30;
            case 6:
                return 20;
            case 7:
                return 15;
            default:
                return 25;
        }
    }

    /**
     * Positions 1 to 4 and 7 to 9 are fixed multiples of 1024; for example, position 2 gives 2560
     * × 1024 = 2621440. Every other position, including the default 0, returns the fixed value in
     * the default branch.
     */
    private int getVideoBitRateValue() {
        switch (videoBitRatePosition) {
            case 1:
                return 1 * 1024 * 1024;
            case 2:
                return 2560 * 1024;
            case 3:
                return 3584 * 1024;
            case 4:
                return 4608 * 1024;
            case 7:
                return 12288 * 1024;
            case 8:
                return 24576 * 1024;
            case 9:
                return 49152 * 1024;
            default:
                return 10276044;
        }
    }

    /**
     * This ratio feeds MediaRecorderConfig.getCalculateVideoBitrate. Positions 1 and 3 give 0.3
     * and 0.075, and every other position, including the default 0, gives 0.15.
     */
    private float getVideoBitrateRatio() {
        switch (videoBitRateRatioPosition) {
            case 1:
                return 0.3F;
            case 3:
                return 0.075F;
            default:
                return 0.15F;
        }
    }

    /**
     * Returns {width, height}, which stays {0, 0} for any orientation position other than 0, 1 or
     * 2.
     */
    private int[] calculateWidthHeight() {
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        int[] whResult = new int[2];
        switch (screenOrientationPosition) {
            case 0:
                // Scale the shorter side to the chosen resolution, keeping the screen's aspect ratio
                float ratio = (float) height / width;
                int w, h;
                // For a 1920 × 1080 landscape screen the ratio is 0.5625, so with a 720 choice h =
                // 720 and w = (int)(720 / 0.5625) = 1280. A 1080 × 1920 portrait screen gives w =
                // 720 and h = 1280.
                if (ratio < 1.0f) {
                    h = getVideoResolutionValue();
                    w = (int) (h / ratio);
                } else {
                    w = getVideoResolutionValue();
                    h = (int) (w * ratio);
                }
                whResult[0] = w;
                whResult[1] = h;
                break;
            case 1:
                // Portrait uses the full screen size, with the short side as width, and does not
                // apply the chosen resolution.
                whResult[0] = Math.min(width, height);
                whResult[1] = Math.max(width, height);
                break;
            case 2:
                // Landscape swaps the sides so the long side becomes the width.
                whResult[0] = Math.max(width, height);
                whResult[1] = Math.min(width, height);
                break;
            default:
                break;
        }
        return whResult;
    }

    /**
     * Position 0 gives 1080 when the list has more than five entries and 720 otherwise. Position 5
     * gives 240 either way, and positions outside 0 to 5 give 720.
     */
    private int getVideoResolutionValue() {
        // A longer resolution list starts one step higher
        int offset = 0;
        if (MediaRecorderConfigCons.videoResolutionValues.length > 5) {
            offset = 1;
        }
        switch (videoResolutionPosition) {
            case 0:
                return offset != 0 ? 1080 : 720;
            case 1:
                return offset != 0 ? 720 : 480;
            case 2:
                return offset != 0 ? 540 : 480;
            case 3:
                return offset != 0 ? 480 : 360;
            case 4:
                return offset != 0 ? 360 : 240;
            case 5:
                return 240;
            default:
                return 720;
        }
    }

    /**
     * The holder class creates the instance on the first call, and JVM class initialization makes
     * that creation happen only once, even when several threads call at the same time.
     */
    public static MediaRecorderConfigManager getInstance() {
        return MediaRecorderConfigManagerInstanceHolder.config;
    }

    private static class MediaRecorderConfigManagerInstanceHolder {
        public static MediaRecorderConfigManager config = new MediaRecorderConfigManager();
    }
}
