/*
 * Lets a RecyclerView's items be dragged sideways to reorder them. Swiping is turned off. Because
 * onMove accepts every target, ItemTouchHelper calls onMoved on each move. onMoved then reads both
 * adapter positions and asks the SingleView to exchange its data items there.
 */
package com.bradalio.newvideo.creator.utils;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.view.SingleView;

public class SingleItemTouchHelperCallback extends ItemTouchHelper.Callback {
  private SingleView singleView;

  public SingleItemTouchHelperCallback(SingleView singleView) {
    this.singleView = singleView;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Only left and right drags are allowed. With swipe flags at 0, swiping is disabled, so
    // onSwiped is never reached.
    int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    int swipeFlags = 0;
    return makeMovementFlags(dragFlags, swipeFlags);
  }

  @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
      RecyclerView.ViewHolder target) {
    return true;
  }

  @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

  }

  @Override public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
      int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
    super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    int pm = viewHolder.getAdapterPosition();
    int target1 = target.getAdapterPosition();
    // Either holder may no longer be bound to an adapter position and report NO_POSITION; in that
    // case the exchange is skipped.
    if (pm != RecyclerView.NO_POSITION && target1 != RecyclerView.NO_POSITION) {
      if (singleView != null) {
        singleView.exchangeDataItemPosition(viewHolder.getAdapterPosition(),
            target.getAdapterPosition());
        LogVideo.logE("tag", "onMoved:" + pm + "    " + target1);
      }
    }
  }
}
