/*
 * Initializes the application process. The floating-ball helper starts only in the main process;
 * logging is turned off and Flurry analytics starts. It also creates a memory-bounded bitmap
 * cache, read through getBitmapLruCache, and puts an IShareNeed implementation in the inherited
 * iHome field.
 */
package com.quanevex.screen.recorder.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.blankj.utilcode.util.LogUtils;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;
import com.quanevex.screen.recorder.ui.activity.MainActivity;
import com.quanevex.screen.recorder.utils.FloatBallManagerUtils;
import com.quanevex.screen.recorder.video.BitmapAndSize;
import com.bradalio.newvideo.creator.IShareNeed;
import com.bradalio.newvideo.creator.VideoApplication;
import com.bradalio.newvideo.creator.utils.MvPreferencesUtil;

import java.util.List;

public class RecorderApplication extends VideoApplication {

    private LruCache<Integer,BitmapAndSize> mBitmapLruCache;

    @Override
    public void onCreate() {
        super.onCreate();
        String packageName = getPackageName();
        // The process name tells the main process apart from others such as SaveService; if no
        // name is found it is null, so the floating ball is not started.
        String currentProcessName = getProcessName(this, android.os.Process.myPid());
        String currentProcessName_ext=packageName+":SaveService";
        if(!packageName.equals(currentProcessName)){
            if (currentProcessName_ext.equals(currentProcessName)) {
            }
        } else {
            FloatBallManagerUtils.getInstance().init(this);
        }
        LogUtils.getConfig().setLogSwitch(false);
        initUmeng();
        // 初始化
        // 单位为kb
        int maxSize = (int) (Runtime.getRuntime().totalMemory()/1024)/8;
        mBitmapLruCache = new LruCache<Integer, BitmapAndSize>(maxSize){
            // Entries are weighed by their size field, which must use kilobytes like maxSize for
            // the limit to hold.
            @Override
            protected int sizeOf(Integer key, BitmapAndSize value) {
                // 重写此方法来衡量每张图片的大小，默认返回图片数量
                return value.size;
            }
        };
        iHome = new IShareNeed() {
            @Override
            public Class getHomeActivity() {
                return MainActivity.class;
            }

            @Override
            public void shareOp(Activity activity) {
                try {
                    // Returns early when a rate-or-feedback status is already stored; a lookup
                    // exception is only printed.
                    String status = MvPreferencesUtil.get(activity,"rate_prefs", "rate_or_feedback");
                    if (!TextUtils.isEmpty(status)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    @Override
    public void onTerminate() {
        FloatBallManagerUtils.getInstance().floatDuration();
        super.onTerminate();
    }

    public LruCache<Integer,BitmapAndSize> getBitmapLruCache(){
        return mBitmapLruCache;
    }

    /**
     * Turns on crash capture and background-session metrics and turns SDK logging off; a build
     * exception is printed so startup continues.
     */
    private void initUmeng() {
        try {
            new FlurryAgent.Builder()
                    .withDataSaleOptOut(false) //CCPA - Do Not Sell
                    .withCaptureUncaughtExceptions(true)
                    .withIncludeBackgroundSessionsInMetrics(true)
                    .withLogLevel(2)
                    .withLogEnabled(false)
                    .withPerformanceMetrics(FlurryPerformance.ALL)
                    .build(this, "YOUR_FLURRY_API_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the ActivityManager, the running-process list or a process with this pid
     * is unavailable.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
        if (runningAppProcessInfoList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
