/*
 * Plain holder for the properties of one audio stream, the type AudioNativeUtils.getAudioInfo
 * returns: bitrate, duration, container format, sample format as number and name, channel layout
 * and count, sample rate, frame size and whether it can be decoded.
 */
package com.video.editor.effect.cut.save.audio.guard;

public class AudioInfo {
    public long bitrate = 0;
    public long duration = 0;
    public String format = null;

    public int sample_format_i = -1;
    public String sample_format = null;

    public long channel_layout = 0;
    public int channels = 0;
    public int sample_rate = 0;
    public int frameSize = 0;

    public boolean isCanDecode = false;

    public AudioInfo() {

    }

    /**
     * Builds a multi-line dump, one field per line, for logging; fields still at their defaults
     * show as 0, -1 or null.
     */
    @Override
    public String toString() {
        String strDumpInfo = " Audio BitRate : " + this.bitrate + " " + '\n' +
                " Audio Duration : " + this.duration + " " + '\n' +
                " Audio Format : " + this.format + " " + '\n' +
                " Audio Sample Format : " + this.sample_format_i + " " + '\n' +
                " Audio Sample Format : " + this.sample_format + " " + '\n' +
                " Audio Channel Layout : " + this.channel_layout + " " + '\n' +
                " Audio Channels = " + this.channels + " " + '\n' +
                " Audio Sample Rate : " + this.sample_rate + " " + '\n' +
                " Audio Frame Size = " + this.frameSize + " " + '\n' +
                " isCanDecode = " + this.isCanDecode;
        return strDumpInfo;
    }
}
