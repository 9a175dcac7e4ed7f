/*
 * Carries the settings for saving a composed video across a Parcel, including the output path,
 * media list, size, background colour, duration and overlay lists. writeToParcel writes a version
 * number first, and the Parcel constructor reads fields only when that version is at least 1. Both
 * sides must keep the same field order. Media entries are written with an int type tag so each one
 * can be read back as VideoMedia or ImageMedia.
 */
package com.video.editor.effect.cut.save;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;
import com.bradalio.newvideo.creator.element.MvVideoImage;
import com.bradalio.newvideo.creator.element.VideoGif;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.ImageMedia;
import com.bradalio.newvideo.creator.play.MusicMedia;
import com.bradalio.newvideo.creator.play.VideoMedia;
import com.bradalio.newvideo.creator.view.ColorCoverView;

import java.util.ArrayList;
import java.util.List;

public class SaverParam implements Parcelable {
    /**
     * Written first in every parcel; a read that finds a value below 1 leaves every field at its
     * default.
     */
    public static final int VERSION = 1;
    // 存储路径
    public String savePath;
    // 合成列表
    public List<BaseMedia> medias;
    // 视频宽高
    public int videoWidth;
    public int videoHeight;
    public int bgColor;
    // 最大的合成列表的时间
    public long duration;
    public List<MusicMedia> musicMedia;
    /**
     * With writeTypedList and createTypedArrayList, a null list stays null after the round trip,
     * and a non-null list comes back as a new list.
     */
    public ArrayList<MvVideoImage> imags;
    public ArrayList<VideoGif> gifs;
    public ArrayList<MvSpecialEffectRes> specialEffectLists = null;
    public ArrayList<ColorCoverView.Cover> specialCovers = null;

    public SaverParam() {

    }

    protected SaverParam(Parcel in) {
        int version = in.readInt();
        if (version >= 1) {
            savePath = in.readString();
            int mediaSize = in.readInt();
            if (mediaSize > 0) {
                // medias is only created when the count is positive, so an empty or null list on
                // the writing side reads back as null.
                if (medias == null) {
                    medias = new ArrayList <>();
                }
                for (int i = 0; i < mediaSize; i++) {
                    int type = in.readInt();
                    // Tag 2 has no payload, so nothing is read for it and nothing is added; the
                    // read list can then be shorter than the written count.
                    if (type == 0) {
                        VideoMedia m1 = in.readParcelable(VideoMedia.class.getClassLoader());
                        medias.add(m1);
                    } else if (type == 1) {
                        ImageMedia m2 = in.readParcelable(ImageMedia.class.getClassLoader());
                        medias.add(m2);
                    }
                }
            }
            videoWidth = in.readInt();
            videoHeight = in.readInt();
            bgColor = in.readInt();
            duration = in.readLong();
            musicMedia = in.createTypedArrayList(MusicMedia.CREATOR);
            imags = in.createTypedArrayList(MvVideoImage.CREATOR);
            gifs = in.createTypedArrayList(VideoGif.CREATOR);
            specialEffectLists = in.createTypedArrayList(MvSpecialEffectRes.CREATOR);
            specialCovers = in.createTypedArrayList(ColorCoverView.Cover.CREATOR);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 区分版本
        dest.writeInt(VERSION);
        dest.writeString(savePath);
        // The count includes every entry, even those tagged 2, so the reader runs the same number
        // of loops and stays aligned with the later fields.
        dest.writeInt(medias == null ? 0 : medias.size());
        if (medias != null) {
            for (BaseMedia media : medias) {
                if (media instanceof VideoMedia) {
                    dest.writeInt(0);
                    dest.writeParcelable((VideoMedia) media, flags);
                } else if (media instanceof ImageMedia) {
                    dest.writeInt(1);
                    dest.writeParcelable((ImageMedia) media, flags);
                } else {
                    dest.writeInt(2);
                }
            }
        }
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(bgColor);
        dest.writeLong(duration);
        dest.writeTypedList(musicMedia);
        dest.writeTypedList(imags);
        dest.writeTypedList(gifs);
        dest.writeTypedList(specialEffectLists);
        dest.writeTypedList(specialCovers);
    }

    public static final Creator<SaverParam> CREATOR = new Creator <SaverParam>() {
        @Override
        public SaverParam createFromParcel(Parcel in) {
            return new SaverParam(in);
        }

        @Override
        public SaverParam[] newArray(int size) {
            return new SaverParam[size];
        }
    };
}
