/*
 * Keeps the settings and counters that decide whether an app-rating prompt may appear, all stored
 * as strings in the single preferences file named by RATE_PRE through MvPreferencesUtil. The
 * record methods store raw strings. The matching getters parse them as long and fall back to the
 * class defaults when a value is missing or unparsable. isCanShowDialog combines the permanent
 * opt-out flag with a random roll against the show rate. The counter helpers track shows in a
 * rolling 24-hour window, shows since the interval counter was last cleared, and total shows, each
 * by reading a value and writing it back.
 */
package com.bradalio.newvideo.creator.rate;

import android.content.Context;
import android.text.TextUtils;

import com.bradalio.newvideo.creator.utils.MvPreferencesUtil;

import java.util.Random;

public class RateUtils2 {

    /**
     * Preferences file name shared by every key in this class, so all settings and counters live
     * in one store.
     */
    public static final String RATE_PRE = "vlog_rate_prefs";
    public static final String RATE_SHOW_RATE = "vlog_rate_rate";//弹窗率
    public static final String RATE_USER = "vlog_rate_user";//展示用户
    public static final String RATE_POSITION = "vlog_rate_position";//弹窗位置
    public static final String RATE_SHOW_INTERVAL = "vlog_rate_again_times";//再次弹出的间隔
    public static final String RATE_MAX_TIMES_PER_USER = "vlog_rate_max_times_per_user";//每个用户最多弹出几次
    public static final String RATE_MAX_TIMES_PER_DAY = "vlog_rate_max_times_per_day";//每天最多弹出几次
    /**
     * Defaults returned by the getters below whenever the stored string is empty or fails
     * Long.parseLong.
     */
    private static final int Rate_Default = 100;//默认100%弹出
    private static final int Rate_User_Default = 1;//默认新用户
    private static final int Rate_Position_Default = 1;//默认SharePage点评
    private static final int Rate_Show_Interval_Default = 2;//间隔默认2次
    private static final int Rate_Max_Times_Per_User_Default = 2;//默认最多弹2次
    private static final int Rate_Max_Times_Per_Day_Default = -1;//默认不限制


    /*
     * 点赞率
     * */
    public static void recordRateRate(Context context, String rateRate) {
        MvPreferencesUtil.save(context, RATE_PRE, RATE_SHOW_RATE, rateRate);
    }

    /**
     * Percentage fed to getExactrafromRandom(long) by isCanShowDialog; e.g. a stored "abc" falls
     * back to 100, which makes every roll a hit.
     */
    public static long getRateRate(Context context) {
        String rateRate = MvPreferencesUtil.get(context, RATE_PRE, RATE_SHOW_RATE);
        if (!TextUtils.isEmpty(rateRate)) {
            try {
                return Long.parseLong(rateRate);
            } catch (Exception e) {
                return Rate_Default;
            }
        }
        return Rate_Default;
    }

    /*
     * 用户群   1:新用户 2:老用户
     * */
    public static void recordRateUser(Context context, String rateUser) {
        MvPreferencesUtil.save(context, RATE_PRE, RATE_USER, rateUser);
    }

    /**
     * Only a stored 2 counts as old user; with nothing stored the default 1 makes this false.
     */
    public static boolean getRateUserIsOldUser(Context context) {
        return getRateUser(context) == 2 ? true : false;
    }

    public static long getRateUser(Context context) {
        String rateUser = MvPreferencesUtil.get(context, RATE_PRE, RATE_USER);
        if (!TextUtils.isEmpty(rateUser)) {
            try {
                return Long.parseLong(rateUser);
            } catch (Exception e) {
                return Rate_User_Default;
            }
        }
        return Rate_User_Default;
    }

    /*
     * 点赞位置  1.分享结束页  2：首页拉起
     * */
    public static void recordRatePosition(Context context, String ratePosition) {
        MvPreferencesUtil.save(context, RATE_PRE, RATE_POSITION, ratePosition);
    }

    /**
     * Both position checks read the same value, so unset storage (default 1) gives share page true
     * and home page false, and any value other than 1 or 2 makes both false.
     */
    public static boolean getRatePositionIsShowInHomePage(Context context) {
        return getRatePosition(context) == 2 ? true : false;
    }

    public static boolean getRatePositionIsShowInSharePage(Context context) {
        return getRatePosition(context) == 1 ? true : false;
    }

    public static long getRatePosition(Context context) {
        String ratePosition = MvPreferencesUtil.get(context, RATE_PRE, RATE_POSITION);
        if (!TextUtils.isEmpty(ratePosition)) {
            try {
                return Long.parseLong(ratePosition);
            } catch (Exception e) {
                return Rate_Position_Default;
            }
        }
        return Rate_Position_Default;
    }

    /*
     * 每个用户周期内弹窗间隔几次后再弹出
     * */
    public static void recordRateShowAgainInterval(Context context, String interval) {
        MvPreferencesUtil.save(context, RATE_PRE, RATE_SHOW_INTERVAL, interval);
    }

    /**
     * Number of prompt opportunities to skip between shows; setRateCurrentShowIntervalIsMax reads
     * it to compute the counter value it writes.
     */
    public static long getRateShowAgainInterval(Context context) {
        String interval = MvPreferencesUtil.get(context, RATE_PRE, RATE_SHOW_INTERVAL);
        if (!TextUtils.isEmpty(interval)) {
            try {
                return Long.parseLong(interval);
            } catch (Exception e) {
                return Rate_Show_Interval_Default;
            }
        }
        return Rate_Show_Interval_Default;
    }

    /*
     * 每个用户最多弹出次数
     * */
    public static void recordRateShowMaxTimesPerUser(Context context, String maxTimes) {
        MvPreferencesUtil.save(context, RATE_PRE, RATE_MAX_TIMES_PER_USER, maxTimes);
    }

    public static long getRateShowMaxTimesPerUser(Context context) {
        String maxTimes = MvPreferencesUtil.get(context, RATE_PRE, RATE_MAX_TIMES_PER_USER);
        if (!TextUtils.isEmpty(maxTimes)) {
            try {
                return Long.parseLong(maxTimes);
            } catch (Exception e) {
                return Rate_Max_Times_Per_User_Default;
            }
        }
        return Rate_Max_Times_Per_User_Default;
    }

    /*
     * 每天最多弹出次数
     * -1是无限制
     * */
    public static void recordRateShowMaxTimesPerDay(Context context, String maxTimes) {
        MvPreferencesUtil.save(context, RATE_PRE, RATE_MAX_TIMES_PER_DAY, maxTimes);
    }

    /**
     * Missing or unparsable input yields -1, the same result as an explicitly stored -1.
     */
    public static long getRateShowMaxTimesPerDay(Context context) {
        String value = MvPreferencesUtil.get(context, RATE_PRE, RATE_MAX_TIMES_PER_DAY);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                return Rate_Max_Times_Per_Day_Default;
            }
        }
        return Rate_Max_Times_Per_Day_Default;
    }

    /*
     * 是否禁止了再次弹出
     * */
    public static final String RATE_SHOW_KEY = "rate_dont_show_again";

    /**
     * Returns false for good once setNotShowRateDialogForever has stored "1". An empty, zero or
     * unparsable flag counts as first use, and the result is then a fresh random roll, so repeated
     * calls can disagree.
     */
    public static boolean isCanShowDialog(Context context) {
        String value = MvPreferencesUtil.get(context, RATE_PRE, RATE_SHOW_KEY);
        boolean isFirstUse = TextUtils.isEmpty(value);
        if (!isFirstUse) {
            long v = 0;
            try {
                v = Long.parseLong(value);
            } catch (Exception e) {
            }
            isFirstUse = (v == 0);
        }
        if (isFirstUse) {//首次使用
            return getExactrafromRandom(getRateRate(context));
        } else {
            return false;
        }
    }

    public static void setNotShowRateDialogForever(Context context) {
        MvPreferencesUtil.save(context, RATE_PRE, RATE_SHOW_KEY, "1");
    }


    /* --------------------------------------------------------------------------------------------- */
    private void ______judge_new_old_user________() {
    }

    public static final String RATE_OLD_USER_KEY = "user_enter_cnt";

    /**
     * True only when the stored counter parses to a positive number; a missing value, "0" or an
     * unparsable string all give false.
     */
    public static boolean isOldUser(Context context) {
        String value = MvPreferencesUtil.get(context, RATE_PRE, RATE_OLD_USER_KEY);
        boolean isOldUser = false;
        if (!TextUtils.isEmpty(value)) {
            long v = 0;
            try {
                v = Long.parseLong(value);
            } catch (Exception e) {
            }
            isOldUser = (v > 0);
        }
        return isOldUser;
    }

    /**
     * Two calls are needed to flip the flag: the first writes "0" (still new), a later call sees a
     * value below 1 and writes "1". After that isOldUser is true and further calls write nothing.
     */
    public static void setOldUserFlag(Context context) {
        String value = MvPreferencesUtil.get(context, RATE_PRE, RATE_OLD_USER_KEY);
        if (TextUtils.isEmpty(value)) {
            MvPreferencesUtil.save(context, RATE_PRE, RATE_OLD_USER_KEY, "0");
        } else {
            long v = 0;
            try {
                v = Long.parseLong(value);
            } catch (Exception e) {
            }
            if (v < 1) {
                MvPreferencesUtil.save(context, RATE_PRE, RATE_OLD_USER_KEY, "1");
            }
        }
    }

    //*********************************************tools*******************************************************
    private void ______tools________() {
    }

    /**
     * Start of the current 24-hour window in epoch milliseconds; it is rewritten only when the
     * window resets, not on each show.
     */
    public static final String RATE_LAST_SHOW_TIME = "last_show_time";
    public static final String RATE_TODAY_SHOW_COUNT = "today_show";

    public static final String RATE_SHOW_INTERVAL_COUNT = "show_interval";
    public static final String RATE_TOTAL_SHOW_COUNT = "total_show";

    public static final String RATE_INDICATE = "app_rate_indicator";

    /**
     * Returns the show count for the current rolling 24-hour window and resets the window when it
     * has expired. Call it before setTodayShowCountAdd, because the increment never checks the
     * window and a stale count is cleared only here.
     */
    public static int getTodayShowCount(Context context) {
        long last_show_time = 0, whole_today_show = 0;
        String value = MvPreferencesUtil.get(context, RATE_PRE, RATE_LAST_SHOW_TIME);
        if (!TextUtils.isEmpty(value)) {
            try {
                last_show_time = Long.parseLong(value);
            } catch (Exception e) {
            }
        } else {
            // On first use this stores the current time, but the local last_show_time stays 0. The
            // check below therefore also takes the reset branch and rewrites the start time with a
            // zero count.
            MvPreferencesUtil.save(context, RATE_PRE, RATE_LAST_SHOW_TIME, "" + System.currentTimeMillis());
        }

        value = MvPreferencesUtil.get(context, RATE_PRE, RATE_TODAY_SHOW_COUNT);
        if (!TextUtils.isEmpty(value)) {
            try {
                whole_today_show = Long.parseLong(value);
            } catch (Exception e) {
            }
        } else {
            MvPreferencesUtil.save(context, RATE_PRE, RATE_TODAY_SHOW_COUNT, "0");
        }

        // The window is 86,400,000 ms measured from the stored start, not a calendar day; e.g. a
        // start at 09:00 keeps counting until 09:00 the next day.
        if (System.currentTimeMillis() - last_show_time > (24 * 60 * 60 * 1000)) {
            MvPreferencesUtil.save(context, RATE_PRE, RATE_LAST_SHOW_TIME, "" + System.currentTimeMillis());
            MvPreferencesUtil.save(context, RATE_PRE, RATE_TODAY_SHOW_COUNT, "0");
            whole_today_show = 0;
        }
        // The long count is narrowed to int.
        return (int) whole_today_show;
    }

    /**
     * Increments the daily count without checking the window; a missing or unparsable count
     * becomes 1.
     */
    public static void setTodayShowCountAdd(Context context) {
        long whole_today_show = 0;
        String value = MvPreferencesUtil.get(context, RATE_PRE, RATE_TODAY_SHOW_COUNT);
        if (!TextUtils.isEmpty(value)) {
            try {
                whole_today_show = Long.parseLong(value);
            } catch (Exception e) {
            }
        }
        MvPreferencesUtil.save(context, RATE_PRE, RATE_TODAY_SHOW_COUNT, "" + (whole_today_show + 1));
    }


    //------------------------------------*************************************------------------------------------

    public static long getRateCurrentShowIntervalCount(Context context) {
        // Empty storage is initialized to "0" as a side effect; an unparsable value returns 0
        // without being rewritten.
        String value = MvPreferencesUtil.get(context, RATE_PRE, RATE_SHOW_INTERVAL_COUNT);
        long count = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                count = Long.parseLong(value);
            } catch (Exception e) {
            }
        } else {
            MvPreferencesUtil.save(context, RATE_PRE, RATE_SHOW_INTERVAL_COUNT, "0");
        }
        return count;
    }

    /**
     * needClean resets the counter to 0; otherwise it adds one, e.g. 2 becomes 3.
     */
    public static void setRateCurrentShowIntervalCountAdd(Context context, boolean needClean) {
        if (needClean) {
            MvPreferencesUtil.save(context, RATE_PRE, RATE_SHOW_INTERVAL_COUNT, "" + 0);
        } else {
            long d = getRateCurrentShowIntervalCount(context);
            MvPreferencesUtil.save(context, RATE_PRE, RATE_SHOW_INTERVAL_COUNT, "" + (d + 1));
        }
    }

    /**
     * Pushes the counter one past the configured interval, e.g. the default 2 stores 3, so either
     * a greater-than or an at-least comparison against the interval holds.
     */
    public static void setRateCurrentShowIntervalIsMax(Context context) {
        long Max = getRateShowAgainInterval(context);
        MvPreferencesUtil.save(context, RATE_PRE, RATE_SHOW_INTERVAL_COUNT, "" + (Max + 1));
    }

    /**
     * Uses the same empty-to-"0" initialization as the interval counter.
     */
    public static long getRateUserCurrentTotalShowCount(Context context) {
        String value = MvPreferencesUtil.get(context, RATE_PRE, RATE_TOTAL_SHOW_COUNT);
        long count = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                count = Long.parseLong(value);
            } catch (Exception e) {
            }
        } else {
            MvPreferencesUtil.save(context, RATE_PRE, RATE_TOTAL_SHOW_COUNT, "0");
        }
        return count;
    }

    /**
     * Adds one to the stored total, so a fresh install goes from 0 to 1.
     */
    public static void setRateUserCurrentTotalShowCountAdd(Context context) {
        long count = getRateUserCurrentTotalShowCount(context);
        MvPreferencesUtil.save(context, RATE_PRE, RATE_TOTAL_SHOW_COUNT, "" + (count + 1));
    }


    /**
     * Accepts only an all-digit string. The draw is 1 to 100 inclusive and hits when it does not
     * exceed the number, e.g. "30" hits on draws 1 to 30, about 30%. "0" never hits, "100" or more
     * always does, and any string with a non-digit, such as "-5" or "", returns true without a
     * roll.
     */
    public static Boolean getExactrafromRandom(String number) {
        if (number.matches("^\\d+$")) {//概率为整数
            Random random = new Random();
            int result = random.nextInt(100) + 1;
            return result > Integer.parseInt(number) ? false : true;
        }
        return true;
    }

    /**
     * 按概率（百分比）随机判断是否命中
     */
    public static Boolean getExactrafromRandom(long rate) {
        // Unlike the string overload, a zero or negative rate returns false without rolling; e.g.
        // rate 1 hits only on a draw of 1.
        if (rate > 0) {//概率大于0
            Random random = new Random();
            int result = random.nextInt(100) + 1;
            return result > rate ? false : true;
        }
        return false;
    }
}
