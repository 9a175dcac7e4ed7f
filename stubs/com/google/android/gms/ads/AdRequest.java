// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: a request
// carries nothing, as no ad is ever fetched.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The code every load fails with: no ad was returned. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
