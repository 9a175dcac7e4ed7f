/*
 * Shows a dialog with a text field for renaming one VideoItem, built on the R.layout.dialog_input
 * layout. Callers take a builder from create, chain the setters, then call show(VideoItem), which
 * stores the item that each callback hands back. Show and dismiss listeners added in the
 * constructor raise the soft keyboard 500 ms after the dialog appears and hide it on dismiss. On
 * confirm, onClick reads the field, adds an .mp4 suffix when needed and passes the name with the
 * item to the VideoRenameDialogOnListener. The cancel text, the cancel icon and a cancel of the
 * dialog end in onCancel.
 */
package com.quanevex.screen.recorder.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.KeyboardUtils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseDialog;
import com.quanevex.screen.recorder.base.BaseDialogFragment;
import com.quanevex.screen.recorder.database.video.VideoItem;

public final class VideoRenameDialog {

    public static VideoRenameDialog.VideoRenameDialogBuilder create(FragmentActivity context) {
        return new VideoRenameDialog.VideoRenameDialogBuilder(context);
    }

    /**
     * The content passed to onConfirm is the field text after the .mp4 suffix step. Both callbacks
     * get the item last passed to show(VideoItem), which is null until then.
     */
    public interface VideoRenameDialogOnListener {

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog, String content, VideoItem videoItem);

        /**
         * 点击取消时回调
         */
        void onCancel(BaseDialog dialog, VideoItem videoItem);
    }

    public static final class VideoRenameDialogBuilder
            extends BaseDialogFragment.BaseDialogFragmentBuilder<VideoRenameDialog.VideoRenameDialogBuilder>
            implements View.OnClickListener {

        /** 标题 */
        private final TextView mTitleView;
        /** 输入框 */
        private final EditText mInputView;
        /** 取消 */
        private final View mCancelIv;

        /** 取消 */
        private final TextView mCancelView;
        /** 确定 */
        private final TextView mConfirmView;

        /** 自动取消 */
        private boolean mAutoDismiss = true;

        /** 监听器对象 */
        private VideoRenameDialog.VideoRenameDialogOnListener mListener;
        /**
         * Set only by show(VideoItem) and kept until the next such call.
         */
        private VideoItem videoItem;

        public VideoRenameDialogBuilder(FragmentActivity context) {
            super(context);
            setContentView(R.layout.dialog_input);
            setAnimStyle(R.style.IOSAnimStyle);

            mTitleView = findViewById(R.id.dialog_title);
            mInputView = findViewById(R.id.dialog_message);
            mCancelIv = findViewById(R.id.dialog_cancel);
            mCancelView = findViewById(R.id.dialog_tv_cancel);
            mConfirmView = findViewById(R.id.dialog_tv_confirm);

            // 设置点击事件
            mCancelIv.setOnClickListener(this);
            mCancelView.setOnClickListener(this);
            mConfirmView.setOnClickListener(this);
            addOnShowListener(dialog -> {
                postDelayed(() -> {
                    // 弹出软键盘
                    KeyboardUtils.showSoftInput(mInputView);
                }, 500);
            });
            // A cancel of the dialog itself, not a button tap, also ends in onCancel with the
            // stored item.
            addOnCancelListener(dialog -> {
                if (mListener != null) {
                    mListener.onCancel(dialog, videoItem);
                }
            });

            addOnDismissListener(dialog -> {
                KeyboardUtils.hideSoftInput(mInputView);
            });
        }

        public VideoRenameDialog.VideoRenameDialogBuilder setTitle(int id) {
            return setTitle(getString(id));
        }

        public VideoRenameDialog.VideoRenameDialogBuilder setTitle(CharSequence text) {
            mTitleView.setText(text);
            return this;
        }

        public VideoRenameDialog.VideoRenameDialogBuilder setHint(int id) {
            return setHint(getString(id));
        }

        public VideoRenameDialog.VideoRenameDialogBuilder setHint(CharSequence text) {
            mInputView.setHint(text);
            return this;
        }

        /**
         * Sets the field text without moving focus or the caret, unlike setContent.
         */
        public VideoRenameDialog.VideoRenameDialogBuilder setInputText(CharSequence text) {
            mInputView.setText(text);
            return this;
        }

        public VideoRenameDialog.VideoRenameDialogBuilder setContent(int id) {
            return setContent(getString(id));
        }

        public VideoRenameDialog.VideoRenameDialogBuilder setContent(CharSequence text) {
            mInputView.setText(text);

            // For "clip" the length is 4, so the caret lands after the final p; an empty text
            // skips both focus and selection.
            int index = mInputView.getText().toString().length();
            if (index > 0) {
                // 焦点移动到最后
                mInputView.requestFocus();
                mInputView.setSelection(index);
            }
            return this;
        }

        public VideoRenameDialog.VideoRenameDialogBuilder setConfirm(int id) {
            return setConfirm(getString(id));
        }

        public VideoRenameDialog.VideoRenameDialogBuilder setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return this;
        }

        public VideoRenameDialog.VideoRenameDialogBuilder setCancel(int id) {
            return setCancel(getString(id));
        }

        public VideoRenameDialog.VideoRenameDialogBuilder setCancel(CharSequence text) {
            mCancelView.setText(text);
            return this;
        }

        /**
         * With false, button taps leave the dialog open and the listener has to close it itself.
         */
        public VideoRenameDialog.VideoRenameDialogBuilder setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return this;
        }

        public VideoRenameDialog.VideoRenameDialogBuilder setListener(VideoRenameDialog.VideoRenameDialogOnListener listener) {
            mListener = listener;
            return this;
        }


        @Override
        public void onClick(View view) {
            // Dismissal comes before the listener check, so with auto dismiss on, a tap closes the
            // dialog even without a listener.
            if (mAutoDismiss) {
                dismiss();
            }
            if (mListener == null) {
                return;
            }
            if (view == mConfirmView) {
                // Unlike the delete dialog's create check, nothing here rejects an empty name; the
                // listener gets whatever the field holds after the suffix step.
                String videoName = mInputView.getText().toString();
                // The suffix check is case-sensitive and the name is not trimmed. "clip" becomes
                // "clip.mp4", "clip.mp4" stays as is, and an empty field stays empty.
                if (!videoName.isEmpty() && !videoName.endsWith(".mp4")) {
                    videoName = videoName + ".mp4";
                }
                mListener.onConfirm(getDialog(), videoName,videoItem);
            } else if (view == mCancelView || view == mCancelIv) {
                mListener.onCancel(getDialog(), videoItem);
            }
        }

        /**
         * The item is stored before super.show so that the callbacks fired while the dialog is
         * displayed carry it.
         */
        public BaseDialog show(VideoItem videoItem) {
            this.videoItem = videoItem;
            return super.show();
        }
    }
}
