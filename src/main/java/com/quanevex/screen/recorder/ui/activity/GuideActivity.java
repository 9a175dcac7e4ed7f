/*
 * Runs an onboarding pager with a dot indicator and a next button. The press on the last page runs
 * the permission guide, then closes the screen whether permission is granted or denied. The back
 * key is ignored, so leaving goes through the next button.
 */
package com.quanevex.screen.recorder.ui.activity;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SizeUtils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.adapter.GuidePagerAdapter;
import com.quanevex.screen.recorder.base.BaseActivity1;
import com.quanevex.screen.recorder.model.GuideFragmentItem;
import com.quanevex.screen.recorder.utils.PermissionGuideUtil;
import com.quanevex.screen.recorder.view.SimpleCircleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */
public class GuideActivity extends BaseActivity1 {
    private GuidePagerAdapter adapter;

    /**
     * Has no call to super, so the back key does not close the guide.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide);
        adapter = new GuidePagerAdapter(this, createDataList());
        // The limit equals the page count, so every guide page stays created instead of being
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        SimpleCircleIndicator simpleCircleIndicator = (SimpleCircleIndicator) findViewById(R.id.indicator_guide);
        simpleCircleIndicator.setUnSelectDotColor(getResources().getColor(R.color.color_indicator_unselect));
        simpleCircleIndicator.setSelectDotColor(getResources().getColor(R.color.color_indicator_select));
        // Dots use a 2.5dp radius and 5dp spacing, converted to pixels for the indicator.
        int radius = SizeUtils.dp2px(2.5f);
        simpleCircleIndicator.setRadius(radius);
        int dotInterval = SizeUtils.dp2px(5f);
        simpleCircleIndicator.setIntervalSize(dotInterval);
        simpleCircleIndicator.setPageNum(adapter.getCount());
        simpleCircleIndicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        findViewById(R.id.btn_guide_next).setOnClickListener(view -> {
            int currentItem = viewPager.getCurrentItem();
            // Index count - 1 is the last page. With the two pages from createDataList, a press on
            // page 0 scrolls to page 1, and a press on page 1 starts the permission guide.
            if (currentItem == adapter.getCount() - 1) {

                // Both callbacks finish, so the guide ends after the permission step whatever its
                // outcome.
                PermissionGuideUtil.guidePermission(GuideActivity.this, new PermissionGuideUtil.PermissionGuideCallBack() {
                    @Override
                    public void onGranted() {
                        finish();
                    }

                    @Override
                    public void onDenied() {
                        finish();
                    }
                });

            } else {
                viewPager.setCurrentItem(currentItem + 1, true);
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Builds the page list in display order. Its size sets the pager's offscreen limit, the
     * indicator's dot count and which page counts as last.
     */
    private List<GuideFragmentItem> createDataList() {
        List<GuideFragmentItem> dataList = new ArrayList<>();
        dataList.add(new GuideFragmentItem("guide_floatball",
                R.string.guide_str1_t,
                R.drawable.guide_gif1,
                0));
        dataList.add(new GuideFragmentItem("guide_notification",
                R.string.guide_str3_t,
                R.drawable.guide_gif3,
                R.string.guide_str3_b));
        return dataList;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
