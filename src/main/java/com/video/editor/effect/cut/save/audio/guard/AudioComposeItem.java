/*
 * Mutable description of one audio source for composing: its file names, where it starts in the
 * output, volume, cut range, duration, sample settings and whether it repeats. copy returns a new
 * item with every field assigned from this one; sampleFormat 2 is the code
 * AudioConvertParam.getSampleFormat gives for 16-bit PCM.
 */
package com.video.editor.effect.cut.save.audio.guard;

public class AudioComposeItem {
    public String fileName = null;
    public String wavFileName = null;
    public int composeStartMs = 0;
    public float audioVolume = 1f;
    public int mAudioDurationMs = -1;
    public int mCutStartMs = 0;
    public int mCutEndMs = -1;

    public int sampleRate = 44100;
    public int sampleChannels = 2;
    public int sampleFormat = 2;
    public boolean isRepeat = false;

    public AudioComposeItem() {
    }

    public AudioComposeItem copy() {
        AudioComposeItem comp = new AudioComposeItem();
        comp.fileName = this.fileName;
        comp.wavFileName = this.wavFileName;
        comp.composeStartMs = this.composeStartMs;
        comp.audioVolume = this.audioVolume;
        comp.mCutStartMs = this.mCutStartMs;
        comp.mCutEndMs = this.mCutEndMs;
        comp.mAudioDurationMs = this.mAudioDurationMs;
        comp.sampleRate = this.sampleRate;
        comp.sampleChannels = this.sampleChannels;
        comp.sampleFormat = this.sampleFormat;
        comp.isRepeat = this.isRepeat;
        return comp;
    }
}
