/*
 * Tells whether a package is installed by asking PackageManager for its info.
 */
package com.bradalio.newvideo.creator.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks for other apps (share targets) on the device.
 */
public class OtherApp {

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // NameNotFoundException means PackageManager knows no package of that name. Null
            // arguments also give false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
