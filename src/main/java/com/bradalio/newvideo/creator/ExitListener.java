/*
 * Handles the exit dialog's two choices: confirming shows the back interstitial if it has loaded
 * and then finishes the activity, while cancelling does nothing.
 */
package com.bradalio.newvideo.creator;

import com.bradalio.newvideo.creator.draft.ExitDialog;

class ExitListener implements ExitDialog.IOP {
    final VideoMainActivity activity;

    ExitListener(VideoMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void sure() {
        // An ad error is only logged, so finish() below still runs.
        try {
            if (activity.backAd != null && activity.backAd.isLoaded()) {
                activity.backAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        activity.finish();

    }

    @Override
    public void cancel() {

    }
}
