/*
 * Builds a confirm-or-cancel message dialog about one ImageItem, which is passed in through
 * show(item). Chained setters fill the title, message and button texts, taking either string
 * resources or text. create() refuses to build the dialog while the message is empty. A click
 * closes the dialog unless auto-dismiss is off, then reports onConfirm or onCancel with the item.
 * Both the cancel text and the cancel icon report onCancel, and so does a cancellation from the
 * base dialog.
 */
package com.quanevex.screen.recorder.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseDialog;
import com.quanevex.screen.recorder.base.BaseDialogFragment;
import com.quanevex.screen.recorder.database.image.ImageItem;

/**
 * 消息对话框
 */
public final class ImageDeleteDialog {
    public interface ImageDeleteDialogOnListener {

        void onCancel(BaseDialog dialog, ImageItem videoItem);

        void onConfirm(BaseDialog dialog, ImageItem videoItem);
    }

    public static ImageDeleteDialogBuilder create(FragmentActivity activity) {
        return new ImageDeleteDialogBuilder(activity);
    }

    public final static class ImageDeleteDialogBuilder extends BaseDialogFragment.BaseDialogFragmentBuilder<ImageDeleteDialogBuilder> implements View.OnClickListener {

        private final TextView mTitleView;
        private final TextView mMessageView;
        private final TextView mCancelView;
        private final View mCancelIv;
        private final TextView mConfirmView;

        /**
         * Starts as true in the constructor, so clicks close the dialog unless
         * setAutoDismiss(false) is called.
         */
        private boolean mAutoDismiss;
        private ImageDeleteDialogOnListener mListener;
        private ImageItem imageItem;

        public ImageDeleteDialogBuilder(FragmentActivity activity) {
            super(activity);
            mAutoDismiss = true;
            setContentView(R.layout.dialog_message);

            mTitleView = (TextView) findViewById(R.id.dialog_title);
            mMessageView = (TextView) findViewById(R.id.dialog_message);
            mCancelView = (TextView) findViewById(R.id.dialog_tv_cancel);
            mCancelIv = findViewById(R.id.dialog_cancel);
            mConfirmView = (TextView) findViewById(R.id.dialog_tv_confirm);

            // The cancel text, the cancel icon and the confirm button all go to onClick, which
            // tells them apart by view identity.
            mCancelIv.setOnClickListener(this);
            mCancelView.setOnClickListener(this);
            mConfirmView.setOnClickListener(this);
            // Reports cancellations that do not come through the two cancel views, passing the
            // dialog and the current item.
            addOnCancelListener(baseDialog -> {
                if (mListener != null) {

                    mListener.onCancel(baseDialog, imageItem);
                }
            });
        }

        public ImageDeleteDialogBuilder setTitle(@StringRes int id) {
            return setTitle(getString(id));
        }

        public ImageDeleteDialogBuilder setTitle(CharSequence text) {
            mTitleView.setText(text);
            return this;
        }

        public ImageDeleteDialogBuilder setMessage(@StringRes int id) {
            return setMessage(getString(id));
        }

        public ImageDeleteDialogBuilder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        public ImageDeleteDialogBuilder setCancel(@StringRes int id) {
            return setCancel(getString(id));
        }

        public ImageDeleteDialogBuilder setCancel(CharSequence text) {
            mCancelView.setText(text);
            return this;
        }

        public ImageDeleteDialogBuilder setConfirm(@StringRes int id) {
            return setConfirm(getString(id));
        }

        public ImageDeleteDialogBuilder setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return this;
        }

        public ImageDeleteDialogBuilder setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return this;
        }

        public ImageDeleteDialogBuilder setListener(ImageDeleteDialogOnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public BaseDialog create() {
            // An unset message reads as "" and throws IllegalArgumentException. The message must
            // therefore be set before the dialog is created.
            if ("".equals(mMessageView.getText().toString())) {
                throw new IllegalArgumentException("Dialog message not null");
            }
            return super.create();
        }

        @Override
        public void onClick(View v) {
            // With auto-dismiss off, the dialog stays open after a click. The listener gets
            // getDialog() and can close it itself.
            if (mAutoDismiss) {
                dismiss();
            }
            if (mListener != null) {
                // Compares view references, not ids, against the fields found in the constructor.
                if (v == mConfirmView) {
                    mListener.onConfirm(getDialog(), imageItem);
                } else if (v == mCancelView || v == mCancelIv) {
                    mListener.onCancel(getDialog(), imageItem);
                }
            }
        }

        /**
         * Stores the item before showing it, because every listener call passes this field. A
         * plain show() leaves whatever item was stored before, or null.
         */
        public BaseDialog show(ImageItem item){
            this.imageItem=item;
            return super.show();
        }
    }
}
