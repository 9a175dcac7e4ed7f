/*
 * Decides whether to show the rating dialog, and can also open the app's store listing directly.
 * showRateDialog runs a chain of checks backed by RateUtils1: a general permission, a position
 * flag for the current page, a daily cap and a spacing interval between shows. Only when every
 * check passes does it call showDialog, which updates the daily and per-user counters and then
 * shows a RateDialog1. The homePage flag given at construction selects which position check
 * applies.
 */
package com.quanevex.screen.recorder.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.bradalio.newvideo.creator.utils.PointEventUtil;

public class RateAgent1 {

    public static final String TAG = "RateAgent2";

    public static final String RATE_ED = "rate_ed";
    public static final String RATE_ED_T = "rate_times";
    private boolean isHomePage = false;

    public RateAgent1(boolean homePage) {
        isHomePage = homePage;
    }


    /**
     * Opens this package's store page through a market: URI; if the device has no handler for that
     * URI, a short toast is shown instead of a crash.
     */
    public static void showRate(Context context) {
       try {
           context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
       } catch (ActivityNotFoundException anf) {
           Toast.makeText(context, "No Play Store installed on device" ,Toast.LENGTH_SHORT).show();
       }
    }

    public void showRateDialog(Context context) {
        if (context == null) {
            return;
        }
        if (!RateUtils1.isCanShowDialog(context)) {
            return;
        }

        boolean isPositionOpen = false;
        if (isHomePage) {
            isPositionOpen = RateUtils1.getRatePositionIsShowInHomePage(context) && RateUtils1.isOldUser(context);
        } else {
            // On the share page a user passes when the old-user requirement is off or when the
            // user counts as old; on the home page the user must count as old.
            isPositionOpen = RateUtils1.getRatePositionIsShowInSharePage(context) && (!RateUtils1.getRateUserIsOldUser(context) || RateUtils1.isOldUser(context));
        }

        if (!isPositionOpen) {
            return;
        }

        boolean isCanShow = true;
        long maxTimesPerDay = RateUtils1.getRateShowMaxTimesPerDay(context);
        // A daily cap of -1 means no limit; once today's count reaches the cap,
        // setRateCurrentShowIntervalIsMax is called before returning.
        if(maxTimesPerDay != -1) {
            if(RateUtils1.getTodayShowCount(context) >= maxTimesPerDay) {
                isCanShow = false;
                RateUtils1.setRateCurrentShowIntervalIsMax(context);
            }
        }
        if (!isCanShow) {
            return;
        }

        // Spacing applies only after the first show. With an interval of 2, calls that find the
        // interval count below 2 are suppressed and pass false to
        // setRateCurrentShowIntervalCountAdd, while a call that finds it at 2 passes true and
        // shows.
        if (RateUtils1.getRateUserCurrentTotalShowCount(context) > 0) {
            long rateShowAgainInterval = RateUtils1.getRateShowAgainInterval(context);
            if (rateShowAgainInterval > 0) {
                if (RateUtils1.getRateCurrentShowIntervalCount(context) < rateShowAgainInterval) {
                    isCanShow = false;
                    RateUtils1.setRateCurrentShowIntervalCountAdd(context, false);
                } else {
                    RateUtils1.setRateCurrentShowIntervalCountAdd(context, true);
                    isCanShow = true;
                }
            }
        }

        if (isCanShow) {
            showDialog(context);
            PointEventUtil.pointItemEvent(context,"CommonRate","rateDialog","show");
        }
    }

    public void showDialog(Context context) {
        RateUtils1.setTodayShowCountAdd(context);
        long maxTimesPerUser = RateUtils1.getRateShowMaxTimesPerUser(context);
        if(maxTimesPerUser > -1) {
            long rateUserCurrentTotalShowCount = RateUtils1.getRateUserCurrentTotalShowCount(context);
            if(rateUserCurrentTotalShowCount < maxTimesPerUser) {
                RateUtils1.setRateUserCurrentTotalShowCountAdd(context);
            }
            // Example with a per-user cap of 3 and a stored total of 2: the total is raised to 3,
            // and since 2 >= 3 - 1 the dialog is marked never to show again, so this is its last
            // appearance; a cap of -1 skips both steps.
            if(rateUserCurrentTotalShowCount >= maxTimesPerUser - 1) {
                RateUtils1.setNotShowRateDialogForever(context);
            }
        }
        new RateDialog1(context).show();
    }


}
