/*
 * Gives the app one shared entry point to the VideoItem table. It keeps a single DAO and a single
 * live list, and runs every write and single-row lookup on the ThreadUtils IO pool so callers
 * never block. Writes are fire-and-forget with empty success handlers. Lookups hand back their
 * row, or null, through a FindCallBack.
 */
package com.quanevex.screen.recorder.database.video;

import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.ThreadUtils;
import com.quanevex.screen.recorder.database.DataBase;

import java.util.List;

public class VideoListDataSource {
    /**
     * The holder class is initialized, and the instance built, only when getInstance first runs;
     * the JVM runs that initialization once.
     */
    private static class VideoListDataSourceInstanceHolder {
        private static final VideoListDataSource instance = new VideoListDataSource();
    }

    public static VideoListDataSource getInstance() {
        return VideoListDataSourceInstanceHolder.instance;
    }

    private final VideoItemDao videoItemDao;
    private final LiveData<List<VideoItem>> all;

    private VideoListDataSource() {
        videoItemDao = DataBase.getInstance().getVideoItemDao();
        // Created once, so every caller of findAll shares the same LiveData and its single query.
        all = videoItemDao.findAll();
    }

    public LiveData<List<VideoItem>> findAll() {
        return all;
    }

    /**
     * Returns at once, and the insert runs later on an IO thread, so a lookup made right after may
     * not see it yet. Observers of findAll pick up the change.
     */
    public void insert(final VideoItem... videoItems) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                videoItemDao.insert(videoItems);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
            }
        });
    }

    public void delete(final VideoItem... videoItems) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                videoItemDao.delete(videoItems);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
            }
        });
    }

    public void update(final VideoItem... videoItems) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                videoItemDao.update(videoItems);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
            }
        });
    }

    public interface FindCallBack {
        void onSuccess(VideoItem videoItem);
    }

    /**
     * The row, or null when no row has this id, is passed to callBack from onSuccess after the
     * background query finishes.
     */
    public void findById(final int id, final FindCallBack callBack) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<VideoItem>() {
            @Override
            public VideoItem doInBackground() throws Throwable {
                return videoItemDao.findById(id);
            }

            @Override
            public void onSuccess(VideoItem result) {
                callBack.onSuccess(result);
            }
        });
    }

    /**
     * Same flow as findById; a null or unmatched path reports null.
     */
    public void findByPath(final String path, final FindCallBack callBack) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<VideoItem>() {
            @Override
            public VideoItem doInBackground() throws Throwable {
                return videoItemDao.findByPath(path);
            }

            @Override
            public void onSuccess(VideoItem result) {
                callBack.onSuccess(result);
            }
        });
    }

    public void deleteById(final int id) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                videoItemDao.deleteById(id);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
            }
        });
    }

}
