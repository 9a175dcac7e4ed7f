/*
 * Shows a centered, screen-wide modal with confirm and cancel buttons and reports the user's
 * choice to an IDraft callback. The layout is inflated and wired only in onCreate, so the buttons
 * exist only once the dialog is first shown. Confirm dismisses first and then calls draft(false).
 * Cancel calls cancel() and then dismisses, so the cancel callback runs while the dialog is still
 * showing.
 */
package com.bradalio.newvideo.creator.draft;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

public class DraftDialog extends Dialog {

    private ConstraintLayout draft,cancel,confirm;
    /**
     * Receives the button choice. It may be null, and then a click only dismisses the dialog.
     */
    private DraftDialog.IDraft iDraft;

    /**
     * The callback is stored after the themed constructor runs and is read only at click time.
     */
    public DraftDialog(DraftDialog.IDraft iDraft, Context context) {
        this(context);
        this.iDraft = iDraft;
    }


    protected DraftDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        // Inflated with no parent, so the root's layout params are dropped; the width is set on
        // the window further down instead.
        View contentView = View.inflate(getContext(), R.layout.layout_draft_dialog,null);
        confirm = (ConstraintLayout) contentView.findViewById(R.id.confirm_btn);
        cancel = (ConstraintLayout) contentView.findViewById(R.id.cancel_btn);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // The two layout buttons are told apart by view id, not by object identity.
                if (id == R.id.confirm_btn) {
                    confirm.setSelected(true);
                    dismiss();
                    if (iDraft != null) {
                        iDraft.draft(false);
                    }
                } else if (id == R.id.cancel_btn) {
                    cancel.setSelected(true);
                    if (iDraft != null) {
                        iDraft.cancel();
                    }
                    dismiss();
                }else if (v == draft) {
                    draft.setSelected(true);
                    dismiss();
                    if (iDraft != null) {
                        iDraft.draft(true);
                    }
                }
            }
        };

        confirm.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        if (draft != null) {
            draft.setOnClickListener(onClickListener);
        }

        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Dims the background to 80% and stretches the window to the full width that
        // ScreenInfoUtil reports. These values take effect only after they are passed back through
        // setAttributes.
        lp.dimAmount = 0.8f;
        window.setGravity(Gravity.CENTER);
        lp.width = ScreenInfoUtil.screenWidth(getContext());
        window.setAttributes(lp);
        // A back press or a touch outside closes the dialog without calling either IDraft method.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }

    public interface IDraft{
        void cancel();

        /**
         * save is false from the confirm button and true only from the draft view branch.
         */
        void draft(boolean save);
    }
}
