/*
 * Shows the settings screen from the activity_setting layout; its set_back control simply finishes
 * the activity.
 */
package com.quanevex.screen.recorder.ui.activity;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseActivity1;

public class SettingActivity extends BaseActivity1 {

    @Override
    protected void initView() {

        findViewById(R.id.set_back).setOnClickListener(v -> finish());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {

    }
}
