/*
 * FrameLayout that inflates layout_single_edit into itself from each of its three constructors, so
 * it works whether it is built in code or from XML.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.bradalio.newvideo.creator.R;

public class SingleEdit extends FrameLayout {

    public SingleEdit(Context context) {
        super(context);
        init(context);
    }

    public SingleEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SingleEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing true attaches the inflated views as children of this layout.
        LayoutInflater.from(context).inflate(R.layout.layout_single_edit, this, true);
    }
}
