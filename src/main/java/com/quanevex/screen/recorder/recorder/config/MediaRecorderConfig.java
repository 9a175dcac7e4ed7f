/*
 * Holds one recording's settings as plain fields filled by setters, and works out a few values
 * only when asked: a bitrate from ratio, frame rate and size, the preferred video encoder from the
 * device's codec list, the screen density, and the free and total bytes under the save path.
 * Nothing is computed when a setter runs. Width, height, FPS and ratio must therefore all be set
 * before getCalculateVideoBitrate or getBestVideoEncoder is read, because both use whatever the
 * fields hold at that moment.
 */
package com.quanevex.screen.recorder.recorder.config;

import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.StatFs;
import android.util.Log;

import com.blankj.utilcode.util.ScreenUtils;

public class MediaRecorderConfig {

    private String shotSavePath;

    public void setShotSavePath(String shotSavePath) {
        this.shotSavePath = shotSavePath;
    }

    public String getShotSavePath() {
        return shotSavePath;
    }

    private int width;

    private int height;


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    private int videoSource;

    public int getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(int videoSource) {
        this.videoSource = videoSource;
    }

    private int videoFPS;

    public int getVideoFPS() {
        return videoFPS;
    }

    public void setVideoFPS(int videoFPS) {
        this.videoFPS = videoFPS;
    }

    private int videoOutputFormat;

    public int getVideoOutputFormat() {
        return videoOutputFormat;
    }

    public void setVideoOutputFormat(int videoOutputFormat) {
        this.videoOutputFormat = videoOutputFormat;
    }

    private boolean audioEnable;

    public boolean isAudioEnable() {
        return audioEnable;
    }

    public void setAudioEnable(boolean audioEnable) {
        this.audioEnable = audioEnable;
    }

    private int audioSource;

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    private int audioEncoder;

    public int getAudioEncoder() {
        return audioEncoder;
    }

    public void setAudioEncoder(int audioEncoder) {
        this.audioEncoder = audioEncoder;
    }

    private int audioBitRate;

    public int getAudioBitRate() {
        return audioBitRate;
    }

    public void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    private int audioChannel;

    public int getAudioChannel() {
        return audioChannel;
    }

    public void setAudioChannel(int audioChannel) {
        this.audioChannel = audioChannel;
    }

    private int audioSamplingRate;

    public int getAudioSamplingRate() {
        return audioSamplingRate;
    }

    public void setAudioSamplingRate(int audioSamplingRate) {
        this.audioSamplingRate = audioSamplingRate;
    }


    private String savePath;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    private String saveFile;

    public String getSaveFile() {
        return saveFile;
    }

    public void setSaveFile(String saveFile) {
        this.saveFile = saveFile;
    }

    private float videoBitrateRatio;

    public void setVideoBitrateRatio(float videoBitrateRatio) {
        this.videoBitrateRatio = videoBitrateRatio;
    }

    /**
     * Multiplies bits per pixel per frame by frames per second and by the pixel count, for example
     * 0.15 × 30 × 720 × 1280 = 4147200. The float product is truncated toward zero by the int
     * cast.
     */
    public int getCalculateVideoBitrate() {
        return (int) (videoBitrateRatio * videoFPS * width * height);
    }

    private int videoBitrate;

    /**
     * This is the fixed bitrate exactly as given, kept apart from getCalculateVideoBitrate; this
     * class does not reconcile the two.
     */
    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    /**
     * Read from the screen on every call rather than stored, so it follows the current display.
     */
    public int getDensityDpi() {
        return ScreenUtils.getScreenDensityDpi();
    }

    private int videoEncoder;

    public void setVideoEncoder(int videoEncoder) {
        this.videoEncoder = videoEncoder;
    }

    /**
     * Prefers H264 whenever getMediaCodecFor finds a non-software AVC encoder at the configured
     * width and height. Otherwise it returns whatever setVideoEncoder stored, which is 0 if
     * setVideoEncoder was never called.
     */
    public int getBestVideoEncoder() {
        if (getMediaCodecFor("video/avc")) {
            return MediaRecorder.VideoEncoder.H264;
        }
        return this.videoEncoder;
    }

    // True when a non-software (not OMX.google) encoder exists for the type at this size
    private boolean getMediaCodecFor(String type) {
        // Width and height are part of the query, so one device may report a hardware encoder at
        // one size and only a software encoder, or none, at another.
        MediaFormat format = MediaFormat.createVideoFormat(type, width, height);
        String encoderName =
                new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format);
        if (encoderName == null) {
            Log.d("Null Encoder: ", type);
            return false;
        } else {
            Log.d("Encoder", encoderName);
        }
        return !encoderName.startsWith("OMX.google");
    }


    /**
     * Any exception from StatFs, such as a path it cannot read, becomes 0, so 0 stands both for an
     * empty volume and for a failed lookup.
     */
    public long getFreeSpaceInBytes() {
        try {
            return new StatFs(savePath).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Uses the same fallback as getFreeSpaceInBytes and returns 0 on any failure.
     */
    public long getTotalSpaceInBytes() {
        try {
            return new StatFs(savePath).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
