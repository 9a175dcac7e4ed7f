/*
 * Gathers the defaults, preference keys and option lists that the recorder settings draw on. Every
 * static field that calls Utils.getApp() is filled when the class first loads, so that first use
 * must come after the app context is available. The string arrays come from app resources. The
 * audio sample rate is read from the device's output once, at load time.
 */
package com.quanevex.screen.recorder.recorder.config;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;

import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.R;

public class MediaRecorderConfigCons {

    /**
     * Its length decides, in MediaRecorderConfigManager.getVideoResolutionValue, whether the
     * resolution choices start at the higher step.
     */
    public static String[] videoResolutionValues = Utils.getApp().getResources().getStringArray(R.array.video_resolution_values);


    public static final float BPP = 0.3f;
    public static final int defaultVideoOutputFormat = MediaRecorder.OutputFormat.MPEG_4;
    public static final int defaultVideoEncoder = MediaRecorder.VideoEncoder.H264;
    public static final int defaultVideoSource = MediaRecorder.VideoSource.SURFACE;//Screen
    public static final int defaultAudioSource = MediaRecorder.AudioSource.MIC;
    public static final int defaultAudioEncoder = MediaRecorder.AudioEncoder.AAC;
    public static final int defaultAudioChannel = 1;
    public static final int defaultAudioBitRate = 192;
    /**
     * Queried from the audio system once at class load, not once per recording.
     */
    public static final int defaultAudioSamplingRate = getBestSampleRate();
    public static final int defaultScreenOrientation = 0;

    /**
     * These position defaults are indexes that MediaRecorderConfigManager maps to real values
     * through its switch statements.
     */
    public static final int defaultVideoResolutionPosition = 1;
    public static final int defaultVideoBitRatePosition = 0;
    public static final int defaultVideoBitRateRatioPosition = 0;
    public static final int defaultVideoFPSPosition = 0;

    /**
     * MediaRecorderConfigManager stores each choice in SPUtils under these keys; renaming a key
     * drops the value already saved under the old one.
     */
    public static final String SP_VIDEO_RESOLUTION = "sp_video_resolution";
    public static final String SP_VIDEO_BITRATE = "sp_video_bitrate";
    public static final String SP_VIDEO_BITRATE_RATIO = "sp_video_bitrate_ratio";
    public static final String SP_VIDEO_FPS = "sp_video_fps";
    public static final String SP_AUDIO_ENABLE = "sp_audio_enable";
    public static final String SP_SCREEN_ORIENTATION = "sp_screen_orientation";
    public static final String SP_SAVE_PATH = "sp_save_path";

    public static final String SP_SHOT_SAVE_PATH = "sp_shot_save_path";


    /**
     * Uses the device's reported output sample rate, which arrives as a decimal string, and falls
     * back to 44100 when the property is absent.
     */
    private static int getBestSampleRate() {
        AudioManager audioManager =
                (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
        String outRate =
                audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        if (outRate != null) {
            return Integer.parseInt(outRate);
        } else {
            return 44100;
        }
    }

    /**
     * This directory, in the app's external files area, is used when no save path has been stored.
     */
    public static final String defaultSaveDirPath =
            Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();

    public static final String defaultShotSaveDirPath = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();

    public static final String[] videoBitrateValuesStr =
            Utils.getApp().getResources().getStringArray(R.array.video_bitrate_values_str);

    public static final String[] videoBitrateRatioValues =
            Utils.getApp().getResources().getStringArray(R.array.video_bitrate_ratio_values);

    public static final String[] videoFPSValues =
            Utils.getApp().getResources().getStringArray(R.array.video_fps_values);

    public static final String[] screenOrientation =
            Utils.getApp().getResources().getStringArray(R.array.orientation_values);


}
