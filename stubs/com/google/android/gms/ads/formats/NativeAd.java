// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: the base of
// the native ad formats. No native ad ever loads, so no instance is ever made.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    /** An image asset of a native ad. */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
