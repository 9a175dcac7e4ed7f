/*
 * Holds one saved video row: its name and path, create and update times, pixel size, and whether
 * the recorder produced it. Identity is the database id alone, and copyInfo gives a detached copy
 * for editing.
 */
package com.quanevex.screen.recorder.database.video;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity
public class VideoItem {
    // 主键自增 id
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

    // 是否从快录中产生
    @ColumnInfo(name = "FROM_RECORDER")
    public boolean fromRecorder;

    // 视频宽度
    @ColumnInfo(name = "VIDEO_WIDTH")
    public int videoWidth;

    // 视频高度
    @ColumnInfo(name = "VIDEO_HEIGHT")
    public int videoHeight;

    /**
     * 多选时的标记，不计入equals和hashcode
     */
    @Ignore
    public boolean selected;

    /**
     * Two items are equal when their ids match, whatever their other fields hold; items not yet
     * inserted all carry id 0 and so count as equal to each other.
     */
    @Override
    public boolean equals(Object o) {
        // 根据id判断相同
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoItem videoItem = (VideoItem) o;
        return id == videoItem.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Copies every stored column into a new item; selected is not copied and starts false.
     */
    public VideoItem copyInfo() {
        VideoItem videoItem = new VideoItem();
        videoItem.id = this.id;
        videoItem.name = this.name;
        videoItem.path = this.path;
        videoItem.createTime = this.createTime;
        videoItem.updateTime = this.updateTime;
        videoItem.fromRecorder = this.fromRecorder;
        videoItem.videoHeight = this.videoHeight;
        videoItem.videoWidth = this.videoWidth;
        return videoItem;
    }
}
