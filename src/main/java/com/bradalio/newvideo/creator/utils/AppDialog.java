/*
 * Shows a centered yes/no confirmation dialog built from the draft-delete layout, with an optional
 * message that replaces the layout's text. Both buttons dismiss it, only the confirm button then
 * invokes the IDialog callback, and back presses or outside touches also cancel it.
 */
package com.bradalio.newvideo.creator.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradalio.newvideo.creator.R;

public class AppDialog extends Dialog {
    private View confirm;
    private View cancel;
    private IDialog iDialog;
    private String contentText;

    public interface IDialog {
        void confirm();
    }

    public AppDialog(IDialog dialog, Context context) {
        this(context);
        iDialog = dialog;
    }

    public AppDialog(IDialog dialog, Context context, String content) {
        this(context);
        iDialog = dialog;
        contentText = content;
    }

    /**
     * Leaves iDialog and contentText null, so confirm only dismisses and the layout's own message
     * is kept.
     */
    protected AppDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Runs from onCreate, so content passed to the constructor is applied when the dialog is first
     * created.
     */
    private void init() {
        final View view = View.inflate(getContext(), R.layout.layout_draft_delete_dialog, null);

        confirm = view.findViewById(R.id.d_d_yes);
        cancel = view.findViewById(R.id.d_d_no);
        TextView mText = (TextView) view.findViewById(R.id.d_text_msg);
        if(!TextUtils.isEmpty(contentText)){
            mText.setText(contentText);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.setSelected(true);
                dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so the dialog is already closing when the
                // callback runs.
                confirm.setSelected(true);
                dismiss();
                if (iDialog != null) {
                    iDialog.confirm();
                }
            }
        });

        // Window attributes are set after setContentView; the width is the full screen width and
        // the background dims to 80%.
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.8f;
        window.setGravity(Gravity.CENTER);
        params.width = ScreenInfoUtil.screenWidth(getContext());
        window.setAttributes(params);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


}
