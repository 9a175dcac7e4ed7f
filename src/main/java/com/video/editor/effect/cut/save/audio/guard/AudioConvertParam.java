/*
 * Serializable settings passed to AudioNativeUtils.convertAudio and composeAudio: a single input
 * and output file with an optional cut range, a list of AudioComposeItem sources, and input and
 * output sample format, rate and channels.
 */
package com.video.editor.effect.cut.save.audio.guard;

import android.media.AudioFormat;

import java.io.Serializable;
import java.util.ArrayList;

public class AudioConvertParam implements Serializable {
    public ArrayList<AudioComposeItem> audioList = null;

    public boolean isCut = false;
    public String inputFileName = null;
    public String outputFileName = null;
    public int startMiSec = 0;
    public int endMiSec = 0;
    public int durationMs = 1;

    public int inputSampleFmt = -1;
    public int outputSampleFmt = -1;

    public int inputSampleRate = 44100;
    public int outputSampleRate = 44100;

    public int inputChannels = 2;
    public int outputChannels = 2;

    /**
     * Maps Android PCM encodings to the codes 2, 1 and 3 used in the format fields; e.g.
     * ENCODING_PCM_8BIT gives 1, and any other value gives -1.
     */
    public int getSampleFormat(int fmt) {
        if (fmt == AudioFormat.ENCODING_PCM_16BIT) {
            return 2;
        } else if (fmt == AudioFormat.ENCODING_PCM_8BIT) {
            return 1;
        } else if (fmt == AudioFormat.ENCODING_PCM_FLOAT) {
            return 3;
        } else {
            return -1;
        }
    }
}
