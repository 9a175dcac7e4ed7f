/*
 * Shows a prompt with cancel and confirm buttons and forwards the choice to a ClickListener. It
 * logs an analytics event when shown, when a button is pressed and when the prompt is cancelled
 * with back. Each button closes the prompt before the listener runs. A back cancel logs "back" and
 * reports onCancel, the same callback as the close button.
 */
package com.quanevex.screen.recorder.ui.dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseDialog;
import com.quanevex.screen.recorder.base.BaseDialogFragment;
import com.quanevex.screen.recorder.utils.UMEventUtils;

public class GuideOverlayDialog {
    public static GuideOverlayDialogBuilder create(FragmentActivity activity) {
        return new GuideOverlayDialogBuilder(activity);
    }


    public interface ClickListener {
        void OnConfirm();

        void onCancel();
    }

    public static final class GuideOverlayDialogBuilder extends BaseDialogFragment.BaseDialogFragmentBuilder<GuideOverlayDialogBuilder> {

        ClickListener clickListener;

        public GuideOverlayDialogBuilder(FragmentActivity activity) {
            super(activity);
            setContentView(R.layout.dialog_guide_overlay);
            findViewById(R.id.dialog_cancel).setOnClickListener(v -> onClickView(v));
            findViewById(R.id.dialog_confirm).setOnClickListener(v -> onClickView(v));
            setCancelable(true);
            // Logs the "back" outcome so it can be told apart from the "close" button in the
            // analytics, even though both reach onCancel.
            addOnCancelListener(new BaseDialog.OnCancelListener() {
                @Override
                public void onCancel(BaseDialog dialog) {
                    UMEventUtils.pointItemEvent("premission_allow_event", "premission_allow_event", "back");
                    if (clickListener != null) {
                        clickListener.onCancel();
                    }
                }
            });
        }

        @Override
        public BaseDialog show() {
            // Wrapped so a failure in the analytics call cannot stop the prompt from being shown.
            try {
                UMEventUtils.event("float_permission_show");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.show();
        }

        /**
         * Closes the prompt before anything else. With no listener set, the method returns early,
         * so the "close" and "allow" events are logged only when a listener exists.
         */
        private void onClickView(View view) {
            dismiss();
            if (clickListener == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.dialog_cancel:
                    UMEventUtils.pointItemEvent("premission_allow_event", "premission_allow_event", "close");
                    clickListener.onCancel();
                    break;
                case R.id.dialog_confirm:
                    UMEventUtils.pointItemEvent("premission_allow_event", "premission_allow_event", "allow");
                    clickListener.OnConfirm();
                    break;
            }
        }

        public GuideOverlayDialogBuilder setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }
    }


}
