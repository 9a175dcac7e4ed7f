/*
 * Shows a popup of seven time ranges, built on R.layout.view_video_time_filter, and reports the
 * chosen one as a VideoTimeFilter.ITimeFilter. Each option view sends its click to onClickView.
 * That method dismisses the dialog and then, if a listener is set, maps the view id to a new
 * filter object. A cancel of the dialog, which touching outside is set to trigger, calls the
 * listener's cancel instead. Both paths read the listener at event time, so it can be set at any
 * point before the user acts.
 */
package com.quanevex.screen.recorder.ui.dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseDialog;
import com.quanevex.screen.recorder.base.BaseDialogFragment;
import com.quanevex.screen.recorder.utils.VideoTimeFilter;

public class VideoTimeFilterDialog {

    public static VideoTimeFilterDialog.VideoTimeFilterDialogBuilder create(
            FragmentActivity context) {
        return new VideoTimeFilterDialog.VideoTimeFilterDialogBuilder(context);
    }

    /**
     * timeFilter receives a fresh filter object on each tap; cancel carries no argument.
     */
    public interface timeFilterClikListener {
        void timeFilter(VideoTimeFilter.ITimeFilter iTimeFilter);

        void cancel();
    }

    public static final class VideoTimeFilterDialogBuilder
            extends BaseDialogFragment.BaseDialogFragmentBuilder<VideoTimeFilterDialog.VideoTimeFilterDialogBuilder> {


        public VideoTimeFilterDialogBuilder(FragmentActivity context) {
            super(context);
            setContentView(R.layout.view_video_time_filter);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            setBackgroundDimEnabled(false);
            setAnimStyle(R.style.ScaleAnimStyleY);
            // All seven option views share one handler, which tells them apart by id.
            findViewById(R.id.fi_all).setOnClickListener(view -> onClickView(view));
            findViewById(R.id.fi_today).setOnClickListener(view -> onClickView(view));
            findViewById(R.id.fi_yesterday).setOnClickListener(view -> onClickView(view));
            findViewById(R.id.fi_last_7).setOnClickListener(view -> onClickView(view));
            findViewById(R.id.fi_half_month).setOnClickListener(view -> onClickView(view));
            findViewById(R.id.last_30_days).setOnClickListener(view -> onClickView(view));
            findViewById(R.id.last_month).setOnClickListener(view -> onClickView(view));
            // Cancelling, unlike picking an option, reports cancel and no filter.
            addOnCancelListener(new BaseDialog.OnCancelListener() {
                @Override
                public void onCancel(BaseDialog dialog) {
                    if (clickListener != null) {
                        clickListener.cancel();
                    }
                }
            });
        }
        /**
         * Package-private and null until setClickListener is called. The constructor's lambdas
         * read it only when an event fires, so setting it after construction still takes effect.
         */
        timeFilterClikListener clickListener;

        public VideoTimeFilterDialog.VideoTimeFilterDialogBuilder setClickListener(timeFilterClikListener listener) {
            this.clickListener = listener;
            return this;
        }

        private void onClickView(View view) {
            // The dialog is dismissed first on every option tap, even when no listener is set.
            dismiss();
            if (clickListener != null) {
                // Each of the seven wired ids has a case, and each tap builds a new filter object.
                switch (view.getId()) {
                    case R.id.fi_today:
                        clickListener.timeFilter(new VideoTimeFilter.TimeToday());
                        break;
                    case R.id.fi_yesterday:
                        clickListener.timeFilter(new VideoTimeFilter.TimeYesterday());
                        break;
                    case R.id.fi_last_7:
                        clickListener.timeFilter(new VideoTimeFilter.TimeSevenDays());
                        break;
                    case R.id.fi_half_month:
                        clickListener.timeFilter(new VideoTimeFilter.TimeHalfMonthDays());
                        break;
                    case R.id.last_30_days:
                        clickListener.timeFilter(new VideoTimeFilter.TimeThirtyDays());
                        break;
                    case R.id.last_month:
                        clickListener.timeFilter(new VideoTimeFilter.TimeLastMonthDays());
                        break;
                    case R.id.fi_all:
                        clickListener.timeFilter(new VideoTimeFilter.TimeAll());
                        break;
                }
            }
        }


    }
}
