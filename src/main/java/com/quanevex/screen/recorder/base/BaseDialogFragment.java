/*
 * Pairs a fluent builder with a DialogFragment. The builder collects the content view, window
 * options and listeners. Its create() makes the BaseDialog once and reapplies the window options
 * on every call. Its show() wraps that dialog in a new BaseDialogFragment, whose onCreateDialog
 * returns it. The fragment keeps its builder and reports cancel and dismiss back to it. The
 * builder clears mFragment on dismiss, so a later show() hosts the same dialog in a fresh
 * fragment.
 */
package com.quanevex.screen.recorder.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the BaseDialog of a builder in the activity's fragment manager, and hands the dialog's
 * cancel and dismiss back to the builder.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Set only by the builder's show() and never saved in state, so it is null when the system
     * recreates the fragment.
     */
    private BaseDialogFragmentBuilder mBuilder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without its builder: there is nothing to show.
        if (mBuilder == null) {
            // Stops the fragment from creating and showing a dialog of its own before the
            // dismissal takes effect.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (mBuilder == null) {
            // Reached only after onCreate has already scheduled dismissal; the default dialog
            // satisfies the non-null contract.
            return super.onCreateDialog(savedInstanceState);
        }
        // Every fragment of one builder gets the same BaseDialog object, with its window options
        // freshly reapplied.
        return mBuilder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mBuilder != null) {
            // Dialog.cancel runs its cancel callback before dismissing, so cancel listeners fire
            // ahead of the dismiss listeners.
            mBuilder.dispatchCancel();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mBuilder != null) {
            mBuilder.onFragmentDismiss(this);
        }
    }

    /**
     * B is the concrete builder subclass, so chained setters keep returning that subclass type;
     * the casts to B are unchecked.
     */
    @SuppressWarnings("unchecked")
    public static class BaseDialogFragmentBuilder<B extends BaseDialogFragmentBuilder> {

        private final FragmentActivity mActivity;
        /**
         * Bound to the main looper, so runnables given to postDelayed run on the UI thread
         * whichever thread posts them.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private View mContentView;
        private BaseDialog mDialog;
        private BaseDialogFragment mFragment;

        /**
         * Defaults: the dialog is cancelable, a touch outside cancels it, dimming is on, there is
         * no animation and it is centred.
         */
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private boolean mBackgroundDimEnabled = true;
        private int mAnimStyle;
        private int mGravity = Gravity.CENTER;
        private boolean mHasLocation;
        private int mX;
        private int mY;

        private final List<BaseDialog.OnCancelListener> mCancelListeners = new ArrayList<>();
        private final List<BaseDialog.OnShowListener> mShowListeners = new ArrayList<>();
        private final List<BaseDialog.OnDismissListener> mDismissListeners = new ArrayList<>();

        public BaseDialogFragmentBuilder(FragmentActivity activity) {
            mActivity = activity;
        }

        public B setContentView(@LayoutRes int layoutId) {
            // Inflating against a throwaway FrameLayout with attach false reads the root's layout
            // attributes into LayoutParams without adding the view to any parent.
            mContentView = LayoutInflater.from(mActivity).inflate(layoutId, new FrameLayout(mActivity), false);
            return (B) this;
        }

        public <V extends View> V findViewById(@IdRes int id) {
            // Valid only after setContentView; before that mContentView is null.
            return mContentView.findViewById(id);
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return (B) this;
        }

        public B setBackgroundDimEnabled(boolean enabled) {
            mBackgroundDimEnabled = enabled;
            return (B) this;
        }

        public B setAnimStyle(@StyleRes int style) {
            mAnimStyle = style;
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            return (B) this;
        }

        /**
         * Puts the dialog's top-left corner at screen position x, y.
         */
        public B setLocation(float x, float y) {
            mHasLocation = true;
            // Coordinates are truncated toward zero, so 12.9 becomes 12. Once a location is set,
            // it takes over from mGravity in applyWindow.
            mX = (int) x;
            mY = (int) y;
            return (B) this;
        }

        public B addOnCancelListener(BaseDialog.OnCancelListener listener) {
            mCancelListeners.add(listener);
            return (B) this;
        }

        public B addOnShowListener(BaseDialog.OnShowListener listener) {
            mShowListeners.add(listener);
            return (B) this;
        }

        public B addOnDismissListener(BaseDialog.OnDismissListener listener) {
            mDismissListeners.add(listener);
            return (B) this;
        }

        public String getString(@StringRes int id) {
            return mActivity.getString(id);
        }

        public void postDelayed(Runnable r, long delayMillis) {
            mHandler.postDelayed(r, delayMillis);
        }

        public BaseDialog getDialog() {
            return mDialog;
        }

        /**
         * Makes the dialog the first time; later calls return the same one.
         */
        public BaseDialog create() {
            // Content view and show listener are fixed on the first call only, so a setContentView
            // call after that does not change the dialog.
            if (mDialog == null) {
                mDialog = new BaseDialog(mActivity);
                mDialog.setContentView(mContentView);
                mDialog.setOnShowListener(dialog -> {
                    // Iterates over a copy, so a listener that adds another listener does not
                    // disturb the loop; the new one runs from the next show.
                    for (BaseDialog.OnShowListener listener : new ArrayList<>(mShowListeners)) {
                        listener.onShow(mDialog);
                    }
                });
            }
            // Runs on every call, so setters changed between two shows take effect on the next
            // create or show.
            applyWindow();
            return mDialog;
        }

        /**
         * Shows the dialog through a new BaseDialogFragment, unless one is already showing it.
         */
        public BaseDialog show() {
            BaseDialog dialog = create();
            // A non-null mFragment means a fragment still hosts the dialog, so a repeated show()
            // returns the dialog without adding a second fragment.
            if (mFragment == null) {
                mFragment = new BaseDialogFragment();
                mFragment.mBuilder = this;
                // DialogFragment applies its own cancelable flag to its dialog, so mCancelable is
                // handed to the fragment as well as to the dialog.
                mFragment.setCancelable(mCancelable);
                // The tag is the runtime class name of the concrete builder.
                mFragment.show(mActivity.getSupportFragmentManager(), getClass().getName());
            }
            return dialog;
        }

        protected void dismiss() {
            BaseDialogFragment fragment = mFragment;
            // Cleared before dismissing, so onFragmentDismiss finds nothing to clear. A dialog
            // that was created but never shown through a fragment is dismissed directly.
            mFragment = null;
            if (fragment != null) {
                fragment.dismissAllowingStateLoss();
            } else if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        private void dispatchCancel() {
            for (BaseDialog.OnCancelListener listener : new ArrayList<>(mCancelListeners)) {
                listener.onCancel(mDialog);
            }
        }

        private void onFragmentDismiss(BaseDialogFragment fragment) {
            // Only the current fragment is cleared, so a late dismiss from an older fragment does
            // not forget a newer one. Dismiss listeners still run either way.
            if (mFragment == fragment) {
                mFragment = null;
            }
            for (BaseDialog.OnDismissListener listener : new ArrayList<>(mDismissListeners)) {
                listener.onDismiss(mDialog);
            }
        }

        private void applyWindow() {
            mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            // setCanceledOnTouchOutside(true) also makes the dialog cancelable.
            mDialog.setCancelable(mCancelable);
            Window window = mDialog.getWindow();
            if (window == null) {
                return;
            }
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window wraps the content view; with the transparent background, only the
            // content's own background is visible.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (mBackgroundDimEnabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            if (mAnimStyle != 0) {
                window.setWindowAnimations(mAnimStyle);
            }
            WindowManager.LayoutParams params = window.getAttributes();
            if (mHasLocation) {
                // With START|TOP gravity, x and y are offsets from the top-left corner of the
                // screen.
                params.gravity = Gravity.START | Gravity.TOP;
                params.x = mX;
                params.y = mY;
            } else {
                params.gravity = mGravity;
            }
            window.setAttributes(params);
        }
    }
}
