/*
 * Reserves space for and draws group headers in a RecyclerView. getItemOffsets adds the gap to
 * each item in a group's first row. onDrawOver walks the attached children in order and picks at
 * most one header per group. drawHeader measures, lays out and paints the listener's view into
 * that gap. Group bounds come only from comparing getGroupName of neighbouring positions,
 * recomputed on every call, and getItemOffsets relies on grids using resetSpan so that each group
 * starts a new row.
 */
package com.quanevex.screen.recorder.stickydecoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevex.screen.recorder.stickydecoration.cache.CacheInterface;
import com.quanevex.screen.recorder.stickydecoration.listener.PowerGroupListener;

/**
 * Group headers for a list or grid: a gap of groupHeight above the first row of each group
 * (a group is a run of positions with the same getGroupName), the header view from
 * getGroupView drawn in it, and the header of the topmost group held at the top until the
 * next group pushes it up.
 */
public class PowerfulStickyDecoration extends RecyclerView.ItemDecoration {

    /**
     * Supplies a name for each position and a header view for each group start; it is called on
     * every layout and draw pass.
     */
    private final PowerGroupListener mGroupListener;
    /**
     * Height in pixels of both the gap above each group and every drawn header; it is 0 if
     * setGroupHeight was never called on the builder.
     */
    private final int mGroupHeight;
    // Header views and the group names they were made for, keyed by the group's first position.
    private final CacheInterface<View> mHeadViewCache = new SparseCache<>();
    private final CacheInterface<String> mHeadNameCache = new SparseCache<>();

    private PowerfulStickyDecoration(PowerGroupListener groupListener, int groupHeight) {
        mGroupListener = groupListener;
        mGroupHeight = groupHeight;
    }

    /**
     * Drops every cached header and name, so the next draw asks getGroupView again for each
     * visible group.
     */
    public void clearCache() {
        mHeadViewCache.clean();
        mHeadNameCache.clean();
    }

    /**
     * Negative positions get null without asking the listener.
     */
    private String groupName(int position) {
        return position < 0 ? null : mGroupListener.getGroupName(position);
    }

    /**
     * Walks backwards while the previous position has the same name, so the cost grows with the
     * distance to the group's first item; e.g. names A,A,B,B,B give groupStart(4) = 2.
     */
    private int groupStart(int position) {
        String name = groupName(position);
        int start = position;
        while (start > 0 && equalsName(name, groupName(start - 1))) {
            start--;
        }
        return start;
    }

    /**
     * Null-tolerant equality: two null names count as the same group.
     */
    private static boolean equalsName(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Only a GridLayoutManager gives more than one column; any other manager counts as a single
     * span.
     */
    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).getSpanCount();
        }
        return 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Views being removed or not yet bound have no adapter position and get no offset.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Groups start on a new row (see resetSpan), so the first spanCount items of a group
        // make up its first row.
        if (position - groupStart(position) < spanCount(parent)) {
            // E.g. with 3 spans and a group starting at 10, positions 10 to 12 get the top gap and
            // 13 onward get none.
            outRect.top = mGroupHeight;
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The header spans the padded width, and top is where the sticky header rests when nothing
        // pushes it.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int top = parent.getPaddingTop();
        int childCount = parent.getChildCount();
        // drawnName is the group of the last header drawn, and first marks the topmost attached
        // child, whose group gets the sticky header.
        String drawnName = null;
        boolean first = true;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            String name = groupName(position);
            // After the first header, further children of the group just drawn are skipped; the
            // topmost child is never skipped, whatever its group.
            if (!first && equalsName(name, drawnName)) {
                continue;
            }
            int start = groupStart(position);
            // A group's header sits above its first row; only the topmost group's header sticks.
            if (!first && position != start) {
                continue;
            }
            // The sticky header ends at padding top plus height, or lower while its group's first
            // row is still lower; other headers end at their child's top, inside the gap from
            // getItemOffsets. E.g. paddingTop 0, height 40: child top 100 gives 100, child top -30
            // gives 40.
            int bottom = first ? Math.max(top + mGroupHeight, child.getTop()) : child.getTop();
            // The next group pushes the sticky header up: keep it above the group's last child.
            int groupBottom = Integer.MAX_VALUE;
            // Scans the remaining children for last items of this group (the next position has
            // another name) and keeps the largest bottom among them.
            for (int j = i; j < childCount; j++) {
                View other = parent.getChildAt(j);
                int otherPosition = parent.getChildAdapterPosition(other);
                if (otherPosition != RecyclerView.NO_POSITION && equalsName(name, groupName(otherPosition))) {
                    if (!equalsName(name, groupName(otherPosition + 1))) {
                        groupBottom = Math.max(groupBottom == Integer.MAX_VALUE ? 0 : groupBottom, other.getBottom());
                    }
                }
            }
            // Only the sticky header is clamped: with bottom 40 and the group's last child ending
            // at 25, the header ends at 25 and slides partly above the top.
            if (first && groupBottom != Integer.MAX_VALUE) {
                bottom = Math.min(bottom, groupBottom);
            }
            first = false;
            drawnName = name;
            drawHeader(c, start, name, left, right, bottom);
        }
    }

    private void drawHeader(Canvas c, int start, String name, int left, int right, int bottom) {
        // A cached view is reused only if it was built for the same name at this start position,
        // so a group whose name changed gets a fresh header.
        View header = mHeadViewCache.get(start);
        if (header == null || !equalsName(name, mHeadNameCache.get(start))) {
            header = mGroupListener.getGroupView(start);
            // A null view draws nothing and caches nothing, so the listener is asked again on the
            // next draw.
            if (header == null) {
                return;
            }
            mHeadViewCache.put(start, header);
            mHeadNameCache.put(start, name);
        }
        int width = right - left;
        // The header is measured and laid out on every draw, at the padded width and exactly
        // mGroupHeight tall, without being attached to any parent.
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mGroupHeight, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, width, mGroupHeight);
        c.save();
        // The clip keeps the header inside its own rectangle, and save/restore undoes both clip
        // and translate before the next header.
        c.clipRect(left, bottom - mGroupHeight, right, bottom);
        c.translate(left, bottom - mGroupHeight);
        header.draw(c);
        c.restore();
    }

    /**
     * SparseArray-backed cache keyed by a group's first adapter position; get returns null for a
     * missing key.
     */
    private static final class SparseCache<T> implements CacheInterface<T> {
        private final SparseArray<T> array = new SparseArray<>();

        @Override
        public T get(int position) {
            return array.get(position);
        }

        @Override
        public void put(int position, T data) {
            array.put(position, data);
        }

        @Override
        public void remove(int position) {
            array.remove(position);
        }

        @Override
        public void clean() {
            array.clear();
        }
    }

    /**
     * Collects the listener and group height; build passes the values held at that moment to a new
     * decoration.
     */
    public static class PowerfulStickyDecorationBuilder {
        private final PowerGroupListener mGroupListener;
        private int mGroupHeight;

        private PowerfulStickyDecorationBuilder(PowerGroupListener groupListener) {
            mGroupListener = groupListener;
        }

        public static PowerfulStickyDecorationBuilder init(PowerGroupListener groupListener) {
            return new PowerfulStickyDecorationBuilder(groupListener);
        }

        public PowerfulStickyDecorationBuilder setGroupHeight(int groupHeight) {
            mGroupHeight = groupHeight;
            return this;
        }

        /**
         * Makes the last item of each group fill the rest of its row, so every group starts on
         * a new row of the grid.
         */
        public PowerfulStickyDecorationBuilder resetSpan(RecyclerView recyclerView, final GridLayoutManager manager) {
            final PowerGroupListener listener = mGroupListener;
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Every item but the last of its group takes one span; the last one takes the
                    // rest of its row, so the next group starts on a new row.
                    String name = listener.getGroupName(position);
                    if (equalsName(name, listener.getGroupName(position + 1))) {
                        return 1;
                    }
                    int start = position;
                    // The builder has no decoration instance, so it finds the group start with its
                    // own backward walk.
                    while (start > 0 && equalsName(name, listener.getGroupName(start - 1))) {
                        start--;
                    }
                    int spanCount = manager.getSpanCount();
                    // E.g. with 4 spans and a group of 6 from position 0, the last item is at
                    // offset 5, 5 % 4 = 1 column is already used, so it takes 4 - 1 = 3 spans.
                    return spanCount - (position - start) % spanCount;
                }
            });
            return this;
        }

        public PowerfulStickyDecoration build() {
            return new PowerfulStickyDecoration(mGroupListener, mGroupHeight);
        }
    }
}
