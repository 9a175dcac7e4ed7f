/*
 * Gif overlay that extends the video image with a file type, defaulting to 1, and eight coordinate
 * values. These are parcelled after all base fields.
 */
package com.bradalio.newvideo.creator.element;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoGif extends MvVideoImage {
    /**
     * Declared here so unparcelling builds a VideoGif instead of a plain MvVideoImage.
     */
    public static final Creator<VideoGif> CREATOR = new Creator<VideoGif>() {
        @Override
        public VideoGif createFromParcel(Parcel in) {
            return new VideoGif(in);
        }

        @Override
        public VideoGif[] newArray(int size) {
            return new VideoGif[size];
        }
    };
    public int fileType = 1;
    public float[] coord = new float[8];//用于记录坐标

    public VideoGif() {
    }

    protected VideoGif(Parcel in) {
        // Must come first because the base fields precede fileType and coord in the parcel.
        super(in);
        fileType = in.readInt();
        // The parcelled array must hold exactly eight floats to fill coord.
        in.readFloatArray(coord);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(fileType);
        dest.writeFloatArray(coord);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString()).append(" fileType = ").append(fileType);
        return sb.toString();
    }
}
