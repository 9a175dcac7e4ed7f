/*
 * Adds to MvBaseRes a second file name for an image, with its own LocationType, so the image and
 * the icon can sit in different places.
 */
package com.bradalio.newvideo.creator.utils.base;

/**
 * A resource with an image besides its icon.
 */
public class MvImageRes extends MvBaseRes {

    private String imageFileName;
    private LocationType imageType;

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public LocationType getImageType() {
        return imageType;
    }

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }
}
