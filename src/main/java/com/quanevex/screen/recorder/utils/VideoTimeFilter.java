/*
 * Filters recordings by createTime through ITimeFilter implementations. Each accept tests an
 * epoch-millisecond time against local midnights from dayStart, recomputed from the current clock
 * on every call, so results shift as days pass. filterVideoItems runs one filter over a list and
 * hands the kept items to a callback.
 */
package com.quanevex.screen.recorder.utils;

import com.quanevex.screen.recorder.database.video.VideoItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date filters of the recordings list. Each keeps the items whose createTime falls in its range
 * of local calendar days; "last N days" counts today as the first of them.
 */
public class VideoTimeFilter {

    /**
     * A display name plus a test on a time in epoch milliseconds.
     */
    public interface ITimeFilter {
        String getName();

        boolean accept(long time);
    }

    public interface FilterCallBack {
        void onFilter(List<VideoItem> videoItems);
    }

    /**
     * Hands the items the filter accepts, in their order, to the callback (on this thread).
     */
    public static void filterVideoItems(List<VideoItem> videoItems, ITimeFilter filter, FilterCallBack callBack) {
        // The input list is not changed; an empty input gives the callback an empty list.
        List<VideoItem> result = new ArrayList<>();
        for (VideoItem item : videoItems) {
            if (filter.accept(item.createTime)) {
                result.add(item);
            }
        }
        callBack.onFilter(result);
    }

    // Start (00:00) of the day `days` days after today; negative goes back.
    private static long dayStart(int days) {
        // Uses the default time zone and the current time; the days are added after zeroing the
        // time, so Calendar carries over month and year ends, and dayStart(-1) on the first of a
        // month is midnight of the previous month's last day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    // The last `days` days up to the end of today.
    private static boolean inLastDays(long time, int days) {
        // Half-open range from midnight days-1 days ago up to, but not including, tomorrow's
        // midnight; e.g. days 7 on a Friday covers the previous Saturday through that Friday.
        return time >= dayStart(1 - days) && time < dayStart(1);
    }

    public static class TimeAll implements ITimeFilter {
        @Override
        public String getName() {
            return "All";
        }

        @Override
        public boolean accept(long time) {
            return true;
        }
    }

    public static class TimeToday implements ITimeFilter {
        @Override
        public String getName() {
            return "Today";
        }

        @Override
        public boolean accept(long time) {
            // Today only: from dayStart(0) up to dayStart(1).
            return inLastDays(time, 1);
        }
    }

    public static class TimeYesterday implements ITimeFilter {
        @Override
        public String getName() {
            return "Yesterday";
        }

        @Override
        public boolean accept(long time) {
            // From yesterday's midnight up to, but not including, today's.
            return time >= dayStart(-1) && time < dayStart(0);
        }
    }

    public static class TimeSevenDays implements ITimeFilter {
        @Override
        public String getName() {
            return "Last 7 days";
        }

        @Override
        public boolean accept(long time) {
            return inLastDays(time, 7);
        }
    }

    public static class TimeHalfMonthDays implements ITimeFilter {
        @Override
        public String getName() {
            return "Last 15 days";
        }

        @Override
        public boolean accept(long time) {
            return inLastDays(time, 15);
        }
    }

    public static class TimeThirtyDays implements ITimeFilter {
        @Override
        public String getName() {
            return "Last 30 days";
        }

        @Override
        public boolean accept(long time) {
            return inLastDays(time, 30);
        }
    }

    /**
     * The whole previous calendar month.
     */
    public static class TimeLastMonthDays implements ITimeFilter {
        @Override
        public String getName() {
            return "Last month";
        }

        @Override
        public boolean accept(long time) {
            Calendar calendar = Calendar.getInstance();
            // Today's midnight moved to the first of the month gives the upper bound, and one
            // month earlier gives the lower, so month lengths don't matter and the month before
            // January falls in the previous year.
            calendar.setTimeInMillis(dayStart(0));
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            long thisMonth = calendar.getTimeInMillis();
            calendar.add(Calendar.MONTH, -1);
            return time >= calendar.getTimeInMillis() && time < thisMonth;
        }
    }
}
