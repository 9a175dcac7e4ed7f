/*
 * Builds the recorder's notifications on one low-importance channel, which createChannel registers
 * before each build. The recording notification is rebuilt from two fields: startTime, which sets
 * the clock's base, and paused, which picks the text and the pause or resume action. setState
 * changes paused and show() reposts the notification under the shared id, so the action and text
 * flip in place. The screenshot notification carries only the tap action.
 */
package com.quanevex.screen.recorder.recorder.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.receiver.NotificationClickReceiver;
import com.quanevex.screen.recorder.service.RecorderService;

/**
 * The ongoing notifications of the recorder service: one while recording (pause or resume, stop
 * and tools actions) and one while a screenshot is taken. Every action and the tap on the
 * notification are broadcasts to NotificationClickReceiver.
 */
public class Notifications extends ContextWrapper {

    // Same id as RecorderService and ScreenShotService pass to startForeground.
    private static final int NOTIFICATION_ID = 8191;
    /**
     * Both notifications post to this channel; its user-visible name is set in createChannel.
     */
    private static final String CHANNEL_ID = "screen_recorder";

    /**
     * The action of the tap on either notification; NotificationClickReceiver decides what it
     * opens.
     */
    private static final String ACTION_HOME = "to_page_home";

    private NotificationManager mManager;
    private boolean paused;
    /**
     * Holds the construction time until createNotification sets it from the elapsed recording
     * time.
     */
    private long startTime = System.currentTimeMillis();

    public Notifications(Context context) {
        super(context);
    }

    /**
     * The recording notification; timeMs is how long the recording has already run.
     */
    public Notification createNotification(long timeMs) {
        // Example: with 5000 ms already recorded, startTime is now − 5000, so the shown time reads
        // 5 s ago, and later show() calls keep that base.
        startTime = System.currentTimeMillis() - timeMs;
        return buildRecording().build();
    }

    public Notification createShotNotification(long timeMs) {
        createChannel();
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Taking a screenshot")
                .setWhen(System.currentTimeMillis() - timeMs)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(broadcast(ACTION_HOME))
                .build();
    }

    /**
     * Given RecorderService's ACTION_PAUSE or ACTION_RESUME; show() then posts the new state.
     */
    public void setState(String action) {
        // Any other action, including ACTION_RESUME or null, counts as not paused.
        paused = RecorderService.ACTION_PAUSE.equals(action);
    }

    public void show() {
        // Posting under the same id replaces the shown notification, and setOnlyAlertOnce keeps
        // the update silent.
        getNotificationManager().notify(NOTIFICATION_ID, buildRecording().build());
    }

    private NotificationCompat.Builder buildRecording() {
        createChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(paused ? "Recording paused" : "Recording the screen")
                .setWhen(startTime)
                .setShowWhen(true)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(broadcast(ACTION_HOME));
        // MediaRecorder can pause only from Android N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (paused) {
                builder.addAction(R.drawable.recorder_btn_pause_resume_selecotr, "Resume", broadcast(RecorderService.ACTION_RESUME));
            } else {
                builder.addAction(R.drawable.recorder_btn_pause_resume_selecotr, "Pause", broadcast(RecorderService.ACTION_PAUSE));
            }
        }
        builder.addAction(R.drawable.recorder_btn_stop, "Stop", broadcast(RecorderService.ACTION_STOP));
        builder.addAction(R.drawable.recorder_btn_tool_a, "Tools", broadcast(RecorderService.ACTION_TOOL));
        return builder;
    }

    /**
     * Every action uses request code 0, but the action string takes part in Intent equality, so
     * each action keeps a PendingIntent of its own. FLAG_UPDATE_CURRENT refreshes an equal one.
     * Android 12 and later demand an explicit mutability flag, hence FLAG_IMMUTABLE there.
     */
    private PendingIntent broadcast(String action) {
        Intent intent = new Intent(this, NotificationClickReceiver.class);
        intent.setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(this, 0, intent, flags);
    }

    private void createChannel() {
        // Channels exist only from Android O. Creating a channel that already exists with the same
        // values does nothing, so calling this before each build is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Screen recorder",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            getNotificationManager().createNotificationChannel(channel);
        }
    }

    private NotificationManager getNotificationManager() {
        // The system service is looked up on first use and cached.
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }
}
