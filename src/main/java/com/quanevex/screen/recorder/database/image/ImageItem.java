/*
 * A Room entity for one saved image row, holding name, path, creation and update times and the
 * recorder flag. It carries a selected flag that is not stored, and identity rests on the
 * generated id alone.
 */
package com.quanevex.screen.recorder.database.image;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity
public class ImageItem {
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

    /**
     * 多选时的标记，不计入equals和hashcode
     */
    @Ignore
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        // 根据id判断相同
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageItem imageItem = (ImageItem) o;
        // Items with the same id are equal even when their name, path or selected flag differ.
        // Unsaved items all have id 0 and so compare equal to each other.
        return id == imageItem.id;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, matching equals, which looks only at id.
        return id;
    }

    /**
     * Copies every stored column but not selected.
     */
    public ImageItem copyInfo() {
        // The copy starts with selected false, the field default, whatever this item's flag is.
        ImageItem imageItem = new ImageItem();
        imageItem.id = this.id;
        imageItem.name = this.name;
        imageItem.path = this.path;
        imageItem.createTime = this.createTime;
        imageItem.updateTime = this.updateTime;
        imageItem.fromRecorder = this.fromRecorder;
        return imageItem;
    }
}
