/*
 * Sends a single-entry analytics event to Flurry, keyed by event name with one label mapped to a
 * package name.
 */
package com.bradalio.newvideo.creator.utils;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class PointEventUtil {



    public static void pointItemEvent(Context context, String key, String lable, String packageName) {
        // The event is dropped silently if the context or any string is null or empty.
        if (context == null || TextUtils.isEmpty(lable) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(key))
            return;
        Map<String, String> map = new HashMap<>();
        map.put(lable, packageName);
        FlurryAgent.logEvent(key, map);
    }
}
