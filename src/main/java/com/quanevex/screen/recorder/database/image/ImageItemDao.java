package com.quanevex.screen.recorder.database.image;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ImageItemDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(ImageItem... imageItems);

    // Returns the rowid of the new row, which is its ID.
    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insertForId(ImageItem imageItem);

    @Delete
    void delete(ImageItem... imageItems);

    @Update
    void update(ImageItem[] imageItems);

    // Newest first by CREATE_TIME, so the day groups of the list stay together after a rename.
    @Query("select * from ImageItem order by CREATE_TIME desc")
    LiveData<List<ImageItem>> findAll();
}
