// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: ads never
// load, so a listener only ever hears onAdFailedToLoad.
package com.google.android.gms.ads;

/**
 * Callbacks of a banner, interstitial or native ad load. Each does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
