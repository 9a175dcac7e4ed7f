// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: a banner
// size in dp, held by the AdView it is set on.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }

    /**
     * An adaptive banner of the given width; as no banner shows, the stand-in keeps no size.
     */
    public static AdSize getCurrentOrientationBannerAdSizeWithWidth(Context context, int width) {
        return new AdSize();
    }
}
