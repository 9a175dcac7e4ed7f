package com.quanevex.screen.recorder.base;

import android.os.Bundle;

import com.blankj.utilcode.util.BarUtils;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;

/**
 * The recorder's screens: the editor's BaseActivity plus a template run in onCreate. The layout
 * (none when getLayoutId is 0), then preInitView, initView and initData, all before the
 * subclass's own onCreate code goes on.
 */
public abstract class BaseActivity1 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // BaseActivity hides the status bar; ordinary screens show it again, the overlay and
        // full-screen ones (stateBar false) keep it hidden.
        if (stateBar()) {
            BarUtils.setStatusBarVisibility(this, true);
        }
        preInitView();
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected void preInitView() {
    }

    @Override
    protected abstract void initView();

    @Override
    protected abstract void initData();

    protected boolean stateBar() {
        return true;
    }
}
