/*
 * Process-wide registry of download tasks keyed by Store.key of the source URL. startTask and
 * startZipTask build a MultiTask, wrap the caller's TaskCallback, store the task and hand a
 * DownloadTask to AppExecutor's pool, which then updates the task's state. isTaskDownloading and
 * configCallback look tasks up by the same key, so a screen can check a running download and
 * attach a new callback to it later.
 */
package com.bradalio.newvideo.creator.utils.multi;

import android.content.Context;
import android.text.TextUtils;

import com.bradalio.newvideo.creator.music.Store;
import com.bradalio.newvideo.creator.utils.AppExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * 多线程下载
 */

public class MultipleTaskUtil {

    /**
     * Created lazily with double-checked locking in getInstance.
     */
    private static MultipleTaskUtil instance;
    /**
     * Entries are never removed here; starting the same URL again replaces the earlier task under
     * that key.
     */
    private Map<String, MultiTask> tasks = new HashMap<>();

    public static MultipleTaskUtil getInstance() {
        if (instance == null) {
            synchronized (MultipleTaskUtil.class) {
                if (instance == null) {
                    instance = new MultipleTaskUtil();
                }
            }
        }
        return instance;
    }

    public static class MultiTask {
        //未下载
        public static final int STATE_NOT_DOWNLOAD = 0X11;
        //下载完成
        public static final int STATE_DOWNLOADED = 0X12;
        //下载中
        public static final int STATE_DOWNLOADING = 0X13;

        //网络下载
        public static final int SOURCE_NET = 0X14;
        //资产目录
        public static final int SOURCE_ASSET = 0X15;
        /**
         * A new task starts as not-downloaded and network-sourced until setSource changes it.
         */
        private int currentState = STATE_NOT_DOWNLOAD;
        private int source = SOURCE_NET;
        private MultiTaskCallback callback;
        private String taskKey;

        public MultiTask(String key) {
            this.taskKey = key;
        }


        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }


        //当前状态
        public int getCurrentState() {
            return currentState;
        }

        public void setCurrentState(int currentState) {
            this.currentState = currentState;
        }

        public MultiTaskCallback getCallback() {
            return callback;
        }


        public String getTaskKey() {
            return taskKey;
        }

        public void setCallback(MultiTaskCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * 开始任务
     */
    public void startTask(final boolean fromNet, final Context context, final String fileUrl, final String downloadPath, final String filePath, TaskCallback callback) {
        // An empty URL returns without calling the callback at all.
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        String key = Store.key(fileUrl);
        if (callback != null) {
            // The tag must equal the task key, because MultiTaskCallback forwards events only when
            // they match.
            callback.setTag(key);
        }
        MultiTask task = new MultiTask(key);
        task.setCallback(new MultiTaskCallback(callback));
        if (fromNet) {
            task.setSource(MultiTask.SOURCE_NET);
        } else {
            task.setSource(MultiTask.SOURCE_ASSET);
        }
        tasks.put(key, task);
        // The application context is passed instead of the caller's; this constructor leaves
        // unzipping off.
        AppExecutor.getExecutor().execute(new DownloadTask(context.getApplicationContext(), task, fileUrl, downloadPath, filePath));
    }

    /**
     * 解压下载
     */
    public void startZipTask(final boolean fromNet, final Context context, final String fileUrl, final String downloadPath, final String filePath
            , final String unzZipPath, TaskCallback callback) {
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        String key = Store.key(fileUrl);
        if (callback != null) {
            callback.setTag(key);
        }
        MultiTask task = new MultiTask(key);
        task.setCallback(new MultiTaskCallback(callback));
        if (fromNet) {
            task.setSource(MultiTask.SOURCE_NET);
        } else {
            task.setSource(MultiTask.SOURCE_ASSET);
        }
        tasks.put(key, task);
        // Same as startTask but with unzipping on; an empty unzZipPath still downloads and renames
        // without unpacking.
        AppExecutor.getExecutor().execute(new DownloadTask(context.getApplicationContext(), task, fileUrl, downloadPath, filePath, true, unzZipPath));
    }

    public boolean isTaskDownloading(String fileUrl) {
        // False for a null URL, an unknown key, or a task that has finished or failed.
        return fileUrl != null
                && tasks.get(Store.key(fileUrl)) != null
                && tasks.get(Store.key(fileUrl)).getCurrentState() == MultiTask.STATE_DOWNLOADING;
    }

    /**
     * 重新配置当前的callback
     */
    public void configCallback(TaskCallback callback, String fileUrl) {
        if (callback != null && !TextUtils.isEmpty(fileUrl)) {
            callback.setTag(Store.key(fileUrl));
            // The tag is set even when no task exists; for a known task the old wrapper is
            // replaced, so the previous TaskCallback gets no more events.
            MultiTask task = tasks.get(Store.key(fileUrl));
            if (task != null) {
                task.setCallback(new MultiTaskCallback(callback));
            }
        }
    }
}
