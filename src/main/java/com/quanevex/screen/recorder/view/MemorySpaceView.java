/*
 * Shows the home screen's storage text; setStorageText only sets the TextView text, with no
 * formatting of its own.
 */
package com.quanevex.screen.recorder.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The home screen's storage readout.
 */
public class MemorySpaceView extends AppCompatTextView {

    public MemorySpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStorageText(String text) {
        setText(text);
    }
}
