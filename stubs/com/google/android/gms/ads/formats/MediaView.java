// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: a plain
// FrameLayout where a native ad's image or video would go.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
