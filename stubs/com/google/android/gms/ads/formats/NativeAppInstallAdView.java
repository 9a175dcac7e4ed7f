// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: the asset
// holders of UnifiedNativeAdView, plus the image view and ad of an app install ad; no ad ever loads.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends UnifiedNativeAdView {

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(View view) {
    }

    /** No ad ever loads, so the ad is not kept. */
    public void setNativeAd(NativeAppInstallAd ad) {
    }
}
