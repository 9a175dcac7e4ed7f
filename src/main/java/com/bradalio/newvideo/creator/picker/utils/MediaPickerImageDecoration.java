/*
 * Adds bottomMargin below the items of the last row of a grid that is assumed to have three
 * columns; all other items get no bottom space.
 */
package com.bradalio.newvideo.creator.picker.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class MediaPickerImageDecoration extends RecyclerView.ItemDecoration {
    private int bottomMargin;
    public MediaPickerImageDecoration(Context context, int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        int column = 3;
        // With 10 items the last row starts at position 9. With 9 items, 9 equals the count, so
        // the start drops back to 6 and positions 6 to 8 get the margin.
        int startPosition = itemCount/column * column;
        if (startPosition == itemCount) {
            startPosition -= 3;
        }

        if (position >= startPosition) {
            outRect.bottom = bottomMargin;
        } else {
            outRect.bottom = 0;
        }
    }
}
