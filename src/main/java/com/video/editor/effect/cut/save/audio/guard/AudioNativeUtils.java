/*
 * Java side of the native audio library: the static block loads two shared libraries when the
 * class is first used, and the native methods probe files, read stream info, convert, compose or
 * stop work described by AudioConvertParam. Progress goes through dealPercent to one optional
 * listener.
 */
package com.video.editor.effect.cut.save.audio.guard;

import android.content.Context;
import android.util.Log;

public class AudioNativeUtils {
    static {
        // A failed load is only logged, so the class still loads and each native method then
        // throws UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("Cutfmpeg");
            System.loadLibrary("VideoUtils");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.e("VideoEditor", "WARNING: Could not load library libxxx.so!");
        }
    }

    public static native boolean initConfig(Context ctx);

    public native int isSupportFileFormat(String filepath);
    public native int convertAudio(AudioConvertParam param);
    public native int composeAudio(AudioConvertParam param);
    public native int stopRun(int ignorNoVideo);

    public static native String getAudioInfo2(String path);
    public static native AudioInfo getAudioInfo(String path);


    public AudioNativeUtils() {

    }

    private AudioNativeUtilsListener mListener;

    public interface AudioNativeUtilsListener {
        void onAudioNativeUtilsProcessing(int curTimeMilSec, int totalTimeMilSec);
    }

    public void setAudioNativeUtilsListener(AudioNativeUtilsListener listener) {
        mListener = listener;
    }

    /**
     * With no listener set, the progress values are dropped.
     */
    public void dealPercent(int curTimeMilSec, int totalTimeMilSec) {
        if (mListener != null) {
            mListener.onAudioNativeUtilsProcessing(curTimeMilSec, totalTimeMilSec);
        }
    }

}
