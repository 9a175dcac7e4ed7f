/*
 * One row of the MusicEntity table, whose name is set explicitly; uid is the primary key the
 * caller must supply, and netPath is a fifth text column.
 */
package com.bradalio.newvideo.creator.material.bean.music;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "MusicEntity")
public class MusicEntity {
    public String path;
    public String icon;
    @PrimaryKey(autoGenerate = false)
    @androidx.annotation.NonNull
    public String uid;
    public String name;
    public String netPath;
}
