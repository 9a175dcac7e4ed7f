/*
 * Sets only left and right offsets, built from the two sizes given at construction; every top and
 * bottom it sets is zero, and items between the ends get no offset.
 */
package com.bradalio.newvideo.creator.adapter;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts outSide of space before the first item and outSide-center after the last one; a single item gets both.
 */
public class VPItemDecoration extends RecyclerView.ItemDecoration {
    public int outSide;
    public int center;

   public VPItemDecoration(int companionOutSide, int companionCenter) {
        outSide = companionOutSide;
        center = companionCenter;
    }


    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // An item without a position returns without setting outRect at all.
        if (itemPosition==RecyclerView.NO_POSITION){
            return;
        }

        if (parent.getAdapter()!=null&&parent.getAdapter().getItemCount()==1){
            // Example: outSide 200 and center 20 give 200 px on the left and 180 px on the right.
            outRect.set(outSide,0,outSide-center,0);
            return;
        }
        if (itemPosition==0){
            outRect.set(outSide,0,0,0);
        }else if (parent.getAdapter()!=null&&itemPosition==parent.getAdapter().getItemCount()-1){
            outRect.set(0,0,outSide-center,0);
        }else {
            outRect.set(0,0,0,0);
        }
    }
}
