/*
 * Wraps ImageItemDao behind a lazily created singleton. It opens the DAO once and keeps one
 * findAll LiveData that all observers share. Every write is handed to a ThreadUtils IO task. Only
 * insertWithReturn reports back, on the main thread; insert, delete and update leave their results
 * to show up through findAll.
 */
package com.quanevex.screen.recorder.database.image;

import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.ThreadUtils;
import com.quanevex.screen.recorder.database.DataBase;

import java.util.List;

/**
 * One instance per process, like VideoListDataSource. Writes run on a ThreadUtils IO thread.
 */
public class ImageListDataSource {
    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that creation happen exactly once.
     */
    private static class ImageListDataSourceInstanceHolder {
        private static final ImageListDataSource instance = new ImageListDataSource();
    }

    public static ImageListDataSource getInstance() {
        return ImageListDataSourceInstanceHolder.instance;
    }

    private final ImageItemDao imageItemDao;
    private final LiveData<List<ImageItem>> all;

    private ImageListDataSource() {
        imageItemDao = DataBase.getInstance().getImageItemDao();
        // Fetched once: Room's LiveData reruns its query when the table changes, so writes made
        // through this class reach observers without a new fetch.
        all = imageItemDao.findAll();
    }

    public LiveData<List<ImageItem>> findAll() {
        return all;
    }

    public void insert(final ImageItem... imageItems) {
        // Fire-and-forget: the caller is not told when the write ends, and sees its effect only
        // through findAll.
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                imageItemDao.insert(imageItems);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
            }
        });
    }

    public void delete(final ImageItem... imageItems) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                imageItemDao.delete(imageItems);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
            }
        });
    }

    public void update(final ImageItem... imageItems) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                imageItemDao.update(imageItems);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
            }
        });
    }

    public interface InsertCallBack {
        void onSuccess(ImageItem imageItem);
    }

    /**
     * Inserts each item, sets its id to the new row's id, then calls back once per item on the
     * main thread.
     */
    public void insertWithReturn(final InsertCallBack callBack, final ImageItem... imageItems) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<ImageItem[]>() {
            @Override
            public ImageItem[] doInBackground() throws Throwable {
                for (ImageItem imageItem : imageItems) {
                    // Each insert runs in its own transaction, and the new rowid is written back
                    // into the caller's object as an int. If one insert throws, the earlier items
                    // stay inserted with their ids set, and no callback runs for any item.
                    imageItem.id = (int) imageItemDao.insertForId(imageItem);
                }
                return imageItems;
            }

            @Override
            public void onSuccess(ImageItem[] result) {
                // Callbacks run in the order the items were passed, after every insert has
                // succeeded.
                for (ImageItem imageItem : result) {
                    callBack.onSuccess(imageItem);
                }
            }
        });
    }
}
