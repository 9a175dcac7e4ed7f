/*
 * Serves the video list screens. It reads and changes videos in the video data source, passes on
 * the configuration LiveData, and looks a video up by path through a callback. Deleting videos
 * also files each one in the shared recycle list marked as a video, so recover can put it back in
 * the video store.
 */
package com.quanevex.screen.recorder.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.quanevex.screen.recorder.database.recycle_video.RecycleVideoItem;
import com.quanevex.screen.recorder.database.recycle_video.RecycleVideoListDataSource;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.database.video.VideoListDataSource;
import com.quanevex.screen.recorder.model.Config;
import com.quanevex.screen.recorder.model.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class VideoListViewModel extends ViewModel {

    private final VideoListDataSource videoListDataSource;
    private final RecycleVideoListDataSource recycleVideoListDataSource;
    private final LiveData<Config> configLiveData;

    public VideoListViewModel() {
        this.videoListDataSource = VideoListDataSource.getInstance();
        this.recycleVideoListDataSource = RecycleVideoListDataSource.getInstance();
        this.configLiveData = ConfigManager.getInstance().getConfigLiveData();
    }

    public LiveData<Config> getConfigLiveData() {
        return configLiveData;
    }

    public LiveData<List<VideoItem>> findAll() {
        return videoListDataSource.findAll();
    }

    public void insert(VideoItem... videoItems) {
        videoListDataSource.insert(videoItems);
    }

    /**
     * Removes the items from the video store, then inserts one recycle entry per item. Every entry
     * is stamped with the single time read at the start, so entries from one batch have equal
     * addTime.
     */
    public void delete(VideoItem... videoItems) {
        videoListDataSource.delete(videoItems);

        long time = System.currentTimeMillis();
        ArrayList<RecycleVideoItem> recycleVideoItemArrayList = new ArrayList<>();

        for (VideoItem videoItem : videoItems) {
            RecycleVideoItem recycleVideoItem = new RecycleVideoItem(videoItem);
            recycleVideoItem.addTime = time;
            recycleVideoItem.isVideo = true;
            recycleVideoItemArrayList.add(recycleVideoItem);
        }
        recycleVideoListDataSource.insert(recycleVideoItemArrayList.toArray(new RecycleVideoItem[recycleVideoItemArrayList.size()]));
    }

    public void update(VideoItem videoItem) {
        videoListDataSource.update(videoItem);
    }

    /**
     * The result comes back through the callback rather than a return value; this method only
     * passes both arguments on.
     */
    public void findByPath(String path, VideoListDataSource.FindCallBack longFindCallBack) {
        videoListDataSource.findByPath(path, longFindCallBack);
    }
}
