/*
 * Handles taps on the recorder notification's buttons by switching on the broadcast action string.
 * START opens VideoSizeActivity, PAUSE, RESUME and STOP drive the RecorderManager singleton, TOOL
 * opens RecorderToolActivity, and the two page actions relaunch MainActivity carrying the same
 * action. The stop, tool and page branches then close the notification shade through
 * collapseStatusBar. Actions not listed fall to the default branch and are ignored.
 */
package com.quanevex.screen.recorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.recorder.RecorderManager;
import com.quanevex.screen.recorder.recorder.VideoSizeActivity;
import com.quanevex.screen.recorder.ui.activity.MainActivity;
import com.quanevex.screen.recorder.uper.RecorderToolActivity;
import com.quanevex.screen.recorder.utils.FloatBallManagerUtils;
import com.quanevex.screen.recorder.utils.UMEventUtils;

import java.lang.reflect.Method;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.video.editor.effect.recorder.action.START":
                VideoSizeActivity.start(true);
                break;
            case "com.video.editor.effect.recorder.action.PAUSE":
                // Pause and resume run only on API 24 (N) and above; on older devices the
                // broadcast is received but nothing happens and no event is logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    RecorderManager.getInstance().pauseRecording();
                    UMEventUtils.pointItemEvent("notification_event", "event", "pause");
                }
                break;
            case "com.video.editor.effect.recorder.action.RESUME":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    RecorderManager.getInstance().resumeRecording();
                    UMEventUtils.pointItemEvent("notification_event", "event", "resume");
                }
                break;
            case "com.video.editor.effect.recorder.action.STOP":
                RecorderManager.getInstance().stopRecording();
                UMEventUtils.pointItemEvent("notification_event", "event", "stop");
                // Stopping collapses the shade, but pause and resume leave it open.
                collapseStatusBar();
                break;
            case "com.video.editor.effect.recorder.action.TOOL":
                RecorderToolActivity.start();
                UMEventUtils.pointItemEvent("notification_event", "event", "tool");
                collapseStatusBar();
                break;
            case "to_page_home":
                // The enter-app analytics events are logged only when the app was in the
                // background, so a tap while the app is already in front is not counted as an
                // entry.
                if (FloatBallManagerUtils.getInstance().isAppBackground()){
                    UMEventUtils.pointItemEvent("analysis", "enter_app", "notifycation");
                    UMEventUtils.event("a_enter_app");
                }
                Intent homeIntent = new Intent(context, MainActivity.class);
                // MainActivity gets the same action string as this broadcast, so it can tell which
                // page was requested.
                homeIntent.setAction("to_page_home");
                // A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required
                // for startActivity to succeed from here.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(homeIntent);
                collapseStatusBar();
                break;
            case "to_page_setting":
                if (FloatBallManagerUtils.getInstance().isAppBackground()){
                    UMEventUtils.pointItemEvent("analysis", "enter_app", "notifycation");
                    UMEventUtils.event("a_enter_app");
                }
                Intent settingIntent = new Intent(context, MainActivity.class);
                settingIntent.setAction("to_page_setting");
                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingIntent);
                collapseStatusBar();
                break;
            default:
                break;
        }
    }

    /** Collapses the notification shade via the hidden StatusBarManager API. */
    public static void collapseStatusBar() {
        try {
            // Uses the application context from Utils, so callers need no Context of their own.
            Object statusBarService = Utils.getApp().getSystemService("statusbar");
            // The method is found by reflection because it is not public SDK API; if it is missing
            // or blocked, the exception is caught and only printed, so a failed collapse never
            // breaks the caller.
            Method collapse = statusBarService.getClass().getMethod("collapsePanels");
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
