package com.bradalio.newvideo.creator.material.bean.sticker;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A downloaded sticker pack. path is the unpacked folder, icon the banner URL; uid is the pack's
 * uniqid and the primary key.
 */
@Entity
public class StickerEntity {
    public String path;
    public String icon;
    @PrimaryKey(autoGenerate = false)
    @NonNull
    public String uid;
    public String name;
}
