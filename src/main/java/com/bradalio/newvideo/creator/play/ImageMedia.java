/*
 * A BaseMedia with the same fields and the same Parcel layout, adding only its own CREATOR and a
 * copy that keeps the ImageMedia type.
 */
package com.bradalio.newvideo.creator.play;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageMedia extends BaseMedia implements Parcelable {
    public ImageMedia() {
    }

    protected ImageMedia(Parcel in) {
        super(in);
    }

    /**
     * Reading a parcelled ImageMedia goes through this CREATOR, so the result is this subclass
     * rather than a BaseMedia.
     */
    public static final Creator<ImageMedia> CREATOR = new Creator<ImageMedia>() {
        @Override
        public ImageMedia createFromParcel(Parcel in) {
            return new ImageMedia(in);
        }

        @Override
        public ImageMedia[] newArray(int size) {
            return new ImageMedia[size];
        }
    };

    /**
     * Repeats BaseMedia.copy through the setters so the result is an ImageMedia. area and showArea
     * are cloned, the strings and filter are shared, and duration is read through
     * getNoCutDuration, which returns the same field.
     */
    @Override
    public BaseMedia copy() {
        ImageMedia baseMedia = new ImageMedia();
        baseMedia.setName(getName());
        baseMedia.setPath(getPath());
        baseMedia.setmDate(getmDate());
        baseMedia.setSize(getSize());
        baseMedia.setDuration(getNoCutDuration());
        baseMedia.setWidth(getWidth());
        baseMedia.setHeight(getHeight());
        baseMedia.hFlip = hFlip;
        baseMedia.rotation = rotation;
        if (area != null) {
            baseMedia.area = area.clone();
        }
        if (showArea != null) {
            baseMedia.showArea = showArea.clone();
        }
        baseMedia.setFilterType(getFilterType());
        return baseMedia;
    }
}
