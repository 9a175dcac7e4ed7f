/*
 * Shows a follow-up permission prompt at most once, using the persisted boolean "show_second",
 * which defaults to true. The first call clears the flag and shows the prompt. Every later call
 * skips the prompt and reports onCancel at once, when a listener is given. The prompt cannot be
 * cancelled. Its two buttons close it and log an analytics event: next_btn then reports onCancel
 * and open_btn reports OnConfirm.
 */
package com.quanevex.screen.recorder.ui.dialog;

import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SPUtils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseDialog;
import com.quanevex.screen.recorder.base.BaseDialogFragment;
import com.quanevex.screen.recorder.utils.UMEventUtils;

public class SecondPermissionDialog {

    public static void showSecondPermisson(FragmentActivity activity, SecondClickListener listener) {
        // The flag is cleared before the prompt is shown. It stays off for later calls even if the
        // prompt never leads to a choice.
        if(SPUtils.getInstance().getBoolean("show_second",true)){
            SPUtils.getInstance().put("show_second",false);
            SecondPermissionDialog.create(activity).setGravity(Gravity.CENTER).setClickListener(listener).show();
        }else{
            if(listener!=null){
                listener.onCancel();
            }
        }
    }


    /**
     * Private, so code outside this class reaches the prompt through showSecondPermisson and its
     * once-only check instead of through create.
     */
    private static SecondPermissionDialogBuilder create(FragmentActivity activity) {
        return new SecondPermissionDialogBuilder(activity);
    }

    public static final class SecondPermissionDialogBuilder extends BaseDialogFragment.BaseDialogFragmentBuilder<SecondPermissionDialogBuilder> {

        SecondClickListener clickListener;

        public SecondPermissionDialogBuilder(FragmentActivity activity) {
            super(activity);
            setContentView(R.layout.layout_permission_second_dialog);
            findViewById(R.id.next_btn).setOnClickListener(v -> onClickView(v));
            findViewById(R.id.open_btn).setOnClickListener(v -> onClickView(v));
            // With cancelling off, the user can only close the prompt with next_btn or open_btn.
            setCancelable(false);
        }

        @Override
        public BaseDialog show() {
            // Wrapped so a failure in the analytics call cannot stop the prompt from being shown.
            try {
                UMEventUtils.pointItemEvent("Twice_float_permission_event","Twice_float_permission_event", "show");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.show();
        }

        /**
         * Closes the prompt first. With no listener set, it returns before the "nextTime" and
         * "open" events are logged.
         */
        private void onClickView(View view) {
            dismiss();
            if (clickListener == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.next_btn:
                    UMEventUtils.pointItemEvent("Twice_float_permission_event","Twice_float_permission_event", "nextTime");
                    clickListener.onCancel();
                    break;
                case R.id.open_btn:
                    UMEventUtils.pointItemEvent("Twice_float_permission_event","Twice_float_permission_event", "open");
                    clickListener.OnConfirm();
                    break;

            }
        }

        public SecondPermissionDialogBuilder setClickListener(SecondClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }
    }

    public interface SecondClickListener {
        void OnConfirm();

        void onCancel();
    }
}
