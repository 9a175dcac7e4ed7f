package com.bradalio.newvideo.creator.adapter;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts p of space before the first item and p-d after the last one; a single item gets both.
 */
public class VPItemDecoration extends RecyclerView.ItemDecoration {
    public int p;
    public int d;

   public VPItemDecoration(int companionOutSide, int companionCenter) {
        p = companionOutSide;
        d = companionCenter;
    }


    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // No offset is applied while the item has no adapter position.
        if (itemPosition==RecyclerView.NO_POSITION){
            return;
        }

        if (parent.getAdapter()!=null&&parent.getAdapter().getItemCount()==1){
            outRect.set(p,0,p-d,0);
            return;
        }
        if (itemPosition==0){
            outRect.set(p,0,0,0);
        }else if (parent.getAdapter()!=null&&itemPosition==parent.getAdapter().getItemCount()-1){
            outRect.set(0,0,p-d,0);
        }else {
            outRect.set(0,0,0,0);
        }
    }
}
