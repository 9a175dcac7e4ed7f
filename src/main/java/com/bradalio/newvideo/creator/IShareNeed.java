/*
 * Declares a share operation on an activity and which activity class serves as home.
 */
package com.bradalio.newvideo.creator;

import android.app.Activity;

public interface IShareNeed {
    void shareOp(Activity activity);
    Class getHomeActivity();
}
