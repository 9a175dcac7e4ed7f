/*
 * Lists the colour filters and parcels each one by its constant name.
 */
package com.bradalio.newvideo.creator.lib.filter.gpu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The colour filters a media can carry; the filter panel lists them (utils.FilterColorData).
 */
public enum GPUFilterType implements Parcelable {
    NOFILTER,
    GRAYSCALE,
    SEPIA,
    INVERT,
    WARM,
    COOL,
    CONTRAST,
    SATURATION,
    VIGNETTE;

    public static final Creator<GPUFilterType> CREATOR = new Creator<GPUFilterType>() {
        @Override
        public GPUFilterType createFromParcel(Parcel in) {
            // Reads the name written by writeToParcel; a name that matches no constant makes
            // valueOf throw, so renaming a constant breaks reading parcels written with the old
            // name.
            return GPUFilterType.valueOf(in.readString());
        }

        @Override
        public GPUFilterType[] newArray(int size) {
            return new GPUFilterType[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
