package com.bradalio.newvideo.creator.material.bean.sticker;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Written by hand in StickerDao_Impl. Insert aborts on a duplicate uid, and delete matches rows by
 * uid alone.
 */
@Dao
public interface StickerDao {
    @Insert
    void insertAll(StickerEntity... users);

    @Delete
    void delete(StickerEntity user);

    @Query("SELECT * FROM StickerEntity")
    List<StickerEntity> getAll();
}
