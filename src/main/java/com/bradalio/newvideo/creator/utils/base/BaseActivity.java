package com.bradalio.newvideo.creator.utils.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.BarUtils;

public class BaseActivity extends FragmentActivity {


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The status bar is hidden before any content is set.
    BarUtils.setStatusBarVisibility(this, false);
    setContentView(new View(this));

  }


  /** Hooks for subclasses that set up their own views and data; not called here. */
  protected void initView() {
  }

  protected void initData() {
  }

  /**
   * This does nothing here; subclasses may override it.
   */
  public void dismissProcessDialog() {

  }

}
