/*
 * One row of the GIFEntity table, which takes its name from the class; uid is the primary key and
 * the caller must supply it.
 */
package com.bradalio.newvideo.creator.material.bean.gif;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class GIFEntity {
    public String path;
    public String icon;
    @PrimaryKey(autoGenerate = false)
    @NonNull
    public String uid;
    public String name;
}
