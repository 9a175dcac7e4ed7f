/*
 * Shows a confirmation dialog for deleting one VideoItem, built on the R.layout.dialog_message
 * layout. Callers take a builder from create, chain the text setters, then call show(VideoItem),
 * which stores the item that each callback hands back. Taps on the confirm text, the cancel text
 * or the cancel icon pass through onClick. A cancel of the dialog itself passes through the
 * listener added in the constructor. Both paths reach the one VideoDeleteDialogOnListener.
 */
package com.quanevex.screen.recorder.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseDialog;
import com.quanevex.screen.recorder.base.BaseDialogFragment;
import com.quanevex.screen.recorder.database.video.VideoItem;

public final class VideoDeleteDialog {
    public static VideoDeleteDialog.VideoDeleteDialogBuilder create(FragmentActivity context) {
        return new VideoDeleteDialog.VideoDeleteDialogBuilder(context);
    }

    /**
     * Both callbacks receive the item last passed to show(VideoItem), which is null until that
     * method runs.
     */
    public interface VideoDeleteDialogOnListener {

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog, VideoItem videoItem);

        /**
         * 点击取消时回调
         */
        void onCancel(BaseDialog dialog, VideoItem videoItem);
    }

    public static final class VideoDeleteDialogBuilder
            extends BaseDialogFragment.BaseDialogFragmentBuilder<VideoDeleteDialog.VideoDeleteDialogBuilder>
            implements View.OnClickListener {

        /** 标题 */
        private final TextView mTitleView;
        /** 内容 */
        private final TextView mMessageView;
        /** 取消 */
        private final TextView mCancelView;
        private final View mCancelIv;
        /** 确定 */
        private final TextView mConfirmView;

        /** 自动取消 */
        private boolean mAutoDismiss = true;

        /** 监听器对象 */
        private VideoDeleteDialog.VideoDeleteDialogOnListener mListener;
        /**
         * Set only by show(VideoItem) and kept until the next such call.
         */
        private VideoItem videoItem;

        public VideoDeleteDialogBuilder(FragmentActivity context) {
            super(context);
            setContentView(R.layout.dialog_message);

            mTitleView = findViewById(R.id.dialog_title);
            mMessageView = findViewById(R.id.dialog_message);
            mCancelView = findViewById(R.id.dialog_tv_cancel);
            mCancelIv = findViewById(R.id.dialog_cancel);
            mConfirmView = findViewById(R.id.dialog_tv_confirm);

            // 设置点击事件
            mCancelIv.setOnClickListener(this);
            mCancelView.setOnClickListener(this);
            mConfirmView.setOnClickListener(this);
            // A cancel of the dialog itself, not a button tap, also ends in onCancel with the
            // stored item; without a listener it does nothing.
            addOnCancelListener(dialog ->{
                if (mListener != null) {
                    mListener.onCancel(dialog, videoItem);
                }
            });

        }

        public VideoDeleteDialog.VideoDeleteDialogBuilder setTitle(int id) {
            return setTitle(getString(id));
        }

        public VideoDeleteDialog.VideoDeleteDialogBuilder setTitle(CharSequence text) {
            mTitleView.setText(text);
            return this;
        }

        public VideoDeleteDialog.VideoDeleteDialogBuilder setMessage(int id) {
            return setMessage(getString(id));
        }

        public VideoDeleteDialog.VideoDeleteDialogBuilder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        public VideoDeleteDialog.VideoDeleteDialogBuilder setCancel(int id) {
            return setCancel(getString(id));
        }

        public VideoDeleteDialog.VideoDeleteDialogBuilder setCancel(CharSequence text) {
            mCancelView.setText(text);
            return this;
        }

        public VideoDeleteDialog.VideoDeleteDialogBuilder setConfirm(int id) {
            return setConfirm(getString(id));
        }

        public VideoDeleteDialog.VideoDeleteDialogBuilder setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return this;
        }

        /**
         * With false, button taps leave the dialog open and the listener has to close it itself.
         */
        public VideoDeleteDialog.VideoDeleteDialogBuilder setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return this;
        }

        public VideoDeleteDialog.VideoDeleteDialogBuilder setListener(VideoDeleteDialog.VideoDeleteDialogOnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * An empty message makes create throw, so setMessage with non-empty text has to come
         * before create.
         */
        @Override
        public BaseDialog create() {
            if ("".equals(mMessageView.getText().toString())) {
                throw new IllegalArgumentException("Dialog message not null");
            }
            return super.create();
        }

        @Override
        public void onClick(View view) {
            // Dismissal happens before the listener check, so with auto dismiss on, a tap closes
            // the dialog even when no listener is set.
            if (mAutoDismiss) {
                dismiss();
            }
            if (mListener == null) {
                return;
            }
            // The cancel text and the cancel icon both lead to onCancel.
            if (view == mConfirmView) {
                mListener.onConfirm(getDialog(), videoItem);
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
