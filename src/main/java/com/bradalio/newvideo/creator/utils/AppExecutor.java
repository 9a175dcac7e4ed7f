package com.bradalio.newvideo.creator.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors: a background pool for database work and downloads, and the main thread.
 */
public class AppExecutor {

    // Downloads block their thread, so the pool has several threads.
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static Executor getExecutor() {
        return executor;
    }

    public static class MainThreadExecutor implements Executor {

        private static MainThreadExecutor instance;

        private final Handler handler = new Handler(Looper.getMainLooper());

        public static synchronized MainThreadExecutor instance() {
            if (instance == null) {
                instance = new MainThreadExecutor();
            }
            return instance;
        }

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
