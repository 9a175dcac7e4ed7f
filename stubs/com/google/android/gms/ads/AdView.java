// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: a plain
// FrameLayout whose banner never loads; a load request makes its listener hear a failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** No banner ever shows, so its size is not kept. */
    public void setAdSize(AdSize adSize) {
    }

    /** No ad is served, so the unit id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No ad is served. The failure is posted on the main looper, so a listener set right after
     * this call hears it too.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** No banner ever shows, so there is no refresh to resume. */
    public void resume() {
    }

    /** No banner ever shows, so there is no refresh to pause. */
    public void pause() {
    }
}
