/*
 * An overlay that shows a layout added through setView and removes itself from its parent on the
 * first touch event of any kind.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TipsView extends FrameLayout {


    public TipsView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TipsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            ((ViewGroup)getParent()).removeView(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private void init(Context context) {
    }

    /**
     * Each call inflates another layout on top of the earlier ones.
     */
    public void setView(int resId){
        LayoutInflater.from(getContext()).inflate(resId,this,true);
    }
}
