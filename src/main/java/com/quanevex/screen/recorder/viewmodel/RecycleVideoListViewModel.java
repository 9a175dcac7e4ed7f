/*
 * Backs the recycle list screen. It lists, adds, edits and permanently deletes recycle entries. It
 * recovers entries by removing them from the recycle list and reinserting them into the video or
 * image data source.
 */
package com.quanevex.screen.recorder.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.quanevex.screen.recorder.database.image.ImageListDataSource;
import com.quanevex.screen.recorder.database.recycle_video.RecycleVideoItem;
import com.quanevex.screen.recorder.database.recycle_video.RecycleVideoListDataSource;
import com.quanevex.screen.recorder.database.video.VideoListDataSource;

import java.util.List;

public class RecycleVideoListViewModel extends ViewModel {

    private final ImageListDataSource imageListDataSource;
    private final VideoListDataSource videoListDataSource;
    private final RecycleVideoListDataSource recycleVideoListDataSource;

    public RecycleVideoListViewModel() {
        imageListDataSource = ImageListDataSource.getInstance();
        videoListDataSource = VideoListDataSource.getInstance();
        recycleVideoListDataSource = RecycleVideoListDataSource.getInstance();
    }

    public LiveData<List<RecycleVideoItem>> findAll() {
        return recycleVideoListDataSource.findAll();
    }

    public void insert(RecycleVideoItem... videoItems) {
        recycleVideoListDataSource.insert(videoItems);
    }

    public void delete(RecycleVideoItem... videoItems) {
        // Deletes only from the recycle list and touches no other data source, so the items are
        // not returned anywhere.
        recycleVideoListDataSource.delete(videoItems);
    }

    public void recover(RecycleVideoItem... videoItems) {
        recycleVideoListDataSource.delete(videoItems);

        // Each entry goes back one at a time to the store chosen by isVideo: true sends a
        // converted VideoItem to the video store, false sends a converted ImageItem to the image
        // store.
        for (RecycleVideoItem videoItem : videoItems) {
            if (videoItem.isVideo) {
                videoListDataSource.insert(videoItem.toVideoItem());
            } else {
                imageListDataSource.insert(videoItem.toImageItem());
            }
        }
    }

    public void update(RecycleVideoItem videoItem) {
        recycleVideoListDataSource.update(videoItem);
    }

}
