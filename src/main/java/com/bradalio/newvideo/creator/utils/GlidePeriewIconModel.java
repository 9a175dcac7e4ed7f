/*
 * Describes one timeline thumbnail for Glide and doubles as its cache key. The shorter constructor
 * fixes widthFraction at 1, a full slot. equals and hashCode identify the media by its path and,
 * for a VideoMedia, by its start and end. So two models over the same file and cut share a cache
 * entry, while a changed cut gets a fresh one. Other media count start and end as 0. media must
 * not be null, since equals, hashCode and toString all call getPath on it.
 */
package com.bradalio.newvideo.creator.utils;

import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.VideoMedia;

/**
 * Glide model for one thumbnail of a timeline strip: frame index of count evenly spaced frames
 * of the media, width pixels wide (height -1 keeps the aspect). widthFraction below 1 marks a last
 * slot that covers only that part of a full one. Glide keys its caches on equals and hashCode.
 */
public class GlidePeriewIconModel {

    private final BaseMedia media;
    private final int index;
    private final int count;
    private final int width;
    private final int height;
    private final float widthFraction;

    public GlidePeriewIconModel(BaseMedia media, int index, int count, int width, int height) {
        this(media, index, count, width, height, 1f);
    }

    public GlidePeriewIconModel(BaseMedia media, int index, int count, int width, int height, float widthFraction) {
        this.media = media;
        this.index = index;
        this.count = count;
        this.width = width;
        this.height = height;
        this.widthFraction = widthFraction;
    }

    public BaseMedia getMedia() {
        return media;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getWidthFraction() {
        return widthFraction;
    }

    /**
     * Cut start for a VideoMedia. Any other media yields 0, so for images only the path and the
     * layout fields make up the key.
     */
    private long start() {
        return media instanceof VideoMedia ? ((VideoMedia) media).getStart() : 0;
    }

    private long end() {
        return media instanceof VideoMedia ? ((VideoMedia) media).getEnd() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GlidePeriewIconModel)) {
            return false;
        }
        GlidePeriewIconModel that = (GlidePeriewIconModel) o;
        String path = media.getPath();
        // Float.compare rather than == keeps this consistent with floatToIntBits in hashCode: NaN
        // equals itself, and 0.0 differs from -0.0.
        return index == that.index && count == that.count && width == that.width
                && height == that.height && Float.compare(widthFraction, that.widthFraction) == 0
                && start() == that.start() && end() == that.end()
                && (path == null ? that.media.getPath() == null : path.equals(that.media.getPath()));
    }

    @Override
    public int hashCode() {
        String path = media.getPath();
        int result = path != null ? path.hashCode() : 0;
        // Each long is folded into an int by XORing its high 32 bits into its low ones, as
        // Long.hashCode does.
        result = 31 * result + (int) (start() ^ (start() >>> 32));
        result = 31 * result + (int) (end() ^ (end() >>> 32));
        result = 31 * result + index;
        result = 31 * result + count;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + Float.floatToIntBits(widthFraction);
        return result;
    }

    @Override
    public String toString() {
        return "GlidePeriewIconModel{" + media.getPath() + " " + start() + "-" + end() + " " + index
                + "/" + count + " " + width + "x" + height + " " + widthFraction + "}";
    }
}
