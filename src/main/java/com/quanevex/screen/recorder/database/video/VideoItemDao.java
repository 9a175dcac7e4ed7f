/*
 * Declares the reads and writes on the VideoItem table: batch insert, update and delete, delete by
 * id, a live list with the most recently updated first, and single lookups by id or path.
 */
package com.quanevex.screen.recorder.database.video;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface VideoItemDao {
    // 插入数据，可以插入多个，onConflict 处理异常 ABORT 终止
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(VideoItem... videoItems);

    // 删除数据，可以删除多条，根据数据去进行删除
    @Delete
    void delete(VideoItem... videoItems);

    // 删除，根据id删除
    @Query("delete from VideoItem where ID = :id ")
    void deleteById(int id);

    // 更新数据，更新多个
    @Update
    void update(VideoItem[] videoItems);

    // 查询所有，返回 LiveData<List> 可以监听
    @Query("select * from VideoItem order by UPDATE_TIME desc")
    LiveData<List<VideoItem>> findAll();

    // 根据id查询
    @Query("select * from VideoItem where ID = :id ")
    VideoItem findById(int id);

    /**
     * Returns the first matching row, or null when none matches; a null path never matches.
     */
    @Query("select * from VideoItem where PATH = :path")
    VideoItem findByPath(String path);
}
