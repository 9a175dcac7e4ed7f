/*
 * Process-wide access point to the recycle-bin table. It holds one DAO from the app database and
 * one LiveData of all rows, both created once when the singleton is first used. Writes and lookups
 * are handed to the ThreadUtils IO pool as separate tasks. Writes report nothing back, while
 * lookups pass their result to a FindCallBack.
 */
package com.quanevex.screen.recorder.database.recycle_video;

import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.ThreadUtils;
import com.quanevex.screen.recorder.database.DataBase;

import java.util.List;

public class RecycleVideoListDataSource {
    private final RecycleVideoItemDao recycleVideoItemDao;
    /**
     * Created once and shared by every caller of findAll, so all observers watch the same query.
     */
    private final LiveData<List<RecycleVideoItem>> all;

    /**
     * The holder class is initialised only on the first call, and the JVM runs that initialisation
     * once even when several threads call at the same time.
     */
    public static RecycleVideoListDataSource getInstance() {
        return VideoListDataSourceInstanceHolder.instance;
    }

    public LiveData<List<RecycleVideoItem>> findAll() {
        return all;
    }

    public void insert(RecycleVideoItem... videoItems) {
        // The DAO call runs off the calling thread. The array is captured, so changing the items
        // before the task runs changes what is written. The empty onSuccess means callers get no
        // signal when the insert finishes or aborts on a duplicate ID.
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                recycleVideoItemDao.insert(videoItems);
                return null;
            }

            @Override
            public void onSuccess(Object result) {

            }
        });
    }

    public void delete(RecycleVideoItem... videoItems) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                recycleVideoItemDao.delete(videoItems);
                return null;
            }

            @Override
            public void onSuccess(Object result) {

            }
        });
    }

    /**
     * Same pattern as insert and delete. Nothing in this class orders this task after tasks
     * submitted earlier.
     */
    public void update(RecycleVideoItem... videoItems) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                recycleVideoItemDao.update(videoItems);
                return null;
            }

            @Override
            public void onSuccess(Object result) {

            }
        });
    }

    /**
     * The callback receives null when no row has that ID.
     */
    public void findById(int id, FindCallBack findCallBack) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<RecycleVideoItem>() {
            @Override
            public RecycleVideoItem doInBackground() throws Throwable {
                return recycleVideoItemDao.findById(id);
            }

            @Override
            public void onSuccess(RecycleVideoItem result) {
                findCallBack.onSuccess(result);
            }
        });
    }

    /**
     * A null path always yields null here; see the DAO query.
     */
    public void findByPath(String path, FindCallBack findCallBack) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<RecycleVideoItem>() {
            @Override
            public RecycleVideoItem doInBackground() throws Throwable {
                return recycleVideoItemDao.findByPath(path);
            }

            @Override
            public void onSuccess(RecycleVideoItem result) {
                findCallBack.onSuccess(result);
            }
        });
    }

    public void deleteById(int id) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                recycleVideoItemDao.deleteById(id);
                return null;
            }

            @Override
            public void onSuccess(Object result) {

            }
        });
    }

    private RecycleVideoListDataSource() {
        recycleVideoItemDao = DataBase.getInstance().getRecycleVideoItemDao();
        // Called once. The returned LiveData only runs its query while it has active observers.
        this.all = recycleVideoItemDao.findAll();
    }

    public interface FindCallBack {
        void onSuccess(RecycleVideoItem recycleVideoItem);
    }

    private static class VideoListDataSourceInstanceHolder {
        private final static RecycleVideoListDataSource instance = new RecycleVideoListDataSource();
    }
}
