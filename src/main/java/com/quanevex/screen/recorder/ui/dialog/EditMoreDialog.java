/*
 * Shows a small popup of four actions for one VideoItem: edit, rename, delete and share. Each
 * action is forwarded to the listener along with the item. The item is read when a row is tapped,
 * so setVideoItem must run before the user taps, or the listener receives null. Any tap closes the
 * popup before the listener runs. Cancelling by back or an outside touch reports cancel() instead.
 */
package com.quanevex.screen.recorder.ui.dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseDialogFragment;
import com.quanevex.screen.recorder.database.video.VideoItem;

public class EditMoreDialog {
    public static EditMoreDialogBuilder create(FragmentActivity activity) {
        return new EditMoreDialogBuilder(activity);
    }

    public interface edirClikListener {
        void edit(VideoItem videoItem);

        void renname(VideoItem videoItem);

        void delete(VideoItem videoItem);

        void share(VideoItem videoItem);

        void cancel();
    }

    public static final class EditMoreDialogBuilder extends BaseDialogFragment.BaseDialogFragmentBuilder<EditMoreDialogBuilder> {

        edirClikListener clickListener;
        private VideoItem videoItem;

        public EditMoreDialogBuilder(FragmentActivity activity) {
            super(activity);
            setContentView(R.layout.view_item_edit_more);
            // The popup can be cancelled by back or by touching outside it, does not dim the
            // screen behind it, and opens with the Y-axis scale animation.
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            setBackgroundDimEnabled(false);
            setAnimStyle(R.style.ScaleAnimStyleY);
            findViewById(R.id.edit_0_v).setOnClickListener(v -> onClickView(v));
            findViewById(R.id.edit_1_v).setOnClickListener(v -> onClickView(v));
            findViewById(R.id.edit_2_v).setOnClickListener(v -> onClickView(v));
            findViewById(R.id.edit_3_v).setOnClickListener(v -> onClickView(v));
            // Runs only on cancellation, which the flags above allow. A tap on an action closes
            // the popup through dismiss() instead and does not reach cancel().
            addOnCancelListener(baseDialog -> {
                if (clickListener != null) {
                    clickListener.cancel();
                }
            });
        }


        /**
         * Closes the popup first, so it closes even when no listener is set. The early return then
         * skips the dispatch.
         */
        private void onClickView(View view) {
            dismiss();
            if (clickListener == null) {
                return;
            }
            // Maps view ids to actions: edit_0_v to edit, edit_1_v to rename, edit_2_v to delete
            // and edit_3_v to share. Any other id only closes the popup.
            switch (view.getId()) {
                case R.id.edit_0_v:
                    if (clickListener != null) {
                        clickListener.edit(videoItem);
                    }
                    break;
                case R.id.edit_1_v:
                    if (clickListener != null) {
                        clickListener.renname(videoItem);
                    }
                    break;
                case R.id.edit_2_v:
                    if (clickListener != null) {
                        clickListener.delete(videoItem);
                    }
                    break;
                case R.id.edit_3_v:
                    if (clickListener != null) {
                        clickListener.share(videoItem);
                    }
                    break;
            }
        }

        public EditMoreDialogBuilder setClickListener(edirClikListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public EditMoreDialogBuilder setVideoItem(VideoItem item) {
            this.videoItem = item;
            return this;
        }
    }


}
