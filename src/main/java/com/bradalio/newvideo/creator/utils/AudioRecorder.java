/*
 * Records microphone audio to an AAC-in-MPEG-4 file in a "record" folder named after the app on
 * external storage, one recording at a time. startRecord sets the isRecoding flag, creates or
 * reuses the MediaRecorder and returns the output path, or null on bad input, a running recording
 * or any setup failure. stopRecord and dispose stop and release the recorder and null it, so the
 * next start builds a fresh one.
 */
package com.bradalio.newvideo.creator.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;

import com.bradalio.newvideo.creator.R;

import java.io.File;

public class AudioRecorder {
    private MediaRecorder recorder;
    private boolean isRecoding = false;
    public AudioRecorder() {
    }

    public String startRecord(String audioName,  Context context) {
        // Rejects an empty name, a null context and a second start while one is running, returning
        // null without touching the recorder.
        if (TextUtils.isEmpty(audioName) || context == null || isRecoding) {
            return null;
        }
        isRecoding = true;
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        String filePath = null;
        try {
            // MediaRecorder requires the source before the output format and the encoder after it,
            // all before prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioChannels(2);
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + context.getResources().getString(R.string.app_name) + File.separator + "record");
            if (!file.exists()) {
                file.mkdirs();
            }
            filePath = file.getAbsolutePath() + File.separator + audioName;
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            return filePath;
        } catch (Exception e) {
            // On failure the flag is cleared, the recorder released, and any partly created output
            // file deleted.
            isRecoding = false;
            e.printStackTrace();
            stopRecord();
            try {

                if (!TextUtils.isEmpty(filePath)) {
                    new File(filePath).delete();
                }
            }catch (Exception e1){
                e.printStackTrace();
            }
            return null;
        }
    }

    public void stopRecord() {

        try {
            isRecoding = false;
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        } catch (RuntimeException stopException) {
            isRecoding = false;
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    public boolean isRecoding(){
        return isRecoding;
    }

    public void dispose() {
        stopRecord();
    }
}
