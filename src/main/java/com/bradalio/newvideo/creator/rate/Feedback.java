/*
 * Opens a feedback mail in whatever mail app handles a mailto link, addressed to one fixed
 * recipient, with the app name in the subject and the app version, device maker and model, Android
 * release and API level in the body. The activity passed to the constructor supplies the app name
 * and version and also launches the intent, so it must be live when startFeedback runs.
 */
package com.bradalio.newvideo.creator.rate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.lib.resource.MvCommonParamsEntity;

/**
 * Opens the user's mail app with a feedback mail that carries the app and device details.
 */
public class Feedback {

    private static final String FEEDBACK_ADDRESS = "feedback@mail.example";

    private final Activity activity;

    public Feedback(Activity activity) {
        this.activity = activity;
    }

    /**
     * Throws ActivityNotFoundException when no mail app is installed.
     */
    public void startFeedback() {
        String appName = activity.getString(R.string.app_name);
        // The body starts with two blank lines so the user writes above the "---" line and the
        // device details stay below it.
        String body = "\n\n---\n"
                + "App: " + appName + " " + MvCommonParamsEntity.getAppVersionName(activity) + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n";
        // ACTION_SENDTO with a mailto URI limits the handlers offered to apps that take that
        // scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_ADDRESS));
        // The recipient is also passed as EXTRA_EMAIL for mail apps that read the extra rather
        // than the URI.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{FEEDBACK_ADDRESS});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }
}
