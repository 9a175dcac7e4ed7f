// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: the video
// of a native ad; as no ad loads, there is never video content.
package com.google.android.gms.ads;

public final class VideoController {

    /** There is never a video, so the callbacks are not kept. */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }

    /**
     * Events of the ad's video. Each does nothing unless overridden.
     */
    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
