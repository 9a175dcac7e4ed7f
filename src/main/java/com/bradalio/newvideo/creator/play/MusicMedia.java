/*
 * Holds one music track's name, path, source type, album and volume, plus a cut window from start
 * to end inside its duration and two public draft fields. Values go through a Parcel in a fixed
 * field order and are duplicated by copy. getEnd and getCutDuration derive the active end and the
 * cut length from the stored fields.
 */
package com.bradalio.newvideo.creator.play;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicMedia implements Parcelable {
    /**
     * Values meant for type; setType stores any int without checking it against these.
     */
    public static final int TYPE_NET = 0x21;
    public static final int TYPE_ASSET = 0x22;
    public static final int TYPE_LOCAL = 0x23;
    private String name;
    private long duration;
    private long start;
    private long totalStart = 0;
    /**
     * A value of −1 means no end has been set. getEnd then returns duration, so the cut runs to
     * the end of the track.
     */
    private long end = -1;
    private String path;
    private int type;
    private String album;
    private float volume = 1.0f;
    public boolean draftNeed;
    public float draftY;


    public MusicMedia() {
    }

    /**
     * Reads in the same order writeToParcel writes. draftNeed travels as an int, and only 1 reads
     * back as true.
     */
    private MusicMedia(Parcel in) {
        name = in.readString();
        duration = in.readLong();
        start = in.readLong();
        totalStart = in.readLong();
        end = in.readLong();
        path = in.readString();
        type = in.readInt();
        album = in.readString();
        volume = in.readFloat();
        draftNeed = in.readInt() == 1;
        draftY = in.readFloat();
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Length of the cut, getEnd() − start. For example, duration 180000, start 30000 and an unset
     * end give 150000. The result is not clamped, so a start after the end gives a negative
     * length.
     */
    public long getCutDuration() {
        return getEnd() - start;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getTotalStart() {
        return totalStart;
    }

    public void setTotalStart(long totalStart) {
        this.totalStart = totalStart;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getEnd() {
        return end == -1 ? duration : end;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(duration);
        dest.writeLong(start);
        dest.writeLong(totalStart);
        dest.writeLong(end);
        dest.writeString(path);
        dest.writeInt(type);
        dest.writeString(album);
        dest.writeFloat(volume);
        dest.writeInt(draftNeed ? 1 : 0);
        dest.writeFloat(draftY);
    }

    public static final Creator<MusicMedia> CREATOR = new Creator<MusicMedia>() {
        @Override
        public MusicMedia createFromParcel(Parcel in) {
            return new MusicMedia(in);
        }

        @Override
        public MusicMedia[] newArray(int size) {
            return new MusicMedia[size];
        }
    };

    /**
     * Copies every field, including the draft fields and the raw end value, so an unset −1 stays
     * unset in the copy. The strings are shared references.
     */
    public MusicMedia copy() {
        MusicMedia clone = new MusicMedia();
        clone.name = name;
        clone.duration = duration;
        clone.start = start;
        clone.totalStart = totalStart;
        clone.end = end;
        clone.path = path;
        clone.type = type;
        clone.album = album;
        clone.volume = volume;
        clone.draftNeed = draftNeed;
        clone.draftY = draftY;
        return clone;
    }
}
