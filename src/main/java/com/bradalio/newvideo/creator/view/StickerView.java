/*
 * A FrameLayout with no added behaviour; the three constructors only forward to FrameLayout, so it
 * can be built in code or inflated from XML with attributes and a default style.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StickerView extends FrameLayout {

    public StickerView(@NonNull Context context) {
        super(context);
    }

    public StickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
