/*
 * Room data-access interface for the recycle-bin table. It offers a live list of every row with
 * the most recently updated first, batch insert, delete and update, and single-row lookup and
 * deletion by ID or path.
 */
package com.quanevex.screen.recorder.database.recycle_video;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface RecycleVideoItemDao {
    @Query("select * from RecycleVideoItem order by UPDATE_TIME desc")
    LiveData<List<RecycleVideoItem>> findAll();

    /**
     * ABORT makes an insert whose ID already exists fail with an exception instead of replacing
     * the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(RecycleVideoItem... videoItem);

    @Delete
    void delete(RecycleVideoItem... videoItem);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(RecycleVideoItem[] videoItem);

    @Query("select * from RecycleVideoItem where ID = :id")
    RecycleVideoItem findById(int id);

    @Query("select * from RecycleVideoItem where PATH = :path")
    RecycleVideoItem findByPath(String path);

    @Query("delete from RecycleVideoItem where ID = :id")
    void deleteById(int id);
}
