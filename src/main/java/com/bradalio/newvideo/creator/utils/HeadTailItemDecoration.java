/*
 * Computes horizontal offsets for each item from its adapter position and the item count.
 */
package com.bradalio.newvideo.creator.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal list spacing: head before the first item, tail after the last, space between items.
 */
public class HeadTailItemDecoration extends RecyclerView.ItemDecoration {
    private final int head;
    private final int tail;
    private final int space;

    public HeadTailItemDecoration(int head, int tail, int space) {
        this.head = head;
        this.tail = tail;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views without an adapter position, such as ones being removed, get no offsets.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int count = state.getItemCount();
        // With 3 items, item 0 gets (head, 0), item 1 gets (space, 0) and item 2 gets (space,
        // tail). A single item gets both head and tail.
        int left = position == 0 ? head : space;
        int right = position == count - 1 ? tail : 0;
        outRect.set(left, 0, right, 0);
    }
}
