/*
 * Wraps a permission callback so that a denied overlay request is checked again on the main thread
 * 500 ms later and reported as granted if the overlay permission has turned on meanwhile; grants
 * pass straight through, and a null inner callback is ignored.
 */
package com.quanevex.screen.recorder.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.PermissionUtils;

public class OverlayCallback implements PermissionUtils.SimpleCallback {

    private PermissionUtils.SimpleCallback simpleCallback;

    public OverlayCallback(PermissionUtils.SimpleCallback simpleCallback) {
        this.simpleCallback = simpleCallback;
    }


    @Override
    public void onGranted() {
        if (simpleCallback != null){
            simpleCallback.onGranted();
        }
    }

    @Override
    public void onDenied() {
        // Re-check the overlay permission after a short delay before reporting the result
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Below API 23 the second check is skipped and a denial is reported as is.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionUtils.isGrantedDrawOverlays()) {
                    if(simpleCallback != null)
                    simpleCallback.onGranted();
                } else {
                    if (simpleCallback != null){
                        simpleCallback.onDenied();
                    }
                }
            }
        }, 500);
    }
}
