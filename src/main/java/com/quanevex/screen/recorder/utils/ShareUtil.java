/*
 * Builds ACTION_SEND or ACTION_SENDTO intents and starts them from the application context or the
 * given one. FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start them.
 */
package com.quanevex.screen.recorder.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.BuildConfig;

import java.io.File;

/**
 * Share intents: recorded files (through the utilcode FileProvider), the app's store link, and a
 * feedback mail.
 */
public class ShareUtil {

    /**
     * With no package name the share goes through the system chooser.
     */
    public static void shareFile(File file, boolean isImage) {
        shareFile(file, isImage, null);
    }

    /**
     * With a package name the share goes to that app only.
     */
    public static void shareFile(File file, boolean isImage, String packageName) {
        // The read-grant flag lets the receiving app open the content URI.
        Uri uri = UriUtils.file2Uri(file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isImage ? "image/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.getApp().startActivity(intent);
            return;
        }
        Intent chooser = Intent.createChooser(intent, null);
        // The chooser carries the read grant too, and it needs NEW_TASK because the application
        // context is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Utils.getApp().startActivity(chooser);
    }

    public static void shareApp(Context context, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The text is the store page URL for this build's application id.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void sendEmail(Context context, String[] to, String subject) {
        // mailto: with no address limits the targets to mail apps; recipients come from
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        Intent chooser = Intent.createChooser(intent, subject);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
