/*
 * A base fragment that keeps the attached context in mContext. Its onCreateView runs preInitView,
 * then inflates getLayoutId into rootView without attaching it to the container, then runs
 * initView and initData.
 */
package com.quanevex.screen.recorder.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Inflates getLayoutId into rootView, then runs preInitView, initView and initData.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation, so rootView is still null on first creation and findViewById
        // cannot be used here.
        preInitView();
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        initData();
        return rootView;
    }

    /**
     * Valid only once onCreateView has inflated rootView; lookups are limited to this fragment's
     * own layout.
     */
    protected <V extends View> V findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    protected abstract int getLayoutId();

    protected void preInitView() {
    }

    protected abstract void initView();

    protected abstract void initData();
}
