package com.quanevex.screen.recorder.utils;

import com.blankj.utilcode.util.Utils;
import com.bradalio.newvideo.creator.utils.PointEventUtil;
import com.flurry.android.FlurryAgent;

/**
 * Analytics events of the recorder, logged to Flurry.
 */
public class UMEventUtils {

    public static void event(String id) {
        FlurryAgent.logEvent(id);
    }

    // The value is logged under the event id as its one parameter.
    public static void event(String id, String value) {
        PointEventUtil.pointItemEvent(Utils.getApp(), id, id, value);
    }

    public static void pointItemEvent(String key, String label, String value) {
        PointEventUtil.pointItemEvent(Utils.getApp(), key, label, value);
    }
}
