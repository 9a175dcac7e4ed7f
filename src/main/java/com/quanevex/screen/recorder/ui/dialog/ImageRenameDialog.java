/*
 * Shows a rename dialog for one ImageItem, which is passed in through show(item). The dialog has
 * an EditText, a cancel text, a cancel icon and a confirm button. The soft keyboard opens shortly
 * after the dialog appears and is hidden whenever it closes. Confirm reads the item's path to add
 * the extension, so show(item) must have supplied the item first. A click closes the dialog unless
 * auto-dismiss is off, then reports the new name or a cancel. A cancellation from the base dialog
 * also reports onCancel with the item.
 */
package com.quanevex.screen.recorder.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseDialog;
import com.quanevex.screen.recorder.base.BaseDialogFragment;
import com.quanevex.screen.recorder.database.image.ImageItem;

/**
 * 输入对话框
 */
public final class ImageRenameDialog {
    public interface ImageRenameDialogOnListener {
        void onCancel(BaseDialog dialog, ImageItem videoItem);

        void onConfirm(BaseDialog dialog, String content, ImageItem videoItem);
    }

    public static ImageRenameDialogBuilder create(FragmentActivity activity) {
        return new ImageRenameDialogBuilder(activity);
    }

    public final static class ImageRenameDialogBuilder extends BaseDialogFragment.BaseDialogFragmentBuilder<ImageRenameDialogBuilder> implements View.OnClickListener {
        private final TextView mTitleView;
        private final EditText mInputView;
        private final View mCancelIv;
        private final TextView mCancelView;
        private final TextView mConfirmView;

        /**
         * Set to true in the constructor, so clicks close the dialog by default.
         */
        private boolean mAutoDismiss;
        private ImageRenameDialogOnListener mListener;
        private ImageItem imageItem;

        public ImageRenameDialogBuilder(FragmentActivity activity) {
            super(activity);
            mAutoDismiss = true;

            setContentView(R.layout.dialog_input);
            // Uses the IOS animation style instead of the base builder's animation.
            setAnimStyle(R.style.IOSAnimStyle);

            mTitleView = (TextView) findViewById(R.id.dialog_title);
            mInputView = (EditText) findViewById(R.id.dialog_message);
            mCancelIv = findViewById(R.id.dialog_cancel);
            mCancelView = (TextView) findViewById(R.id.dialog_tv_cancel);
            mConfirmView = (TextView) findViewById(R.id.dialog_tv_confirm);

            mCancelIv.setOnClickListener(this);
            mCancelView.setOnClickListener(this);
            mConfirmView.setOnClickListener(this);

            // Waits 500 ms after the dialog is shown before asking for the keyboard, giving the
            // dialog time to appear on screen and the field time to be laid out.
            addOnShowListener(baseDialog -> postDelayed(() ->
                    KeyboardUtils.showSoftInput(mInputView), 500L));

            // Covers cancellation that does not come through the cancel views, so the listener
            // hears about that path too.
            addOnCancelListener(baseDialog -> {
                if (mListener != null) {

                    mListener.onCancel(baseDialog, imageItem);
                }
            });

            // Runs on every close, including button clicks and cancellation, so the keyboard never
            // stays open after the dialog is gone.
            addOnDismissListener(baseDialog -> KeyboardUtils.hideSoftInput(mInputView));
        }

        public ImageRenameDialogBuilder setTitle(@StringRes int id) {
            return setTitle(getString(id));
        }

        public ImageRenameDialogBuilder setTitle(CharSequence text) {
            mTitleView.setText(text);
            return this;
        }

        public ImageRenameDialogBuilder setHint(@StringRes int id) {
            return setHint(getString(id));
        }

        public ImageRenameDialogBuilder setHint(CharSequence text) {
            mInputView.setHint(text);
            return this;
        }

        /**
         * Only replaces the text, unlike setContent, which also moves focus and the cursor.
         */
        public ImageRenameDialogBuilder setInputText(CharSequence text) {
            mInputView.setText(text);
            return this;
        }

        public ImageRenameDialogBuilder setContent(@StringRes int id) {
            return setContent(getString(id));
        }

        /**
         * Fills the field, then focuses it and puts the cursor after the last character. For
         * "photo", len is 5 and the cursor goes to position 5. Empty text leaves focus and cursor
         * alone.
         */
        public ImageRenameDialogBuilder setContent(CharSequence text) {
            mInputView.setText(text);
            int len = mInputView.getText().toString().length();
            if (len > 0) {
                mInputView.requestFocus();
                mInputView.setSelection(len);
            }
            return this;
        }

        public ImageRenameDialogBuilder setConfirm(@StringRes int id) {
            return setConfirm(getString(id));
        }

        public ImageRenameDialogBuilder setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return this;
        }

        public ImageRenameDialogBuilder setCancel(@StringRes int id) {
            return setCancel(getString(id));
        }

        public ImageRenameDialogBuilder setCancel(CharSequence text) {
            mCancelView.setText(text);
            return this;
        }

        public ImageRenameDialogBuilder setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return this;
        }

        public ImageRenameDialogBuilder setListener(ImageRenameDialogOnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            // When the dialog closes here, the dismiss listener also hides the keyboard before the
            // listener runs.
            if (mAutoDismiss) {
                dismiss();
            }
            if (mListener != null) {
                if (v == mConfirmView) {
                    // Adds the image's own extension unless the name already ends with it, and
                    // the check is case-sensitive. For a ".jpg" image "shot" becomes "shot.jpg",
                    // "shot.jpg" stays as it is, "shot.JPG" becomes "shot.JPG.jpg", and an empty
                    // field stays empty.
                    String name = mInputView.getText().toString();
                    // getFileExtension returns the extension without a dot, so the dot is added
                    // here to match against the end of the typed name.
                    String suffix = "." + FileUtils.getFileExtension(imageItem.path);
                    if (!name.isEmpty() && !name.endsWith(suffix)) {
                        name = name + suffix;
                    }
                    mListener.onConfirm(getDialog(), name, imageItem);
                } else if (v == mCancelView || v == mCancelIv) {
                    // Both cancel views report the same onCancel, with no name read from the
                    // field.
                    mListener.onCancel(getDialog(), imageItem);
                }
            }
        }

        /**
         * Stores the item before showing it, because both confirm and cancel pass this field and
         * confirm reads its path.
         */
        public BaseDialog show(ImageItem item) {
            this.imageItem = item;
            return super.show();
        }
    }
}
