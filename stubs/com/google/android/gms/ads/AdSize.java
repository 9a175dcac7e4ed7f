// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: a banner
// size in dp, held by the AdView it is set on.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * An adaptive banner of the given width; the stand-in gives it the standard banner height.
     */
    public static AdSize getCurrentOrientationBannerAdSizeWithWidth(Context context, int width) {
        return new AdSize(width, BANNER.height);
    }
}
