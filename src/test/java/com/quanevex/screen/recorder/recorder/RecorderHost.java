package com.quanevex.screen.recorder.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppCompatCallbacks;
import android.app.Application;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Looper;

import com.quanevex.screen.recorder.model.ConfigManager;
import com.quanevex.screen.recorder.model.RecorderState;
import com.quanevex.screen.recorder.service.RecorderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Proxy;

/**
 * The host's part of the recorder jobs under Robolectric: the user's grants, the system's answer
 * to the screen-capture prompt, and the delivery of each service intent the app sends to the one
 * RecorderService instance, as the system would deliver it.
 */
public final class RecorderHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<RecorderService> service;
    private int startId;
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /** Creates, starts and resumes the activity as the system would for this intent. */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent);
        activities.add(c);
        return c.setup().get();
    }

    /**
     * Ends what the test left running: the recording, the service, the activities and the overlays.
     * The app's singletons outlive a test here (one JVM runs them all), as they never would a process.
     */
    public void close() {
        if (service != null) {
            if (RecorderManager.getInstance().isRecording() || isRecordingState()) {
                service.withIntent(new Intent(app, RecorderService.class).setAction(RecorderService.ACTION_STOP))
                        .startCommand(0, ++startId);
            }
            service.destroy();
        }
        for (org.robolectric.android.controller.ActivityController<?> c : activities) {
            c.pause().stop().destroy();
        }
        ConfigManager.getInstance().setCameraOpen(false);
        ConfigManager.getInstance().setBrushUseFloat(false);
        ConfigManager.getInstance().setPicUseFloat(false);
        ConfigManager.getInstance().setUseFloat(false);
        shadowOf(Looper.getMainLooper()).idle();
        RecorderManager.getInstance().postNull();
    }

    private static boolean isRecordingState() {
        RecorderState s = RecorderManager.getInstance().getRecorderState().getValue();
        return s != null && (s.getState() == RecorderState.State.START || s.getState() == RecorderState.State.RECORDING
                || s.getState() == RecorderState.State.PAUSE);
    }

    public RecorderHost grantAll() {
        // utilcode keeps the application of the first test of this JVM
        com.blankj.utilcode.util.Utils.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        // a device with 2 GB free of 4 GB
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000);
        // as the system does by the app's target: MediaProjection's rule "a callback before the first
        // virtual display" (compat change 269849258) holds from target 34 on (Robolectric has it always on)
        long[] off = app.getApplicationInfo().targetSdkVersion < 34 ? new long[]{269849258L} : new long[0];
        AppCompatCallbacks.install(off, new long[0]);
        return this;
    }

    /** What the system returns when the user accepts the capture prompt: RESULT_OK with a projection token. */
    public static Intent projectionGrant() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return token;
                    }
                    Class<?> t = method.getReturnType();
                    if (t == boolean.class) {
                        return true;
                    }
                    if (t == int.class || t == long.class) {
                        return 0;
                    }
                    return null;
                });
        token.attachInterface(projection, IMediaProjection.class.getName());
        Intent data = new Intent();
        data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return data;
    }

    /** The recording as MediaProjectionRequestActivity hands it to the service. */
    public RecorderService startRecording() {
        // no countdown: the countdown is StartRecordingTest's
        ConfigManager.getInstance().setConfigDelayPosition(0);
        Intent prepare = new Intent(app, RecorderService.class)
                .setAction(RecorderService.ACTION_PREPARE)
                .putExtra("code", Activity.RESULT_OK)
                .putExtra("data", projectionGrant());
        app.startForegroundService(prepare);
        return deliver();
    }

    /** Waits for the recorder's ticker (a thread of its own) to post this state. */
    public void awaitState(RecorderState.State state) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            RecorderState s = RecorderManager.getInstance().getRecorderState().getValue();
            if (s != null && s.getState() == state) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + (s == null ? null : s.getState()) + ", expected " + state);
            }
            Thread.sleep(20);
        }
    }

    /** The next intent this activity started for a result (the app's own starts are on the same record). */
    public Intent nextStartedForResult(Activity activity) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (next.requestCode >= 0) {
                return next.intent;
            }
        }
        throw new AssertionError("nothing started for a result");
    }

    /** Delivers every pending startService/startForegroundService intent for RecorderService. */
    public RecorderService deliver() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() == null
                    || !next.getComponent().getClassName().equals(RecorderService.class.getName())) {
                System.out.println("not delivered: " + next);
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(RecorderService.class).create();
            }
            service.withIntent(next).startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return service == null ? null : service.get();
    }
}
