/*
 * Shows the same confirm/cancel modal as the draft dialog, reusing its layout, but reports the
 * choice through IOP with sure() and cancel(). onCreate inflates the layout and wires the two
 * buttons. It then sizes the window to the full screen width over an 80% dim.
 */
package com.bradalio.newvideo.creator.draft;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

public class ExitDialog extends Dialog {


    private View confirm,cancel;
    /**
     * May be null, in which case both buttons only dismiss the dialog.
     */
    private ExitDialog.IOP iDraft;

    public ExitDialog(ExitDialog.IOP iDraft, Context context) {
        this(context);
        this.iDraft = iDraft;
    }


    protected ExitDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        View contentView = View.inflate(getContext(), R.layout.layout_draft_dialog,null);
        confirm = contentView.findViewById(R.id.confirm_btn);
        cancel = contentView.findViewById(R.id.cancel_btn);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Confirm dismisses before calling sure(), while cancel calls cancel() before
                // dismissing. So only the cancel callback runs with the dialog still showing.
                if (id == R.id.confirm_btn) {
                    confirm.setSelected(true);
                    dismiss();
                    if (iDraft != null) {
                        iDraft.sure();
                    }
                } else if (id == R.id.cancel_btn) {
                    cancel.setSelected(true);
                    if (iDraft != null) {
                        iDraft.cancel();
                    }
                    dismiss();
                }
            }
        };

        confirm.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);

        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.8f;
        window.setGravity(Gravity.CENTER);
        lp.width = ScreenInfoUtil.screenWidth(getContext());
        window.setAttributes(lp);
        // A back press or a touch outside closes the dialog without calling sure() or cancel().
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }

    public interface IOP{
        void cancel();

        void sure();
    }

}
