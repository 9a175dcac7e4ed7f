package com.quanevex.screen.recorder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quanevex.screen.recorder.database.video.VideoItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The recordings list's date filters (J11) at the edges of their ranges. */
public class VideoTimeFilterTest {

    private static long dayStart(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    private static void assertRange(VideoTimeFilter.ITimeFilter filter, long from, long to) {
        assertFalse(filter.getName(), filter.accept(from - 1));
        assertTrue(filter.getName(), filter.accept(from));
        assertTrue(filter.getName(), filter.accept(to - 1));
        assertFalse(filter.getName(), filter.accept(to));
    }

    @Test
    public void dayRangesStartAndEndAtMidnight() {
        assertRange(new VideoTimeFilter.TimeToday(), dayStart(0), dayStart(1));
        assertRange(new VideoTimeFilter.TimeYesterday(), dayStart(-1), dayStart(0));
        assertRange(new VideoTimeFilter.TimeSevenDays(), dayStart(-6), dayStart(1));
        assertRange(new VideoTimeFilter.TimeHalfMonthDays(), dayStart(-14), dayStart(1));
        assertRange(new VideoTimeFilter.TimeThirtyDays(), dayStart(-29), dayStart(1));
    }

    @Test
    public void lastMonthIsThePreviousCalendarMonth() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(0));
        c.set(Calendar.DAY_OF_MONTH, 1);
        long thisMonth = c.getTimeInMillis();
        c.add(Calendar.MONTH, -1);
        assertRange(new VideoTimeFilter.TimeLastMonthDays(), c.getTimeInMillis(), thisMonth);
    }

    @Test
    public void filterKeepsMatchingItemsInOrderAndAllKeepsEverything() {
        List<VideoItem> items = new ArrayList<>();
        long[] times = {dayStart(0) + 5, dayStart(-1) + 5, dayStart(0) + 1, 0};
        for (int i = 0; i < times.length; i++) {
            VideoItem item = new VideoItem();
            item.id = i + 1;
            item.createTime = times[i];
            items.add(item);
        }
        List<List<VideoItem>> out = new ArrayList<>();
        VideoTimeFilter.filterVideoItems(items, new VideoTimeFilter.TimeToday(), out::add);
        assertEquals(1, out.size());
        assertEquals(2, out.get(0).size());
        assertEquals(1, out.get(0).get(0).id);
        assertEquals(3, out.get(0).get(1).id);

        VideoTimeFilter.filterVideoItems(items, new VideoTimeFilter.TimeAll(), out::add);
        assertEquals(items, out.get(1));
    }
}
