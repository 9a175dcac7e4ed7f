/*
 * Lets image-list screens read, add, edit and remove images in the image data source. Removing an
 * image also moves it into the shared recycle list as a non-video entry. It also passes on the
 * configuration LiveData from ConfigManager.
 */
package com.quanevex.screen.recorder.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.quanevex.screen.recorder.database.image.ImageItem;
import com.quanevex.screen.recorder.database.image.ImageListDataSource;
import com.quanevex.screen.recorder.database.recycle_video.RecycleVideoItem;
import com.quanevex.screen.recorder.database.recycle_video.RecycleVideoListDataSource;
import com.quanevex.screen.recorder.model.Config;
import com.quanevex.screen.recorder.model.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class ImageListViewModel extends ViewModel {

    private final ImageListDataSource imageListDataSource;
    private final LiveData<Config> configLiveData;
    private final RecycleVideoListDataSource recycleVideoListDataSource;

    public ImageListViewModel() {
        this.imageListDataSource = ImageListDataSource.getInstance();
        this.configLiveData = ConfigManager.getInstance().getConfigLiveData();
        this.recycleVideoListDataSource = RecycleVideoListDataSource.getInstance();
    }

    public LiveData<Config> getConfigLiveData() {
        return configLiveData;
    }

    public LiveData<List<ImageItem>> findAll() {
        return imageListDataSource.findAll();
    }

    public void insert(ImageItem... videoItems) {
        imageListDataSource.insert(videoItems);
    }

    /**
     * Deletes from the image store first, then records the same items in the recycle list. All
     * entries from one call share one timestamp, so deleting three images at 1000 ms gives three
     * recycle items with addTime 1000. An empty call still makes both data source calls, with
     * empty arrays.
     */
    public void delete(ImageItem... videoItems) {
        imageListDataSource.delete(videoItems);

        long time = System.currentTimeMillis();
        ArrayList<RecycleVideoItem> recycleVideoItemArrayList = new ArrayList<>();

        for (ImageItem videoItem : videoItems) {
            RecycleVideoItem recycleVideoItem = new RecycleVideoItem(videoItem);
            recycleVideoItem.addTime = time;
            // Marks the entry as an image so that RecycleVideoListViewModel.recover sends it back
            // to the image store rather than the video store.
            recycleVideoItem.isVideo = false;
            recycleVideoItemArrayList.add(recycleVideoItem);
        }
        recycleVideoListDataSource.insert(recycleVideoItemArrayList.toArray(new RecycleVideoItem[recycleVideoItemArrayList.size()]));
    }

    public void update(ImageItem videoItem) {
        imageListDataSource.update(videoItem);
    }
}
