/*
 * Runs one download on a worker thread. It copies a network URL or an asset into a temporary
 * download path, renames that file to its final path and, for zip tasks, unpacks it. The shared
 * MultiTask carries the state and the listener, and every listener call is posted to the
 * main-thread executor. The callback field handed to AsyncSourceLoader does the rename, unzip,
 * listener notification and final state change, in that order.
 */
package com.bradalio.newvideo.creator.utils.multi;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ZipUtils;
import com.bradalio.newvideo.creator.utils.AppExecutor;
import com.bradalio.newvideo.creator.utils.AsyncSourceLoader;

import java.io.File;

public class DownloadTask implements Runnable {
    /**
     * Task held in MultipleTaskUtil's map; this class moves its state to downloading, then to
     * downloaded or back to not-downloaded.
     */
    private MultipleTaskUtil.MultiTask task;
    private String fileUrl;
    private String downloadPath;
    /**
     * Final location; the file at downloadPath is renamed to this only inside the down handler.
     */
    private String filePath;
    private Context context;
    /**
     * Only the seven-argument constructor sets this; the shorter one leaves it false and
     * unzZipPath null, so nothing is unpacked.
     */
    private boolean isZip = false;
    private String unzZipPath;

    public DownloadTask(Context context, MultipleTaskUtil.MultiTask task, String fileUrl, String downloadPath, String filePath, boolean isZip, String unzZipPath) {
        this.task = task;
        this.downloadPath = downloadPath;
        this.filePath = filePath;
        this.fileUrl = fileUrl;
        this.context = context;
        this.isZip = isZip;
        this.unzZipPath = unzZipPath;
    }

    public DownloadTask(Context context, MultipleTaskUtil.MultiTask task, String fileUrl, String downloadPath, String filePath) {
        this.task = task;
        this.filePath = filePath;
        this.fileUrl = fileUrl;
        this.downloadPath = downloadPath;
        this.context = context;
    }

    @Override
    public void run() {
        // All three paths are required; an empty one fails the task at once without changing its
        // state.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(downloadPath)) {
            if (task != null && task.getCallback() != null) {
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        task.getCallback().failed(task);
                    }
                });
            }
            return;
        }
        try {
            // Marked downloading before the loader starts, so isTaskDownloading in
            // MultipleTaskUtil reports true during the transfer.
            task.setCurrentState(MultipleTaskUtil.MultiTask.STATE_DOWNLOADING);
            AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    if (task.getCallback() != null) {
                        task.getCallback().start(task);
                    }
                }
            });
            AsyncSourceLoader loader = new AsyncSourceLoader();
            // The source decides whether fileUrl is fetched as a URL or read as an asset name
            // through the context; any other source value fails the listener while the state stays
            // downloading.
            if (task.getSource() == MultipleTaskUtil.MultiTask.SOURCE_NET) {
                loader.saveToDiskFromUrl(fileUrl, downloadPath, callback);
            } else if (task.getSource() == MultipleTaskUtil.MultiTask.SOURCE_ASSET) {
                loader.saveToDiskFromAsset(context, fileUrl, downloadPath, callback);
            } else {
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (task.getCallback() != null) {
                            task.getCallback().failed(task);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Only exceptions thrown while starting the load land here; the state is reset so the
            // task can be started again.
            e.printStackTrace();
            AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    if (task.getCallback() != null) {
                        task.getCallback().failed(task);
                    }
                }
            });
            task.setCurrentState(MultipleTaskUtil.MultiTask.STATE_NOT_DOWNLOAD);
        }
    }

    /**
     * Used by both loader calls; each event is re-posted to the main thread, so listeners run
     * there whichever thread the loader uses.
     */
    private AsyncSourceLoader.SimpleCallback callback = new AsyncSourceLoader.SimpleCallback() {
        @Override
        public void downloadProgress(final int current, final int total) {
            super.downloadProgress(current, total);
            AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    if (task.getCallback() != null) {
                        //进度更新,回调
                        task.getCallback().progress(task, current, total);
                    }
                }
            });
        }

        @Override
        public void down() {
            super.down();
            AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Rename comes first because unzipping reads filePath; if the rename
                        // fails, the thrown exception skips unzipping and the down call, reports
                        // failure and resets the state. An empty unzZipPath skips unpacking
                        // without failing.
                        File file = new File(downloadPath);
                        if (!file.renameTo(new File(filePath))) {
                            throw new IllegalStateException("rename failed: " + filePath);
                        }
                        if (isZip) {
                            if (!TextUtils.isEmpty(unzZipPath)) {
                                //zip解压
                                ZipUtils.unzipFile(filePath, unzZipPath);
                            }
                        }
                        if (task.getCallback() != null) {
                            //下载完成,回调
                            task.getCallback().down(task);
                        }
                        // Set after the listener's down call, so isTaskDownloading still returns
                        // true while down runs.
                        task.setCurrentState(MultipleTaskUtil.MultiTask.STATE_DOWNLOADED);
                    } catch (Exception e) {
                        if (task.getCallback() != null) {
                            //下载失败,回调
                            task.getCallback().failed(task);
                        }
                        task.setCurrentState(MultipleTaskUtil.MultiTask.STATE_NOT_DOWNLOAD);
                    }
                }
            });
        }
    };
}
