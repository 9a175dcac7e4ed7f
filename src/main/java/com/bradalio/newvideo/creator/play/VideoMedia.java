/*
 * Describes one video clip: a trim range in ms, the decoded video size and a playback volume, on
 * top of the fields kept by BaseMedia. The object travels as a Parcelable, and the subclass fields
 * are written after the base fields and read back in that same order. copy builds an independent
 * clip, cloning area and showArea so that edits to the copy do not reach the original.
 */
package com.bradalio.newvideo.creator.play;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoMedia extends BaseMedia implements Parcelable {

    private long start = 0;//单位：ms
    /**
     * -1 means untrimmed; getDuration replaces it with the full length the first time it is read.
     */
    private long end = -1;//单位：ms
    private int videoWidth;
    private int videoHeight;

    private float videoVolume = 1f;

    public VideoMedia() {
        super();

    }



    @Override
    public BaseMedia copy() {
        // Passes the untrimmed duration, because getDuration here returns the trimmed length.
        VideoMedia media = new VideoMedia();
        media.start = start;
        media.end = end;
        media.videoVolume = videoVolume;
        media.videoWidth = videoWidth;
        media.videoHeight = videoHeight;
        media.setName(getName());
        media.setPath(getPath());
        media.setmDate(getmDate());
        media.setSize(getSize());
        media.setDuration(getNoCutDuration());
        media.setWidth(getWidth());
        media.setHeight(getHeight());
        media.hFlip = hFlip;
        media.rotation = rotation;
        if (area != null) {
            media.area = area.clone();
        }
        if (showArea != null) {
            media.showArea = showArea.clone();
        }
        media.setFilterType(getFilterType());
        return media;
    }

    /**
     * Must read in exactly the order writeToParcel writes: base fields, then start, end, width,
     * height and volume.
     */
    protected VideoMedia(Parcel in) {
        super(in);
        start = in.readLong();
        end = in.readLong();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        videoVolume = in.readFloat();
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(start);
        out.writeLong(end);
        out.writeInt(videoWidth);
        out.writeInt(videoHeight);
        out.writeFloat(videoVolume);
    }



    /**
     * Example: full length 10000, start 2000 and end -1 gives end 10000 and a returned duration of
     * 8000.
     */
    @Override
    public long getDuration() {
        if (end == -1) {
            end = getNoCutDuration();
        }
        return end - start;
    }


    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }


    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }


    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    /**
     * Out-of-range values fall back to full volume, so 1.5 or -0.2 becomes 1, while 0 and 1 are
     * kept.
     */
    public void setVideoVolume(float videoVolume) {
        if (videoVolume < 0 || videoVolume > 1) {
            videoVolume = 1;
        }
        this.videoVolume = videoVolume;
    }


    public static final Creator<VideoMedia> CREATOR = new Creator<VideoMedia>() {
        @Override
        public VideoMedia createFromParcel(Parcel in) {
            return new VideoMedia(in);
        }

        @Override
        public VideoMedia[] newArray(int size) {
            return new VideoMedia[size];
        }
    };
}
