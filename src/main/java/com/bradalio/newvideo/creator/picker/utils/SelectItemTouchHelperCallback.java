/*
 * Connects an ItemTouchHelper to MediaPickerSelectAdapter so the selected tiles can be reordered
 * by long-press drag in any of four directions, with swiping turned off. Each move step goes to
 * the adapter's onItemMove, which swaps the two items. The start of a drag enlarges the tile
 * through onItemSelect, and the end of the gesture restores it through onItemClear.
 */
package com.bradalio.newvideo.creator.picker.utils;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SelectItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private MediaPickerSelectAdapter mAdapter;

    public SelectItemTouchHelperCallback(MediaPickerSelectAdapter adapter) {
        mAdapter = adapter;
    }

    //用户操作模式
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlag = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.DOWN |ItemTouchHelper.RIGHT;//拖拽
        int swipeFlag = 0;
        return makeMovementFlags(dragFlag, swipeFlag);
    }

    //是否支持拖动
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    //是否支持滑动
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    //拖拽切换时调用
    //参数：拖动的ViewHolder，目标目的地的ViewHolder
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        mAdapter.onItemMove(viewHolder, target);
        // Returning true tells ItemTouchHelper the move was applied, even when the adapter skipped
        // an out-of-range swap.
        return true;
    }

    //滑动时调用
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    //选中状态改变时调用
    //参数：被操作的ViewHolder；状态
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the start of a drag enlarges the tile; the return to idle is handled by clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            mAdapter.onItemSelect(viewHolder);
        }
    }

    //滑动拖动结束时调用
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (!recyclerView.isComputingLayout()) {
            mAdapter.onItemClear(viewHolder);
        }
    }


}
