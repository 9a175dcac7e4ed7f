/*
 * Shows three checkbox toggles, for the shot, camera and brush tools, plus a close control, and
 * forwards each action to a ToolClickListener. Any change to a toggle, whether it checks or
 * unchecks it, closes the dialog and calls the matching listener method. setIcon presets the three
 * states. It should run before setClickListener: setChecked fires the change listener when the
 * state actually changes, and with a listener already set, that would close the dialog and call
 * the tool method. The dialog is not cancelable.
 */
package com.quanevex.screen.recorder.ui.dialog;

import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseDialogFragment;

public class RecoderToolDialog {
    public static RecoderToolDialogBuilder create(FragmentActivity activity) {
        return new RecoderToolDialogBuilder(activity);
    }


    public interface ToolClickListener {
        void shotOp();

        void cameraOp();

        void brushOp();

        void onCancel();
    }

    public static final class RecoderToolDialogBuilder extends BaseDialogFragment.BaseDialogFragmentBuilder<RecoderToolDialogBuilder> {

        ToolClickListener clickListener;
        private CheckBox shotSw;
        private CheckBox cameraSw;
        private CheckBox brushSw;

        public RecoderToolDialogBuilder(FragmentActivity activity) {
            super(activity);
            setContentView(R.layout.activity_recoder_tool);
            shotSw = (CheckBox) findViewById(R.id.r_sc_sw);
            // The new checked value b is not passed on. The listener only learns that the shot
            // toggle changed, whichever direction.
            shotSw.setOnCheckedChangeListener((compoundButton, b) -> {
                if (clickListener != null) {
                    dismiss();
                    clickListener.shotOp();
                }
            });
            cameraSw = (CheckBox) findViewById(R.id.r_camera_sw);
            cameraSw.setOnCheckedChangeListener((compoundButton, b) -> {
                if (clickListener != null) {
                    dismiss();
                    clickListener.cameraOp();
                }
            });
            brushSw = (CheckBox) findViewById(R.id.r_brush_sw);
            brushSw.setOnCheckedChangeListener((compoundButton, b) -> {
                if (clickListener != null) {
                    dismiss();
                    clickListener.brushOp();
                }
            });
            // The dialog closes only when a listener is set, because dismiss() sits inside the
            // null check, as it does for the toggles above.
            findViewById(R.id.r_close).setOnClickListener((v) -> {
                if (clickListener != null) {
                    dismiss();
                    clickListener.onCancel();
                }
            });
            // The dialog is not cancelable, so the cancel listener below only reports onCancel if
            // the base dialog cancels by some other means.
            setCancelable(false);
            addOnCancelListener(baseDialog -> {
                if (clickListener != null) {

                    clickListener.onCancel();
                }
            });
        }

        public RecoderToolDialogBuilder setClickListener(ToolClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * The parameters come in camera, shot, brush order, unlike the fields. The null checks
         * cannot fail after the constructor, which assigns all three fields.
         */
        public RecoderToolDialogBuilder setIcon(boolean opCamera, boolean opShot, boolean opBrush) {
            if (shotSw != null) {
                shotSw.setChecked(opShot);
            }
            if (cameraSw != null) {
                cameraSw.setChecked(opCamera);
            }
            if (brushSw != null) {
                brushSw.setChecked(opBrush);
            }
            return this;
        }
    }


}
