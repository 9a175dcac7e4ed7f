/*
 * Declares the Room operations on the MusicEntity table: batch insert, delete by entity, and
 * reading every row.
 */
package com.bradalio.newvideo.creator.material.bean.music;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MusicDao {
    @Insert
    void insertAll(MusicEntity... users);

    @Delete
    void delete(MusicEntity user);

    @Query("SELECT * FROM MusicEntity")
    List<MusicEntity> getAll();
}
