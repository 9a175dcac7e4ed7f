/*
 * Decides whether the rating dialog may appear, and opens the store listing when the user chooses
 * to rate. showRateDialog passes through a chain of gates, all read from RateUtils2: a global
 * can-show flag, a page-and-user condition, a daily cap, and then an interval counter. Only when
 * every gate passes does it call showDialog, which updates the daily and per-user counters before
 * it builds and shows a RateDialog2. RateDialog2 calls the static showRate from its rate button.
 */
package com.bradalio.newvideo.creator.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.bradalio.newvideo.creator.utils.PointEventUtil;

public class RateAgent2 {
    public static final String TAG = "RateAgent2";
    /**
     * Fixed at construction; it picks which page condition showRateDialog applies.
     */
    private boolean isHomePage = false;

    public RateAgent2(boolean isHomePage) {
        this.isHomePage = isHomePage;
    }

    public static final String RATE_ED = "rate_ed";
    /**
     * RateDialog2 uses this value both as the preferences file name and as the key of its show
     * counter.
     */
    public static final String RATE_ED_T = "rate_times";

    public static void showRate(Context ctx) {
        try {
            // The market URI targets this app's own package; if no activity handles it, the
            // exception is caught and a toast is shown instead.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + ctx.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx,"No Play Store installed on device", Toast.LENGTH_SHORT).show();
        }
    }

    public void showRateDialog(Context context) {
        if (context == null) {
            return;
        }
        boolean canShow = RateUtils2.isCanShowDialog(context);
        if (!canShow) {
            return;
        }
        // The home page needs its position flag and isOldUser. Any other page needs the share-page
        // flag, minus one case: getRateUserIsOldUser true while isOldUser is false blocks the
        // dialog.
        boolean isShowInThisPage = isHomePage ? RateUtils2.getRatePositionIsShowInHomePage(context) && RateUtils2.isOldUser(context)
                : RateUtils2.getRatePositionIsShowInSharePage(context) && !(RateUtils2.getRateUserIsOldUser(context) && !RateUtils2.isOldUser(context));

        if (!isShowInThisPage) {
            return;
        }
        // 以下就差多久弹出了
        long notifyMaxTimesPerDay = RateUtils2.getRateShowMaxTimesPerDay(context);
        // -1 disables the daily cap. Otherwise today's count must stay below it: with a cap of 2
        // and 2 shows today, the dialog is skipped.
        boolean isShowByNotifyTimes = notifyMaxTimesPerDay == -1 || RateUtils2.getTodayShowCount(context) < notifyMaxTimesPerDay;
        if (!isShowByNotifyTimes) {
            RateUtils2.setRateCurrentShowIntervalIsMax(context);
        }

        boolean isShowByIntevalTimes = true;
        // The interval applies only once the dialog has been shown at least once, so the first
        // show is never held back by it.
        if (isShowByNotifyTimes && RateUtils2.getRateUserCurrentTotalShowCount(context) > 0) {
            long intervalMaxTimes = RateUtils2.getRateShowAgainInterval(context);
            if (intervalMaxTimes > 0) {
                // The dialog is skipped while the counter is below the interval. With an interval
                // of 3 and a counter of 1, it is skipped and the counter is bumped; either branch
                // updates the counter.
                isShowByIntevalTimes = RateUtils2.getRateCurrentShowIntervalCount(context) < intervalMaxTimes ? false : true;
                if (!isShowByIntevalTimes) {
                    // 没满足，加一次。
                    RateUtils2.setRateCurrentShowIntervalCountAdd(context, false);
                } else {
                    // 满足，弹窗
                    RateUtils2.setRateCurrentShowIntervalCountAdd(context, true);
                }
            }
        }

        if (isShowByNotifyTimes && isShowByIntevalTimes) {
            showDialog(context);
            PointEventUtil.pointItemEvent(context,"CommonRate","rateDialog","show");
        }

    }

    public void showDialog(Context context) {
        RateUtils2.setTodayShowCountAdd(context);
        // -1 means no per-user cap. With a cap of 3 and currentTimes read as 2, the total goes to
        // 3 and the dialog is disabled for good, since this is the third show.
        long maxTimes = RateUtils2.getRateShowMaxTimesPerUser(context);
        if (maxTimes > -1) {
            long currentTimes = RateUtils2.getRateUserCurrentTotalShowCount(context);
            if (currentTimes < maxTimes) {
                RateUtils2.setRateUserCurrentTotalShowCountAdd(context);
            }
            // 时间是都是从0开始的，因此这里要-1
            if (currentTimes >= maxTimes - 1) {
                RateUtils2.setNotShowRateDialogForever(context);
            }
        }
        RateDialog2 dialog = new RateDialog2(context);
        dialog.show();
    }
}
