/*
 * Passes the quality chosen in the save dialog to the activity's save step, after logging a click
 * event; for quality 720 the event value is "720P_click".
 */
package com.bradalio.newvideo.creator;

import com.bradalio.newvideo.creator.utils.PointEventUtil;
import com.bradalio.newvideo.creator.utils.SaveQualityDialog;

class QualityListener implements SaveQualityDialog.IQuality {
    final VideoMainActivity activity;

    QualityListener(VideoMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void quality(int quality) {
        PointEventUtil.pointItemEvent(activity, "image_quality", "image_quality", quality + "P_click");
        activity.saveMethod(quality);
    }
}
