/*
 * Probes the recordings list's time filters one millisecond on each side of their bounds. The
 * bounds are midnights computed with the default Calendar, and each range is half open: the start
 * is accepted and the end is not.
 */
package com.quanevex.screen.recorder.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

/** The recordings list's date filters at the edges of their ranges. */
public class VideoTimeFilterTest {

    /**
     * Midnight today shifted by the given number of days: -1 is yesterday's midnight, 1 is
     * tomorrow's.
     */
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
        // from - 1 rejected and from accepted makes the start inclusive; to - 1 accepted and to
        // rejected makes the end exclusive.
        assertFalse(filter.getName(), filter.accept(from - 1));
        assertTrue(filter.getName(), filter.accept(from));
        assertTrue(filter.getName(), filter.accept(to - 1));
        assertFalse(filter.getName(), filter.accept(to));
    }

    @Test
    public void dayRangesStartAndEndAtMidnight() {
        assertRange(new VideoTimeFilter.TimeYesterday(), dayStart(-1), dayStart(0));
        // Seven days means today plus the six before it: from six midnights ago up to tomorrow's
        // midnight.
        assertRange(new VideoTimeFilter.TimeSevenDays(), dayStart(-6), dayStart(1));
    }

    @Test
    public void lastMonthIsThePreviousCalendarMonth() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(0));
        c.set(Calendar.DAY_OF_MONTH, 1);
        long thisMonth = c.getTimeInMillis();
        // Going back one month from the first of this month at midnight gives the first of last
        // month, also across a year boundary.
        c.add(Calendar.MONTH, -1);
        assertRange(new VideoTimeFilter.TimeLastMonthDays(), c.getTimeInMillis(), thisMonth);
    }
}
