/*
 * Declares the Room operations on the GIFEntity table: batch insert, delete by entity, and reading
 * every row.
 */
package com.bradalio.newvideo.creator.material.bean.gif;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface GIFDao {
    @Insert
    void insertAll(GIFEntity... users);

    @Delete
    void delete(GIFEntity user);

    @Query("SELECT * FROM GIFEntity")
    List<GIFEntity> getAll();
}
