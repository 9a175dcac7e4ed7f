/*
 * Runs a media scan on one background thread and hands the result to a listener on the thread that
 * created the instance. initThumbLoader builds the single shared instance and creates its
 * executor, so it must run before getInstance returns anything and before execute. execute calls
 * the scanner with the stored context, then posts the resulting MediaManager through the handler
 * to the listener. shutdownThumbLoader stops the executor and clears the shared instance.
 */
package com.bradalio.newvideo.creator.picker.utils;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncScanMediaExecutor {
    private static AsyncScanMediaExecutor loader;
    MediaScannerUtils mScan;
    Context mContext;
    AsyncScanMediaListener mListener;
    public static AsyncScanMediaExecutor getInstance() {
        return loader;
    }

    /**
     * Keeps the first instance; later calls rebuild its executor and take the new context.
     */
    public static void initThumbLoader(Context context, MediaScannerUtils scan) {
        if (loader == null) {
            loader = new AsyncScanMediaExecutor(context, scan);
        }
        loader.initExecutor();
        loader.mContext = context;
    }

    public static void shutdownThumbLoader() {
        if (loader != null) {
            loader.shutDownExecutor();
        }
        loader = null;
    }

    /**
     * Created without a Looper argument, so posted callbacks run on the Looper of the thread that
     * constructs this object.
     */
    private final Handler handler = new Handler();
    private ExecutorService executorService;

    public AsyncScanMediaExecutor(Context context, MediaScannerUtils scan) {
        mContext = context;
        mScan = scan;
    }

    public void initExecutor() {
        if (executorService != null) {
            shutDownExecutor();
        }
        executorService = Executors.newFixedThreadPool(1);
    }
    public void shutDownExecutor() {
        if (executorService != null) {
            executorService.shutdown();
        }
        mContext = null;
    }

    public void execute() {
        executorService.submit(()->{
            MediaManager mediaManager = mScan.scan(mContext);
            handler.post(()->{
                // The listener is read when the posted task runs, so a listener set after execute
                // but before the scan ends still gets the result.
                if (mListener != null) {
                    mListener.onScanMediaFinish(mediaManager);
                }
            });
        });
    }

    public void setAsyncScanMediaListener(AsyncScanMediaListener listener) {
        mListener = listener;
    }

    public interface AsyncScanMediaListener{
        void onScanMediaFinish(MediaManager mediaManager);
    }
}
