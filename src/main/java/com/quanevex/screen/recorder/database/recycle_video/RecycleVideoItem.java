/*
 * Row of the recycle-bin table, which holds either a deleted video or a deleted image. The two
 * @Ignore constructors build a row from a VideoItem or an ImageItem. toVideoItem and toImageItem
 * turn a row back into one of those, and copyInfo duplicates every column. The image constructor
 * stores a negated ID. Because equality and hashing look only at the ID, that sign keeps a video
 * and an image with the same number apart.
 */
package com.quanevex.screen.recorder.database.recycle_video;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.quanevex.screen.recorder.database.image.ImageItem;
import com.quanevex.screen.recorder.database.video.VideoItem;

/**
 * @description: 已删除的视频
 */
@Entity
public class RecycleVideoItem {
    /**
     * With autoGenerate, an ID of 0 is sent as NULL on insert, so SQLite picks a new one. Any
     * other value, including a negative image ID, is stored as given.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "ID")
    public int id;
    @ColumnInfo(name = "NAME")
    public String name;
    @ColumnInfo(name = "PATH")
    public String path;
    @ColumnInfo(name = "CREATE_TIME")
    public long createTime;
    @ColumnInfo(name = "UPDATE_TIME")
    public long updateTime;
    @ColumnInfo(name = "ADD_TIME")
    public long addTime;
    @ColumnInfo(name = "FROM_RECORDER")
    public boolean fromRecorder;
    @ColumnInfo(name = "VIDEO_WIDTH")
    public int videoWidth;
    @ColumnInfo(name = "VIDEO_HEIGHT")
    public int videoHeight;
    @ColumnInfo(name = "IS_VIDEO")
    public boolean isVideo;

    /**
     * No-argument constructor used when rows are read back and by copyInfo. Every field starts at
     * null, 0 or false.
     */
    public RecycleVideoItem() {
    }

    @Ignore
    public RecycleVideoItem(VideoItem videoItem) {
        // The video ID is kept unchanged. For example, a video with ID 5 is stored as 5, while an
        // image with ID 5 is stored as -5.
        this.id = videoItem.id;
        this.name = videoItem.name;
        this.path = videoItem.path;
        this.createTime = videoItem.createTime;
        this.updateTime = videoItem.updateTime;
        this.fromRecorder = videoItem.fromRecorder;
        this.videoWidth = videoItem.videoWidth;
        this.videoHeight = videoItem.videoHeight;
    }

    /**
     * videoWidth and videoHeight stay 0, addTime stays 0 and isVideo stays false. The entry is
     * kept under the negated image ID: video and image IDs both count from 1, and the bin holds
     * both.
     */
    @Ignore
    public RecycleVideoItem(ImageItem imageItem){
        this.id = -imageItem.id;
        this.name = imageItem.name;
        this.path = imageItem.path;
        this.createTime = imageItem.createTime;
        this.updateTime = imageItem.updateTime;
        this.fromRecorder = imageItem.fromRecorder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecycleVideoItem recycleVideoItem = (RecycleVideoItem) o;

        // Only the ID counts: two rows with the same ID but different paths are equal. This
        // matches the DAO, which also picks rows by ID for delete and update.
        return id == recycleVideoItem.id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which also looks only at the ID; negative image IDs hash as they
        // are.
        return id;
    }

    /**
     * Copies every column.
     */
    public RecycleVideoItem copyInfo() {
        RecycleVideoItem recycleVideoItem = new RecycleVideoItem();
        recycleVideoItem.id = this.id;
        recycleVideoItem.name = this.name;
        recycleVideoItem.path = this.path;
        recycleVideoItem.createTime = this.createTime;
        recycleVideoItem.updateTime = this.updateTime;
        recycleVideoItem.addTime = this.addTime;
        recycleVideoItem.fromRecorder = this.fromRecorder;
        recycleVideoItem.videoWidth = this.videoWidth;
        recycleVideoItem.videoHeight = this.videoHeight;
        recycleVideoItem.isVideo = this.isVideo;
        return recycleVideoItem;
    }

    /**
     * The ID passes through unchanged, and addTime and isVideo are dropped. A row built from an
     * image would therefore yield a VideoItem carrying the negative ID.
     */
    public VideoItem toVideoItem(){
        VideoItem videoItem = new VideoItem();
        videoItem.id = this.id;
        videoItem.name = this.name;
        videoItem.path = this.path;
        videoItem.createTime = this.createTime;
        videoItem.updateTime = this.updateTime;
        videoItem.fromRecorder = this.fromRecorder;
        videoItem.videoWidth = this.videoWidth;
        videoItem.videoHeight = this.videoHeight;
        return videoItem;
    }

    /**
     * Width, height, addTime and isVideo are dropped. The image gets its own ID back.
     */
    public ImageItem toImageItem(){
        ImageItem imageItem = new ImageItem();
        // For example, a stored ID of -7 yields an image with ID 7.
        imageItem.id = -this.id;
        imageItem.name = this.name;
        imageItem.path = this.path;
        imageItem.createTime = this.createTime;
        imageItem.updateTime = this.updateTime;
        imageItem.fromRecorder = this.fromRecorder;
        return imageItem;
    }
}
