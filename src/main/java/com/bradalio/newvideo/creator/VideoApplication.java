/*
 * Sets up the app process: it installs multidex before creation, stores a static application
 * context, registers the silent save notification channel only in the main process on API 26 and
 * above, and initialises the GPUImage native library.
 */
package com.bradalio.newvideo.creator;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

public class VideoApplication extends MultiDexApplication {
    protected IShareNeed iHome;

    public IShareNeed getiHome() {
        return iHome;
    }

    /**
     * Assigned at the start of onCreate, so it is null before then.
     */
    public static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        // Only the process whose name equals the package name is the main one; if the name can't
        // be read it is null and channel setup is skipped.
        String processName = getProcessName();
        if (!TextUtils.isEmpty(processName)) {
            String mainProcessName = getPackageName();
            if (processName.equals(mainProcessName)) {
                if (Build.VERSION.SDK_INT >= 26) {
                    initChanel();
                }
            }
        }
        // A failure here is logged and startup continues.
        try {
            GPUImageNativeLibrary.initGpuNativeLibrary(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    public static String SAVE_CHANNEL_ID = "saver";

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void initChanel() {
        // The id doubles as the visible channel name; sound, vibration and badge are turned off.
        NotificationChannel notificationChannel = new NotificationChannel(SAVE_CHANNEL_ID, SAVE_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setSound(null, null);
        notificationChannel.enableVibration(false);
        notificationChannel.setShowBadge(false);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static String getProcessName() {
        try {
            // The first line of /proc/<pid>/cmdline holds the process name; any read failure
            // returns null.
            File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
