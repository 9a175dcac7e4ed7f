/*
 * Hosts the home screen: a three-page pager of video list, image list and edit fragments with
 * custom tab views, plus buttons for settings, recycle bin, recording and the brush and camera
 * floating tools. initView wires the views and observes the config LiveData from
 * VideoListViewModel; each emission refreshes the storage text and the tool button states and
 * caches the config in oldConfig, which the brush and camera toggles read when flipping a setting.
 * Intents received at creation and through onNewIntent can switch the pager page or open settings,
 * depending on their action string. Tool toggles and the no-permission panel go through
 * PermissionGuideUtil callbacks, and an optional adaptive banner ad is paused and resumed with the
 * activity.
 */
package com.quanevex.screen.recorder.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.ad.AdItemBean;
import com.quanevex.screen.recorder.ad.PriorityAdObject;
import com.quanevex.screen.recorder.base.BaseActivity1;
import com.quanevex.screen.recorder.model.Config;
import com.quanevex.screen.recorder.model.ConfigManager;
import com.quanevex.screen.recorder.recorder.RecorderManager;
import com.quanevex.screen.recorder.recorder.VideoSizeActivity;
import com.quanevex.screen.recorder.ui.fragment.EditFragment;
import com.quanevex.screen.recorder.ui.fragment.ImageListFragment;
import com.quanevex.screen.recorder.ui.fragment.VideoListFragment;
import com.quanevex.screen.recorder.utils.PermissionGuideUtil;
import com.quanevex.screen.recorder.utils.UMEventUtils;
import com.quanevex.screen.recorder.utils.VideoUtils;
import com.quanevex.screen.recorder.view.MemorySpaceView;
import com.quanevex.screen.recorder.view.floatball.FloatBallManager;
import com.quanevex.screen.recorder.viewmodel.VideoListViewModel;
import com.quanevex.screen.recorder.viewmodel.ViewModelFactory;

public class MainActivity extends BaseActivity1 {

    /**
     * Intent action values checked by jumpAction; any other action, or no action at all, leaves
     * the current page unchanged.
     */
    public static final String JUMP_ACTION_HOME = "to_page_home";
    public static final String JUMP_ACTION_EDIT = "to_page_edit";
    public static final String JUMP_ACTION_SETTING = "to_page_setting";
    /**
     * Latest config seen by the LiveData observer; the brush and camera toggles invert its flags
     * rather than reading ConfigManager directly.
     */
    private Config oldConfig;
    private ImageView mainSetting, mainRecycle, mainRecordImage, mainBrushImage, mainCameraImage;
    private Group mainGroup;
    private MemorySpaceView memorySpaceView;
    private View permissionLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HomePagerAdapter adapter;
    private VideoListViewModel videoListViewModel;
    AdView bannerAdView;
    FrameLayout banner_parent;
    /**
     * Admob unit id taken from the main_banner ad item, set only when that banner is allowed to
     * show.
     */
    private String pid;
    FloatBallManager.IFloatBallPermission permission = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handles the launch intent the same way onNewIntent handles later ones, so an action
        // carried at launch selects its page too.
        jumpAction(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        jumpAction(intent);
    }

    /**
     * Maps the action to a destination: settings opens SettingActivity on top, edit selects pager
     * index 2 and home index 0, matching the order in HomePagerAdapter.getItem. equals is called
     * on the constant, so a null action matches nothing.
     */
    private void jumpAction(Intent intent) {
        String xpAction = intent.getAction();
        if (JUMP_ACTION_SETTING.equals(xpAction)) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (JUMP_ACTION_EDIT.equals(xpAction)) {
            viewPager.setCurrentItem(2);
        } else if (JUMP_ACTION_HOME.equals(xpAction)) {
            viewPager.setCurrentItem(0);
        }

    }

    @Override
    protected void initView() {
        BarUtils.transparentStatusBar(this);
        // The status bar was made transparent and content draws beneath it, so the title view is
        // pushed down by the status bar height.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.main_name));

        // Built through the shared factory and scoped to this activity; the observer at the end of
        // initView reads its config LiveData.
        videoListViewModel = ViewModelProviders.of(MainActivity.this, ViewModelFactory.getInstance(getApplication())).get(VideoListViewModel.class);

        mainSetting = findViewById(R.id.main_setting);
        mainRecycle = findViewById(R.id.main_recycle);
        mainRecordImage = findViewById(R.id.main_record_image);
        mainBrushImage = findViewById(R.id.main_brush_image);
        mainCameraImage = findViewById(R.id.main_camera_image);
        memorySpaceView = findViewById(R.id.memorySpaceView);
        mainGroup = findViewById(R.id.main_group);
        permissionLayout = findViewById(R.id.no_permission_layout);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.vp_main);
        adapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The limit equals the page count (3), so all three fragments stay alive while swiping
        // instead of being destroyed and recreated.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // 将TabLayout和ViewPager关联起来。
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per adapter page, so this loop has to follow it; each
        // tab is then given an icon-and-label view from the adapter.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            //noinspection ConstantConditions
            tabLayout.getTabAt(i).setCustomView(adapter.getTabCustomView(i, tabLayout));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Logs the fixed English page title (VideoList, ImageList or Edit) as the event
                // value, not the localised tab label.
                UMEventUtils.event("main_page_select", adapter.getPageTitle(i).toString());
                // Index 1 additionally sends a separate module click event.
                if (i == 1) {
                    UMEventUtils.event("a_home_video_module_click");
                }
                // The recording and tool buttons in mainGroup are hidden only on the edit page
                // (index 2) and shown on the other two.
                mainGroup.setVisibility(i == 2 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Adding the listener does not report the page already showing, so the first page's
        // selection is logged here by hand.
        UMEventUtils.event("main_page_select", adapter.getPageTitle(0).toString());

        // One-time check kept in shared preferences: on the first launch only, the flag is stored
        // as true and, if overlay drawing is already granted on API 23 or later, the floating
        // button is switched on. Later launches skip this even if the permission changes.
        boolean firstCheckOverlay = SPUtils.getInstance().getBoolean("first_check_overlay", false);

        if (!firstCheckOverlay) {
            SPUtils.getInstance().put("first_check_overlay", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionUtils.isGrantedDrawOverlays()) {
                ConfigManager.getInstance().setUseFloat(true);
            }
        }

        // A null type toggles no tool; the result only decides whether the no-permission panel is
        // shown or hidden.
        guidePermission(null);

        findViewById(R.id.open_permission).setOnClickListener(v -> guidePermission(null));

        mainSetting.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, SettingActivity.class)));
        mainRecycle.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, GarbageCanActivity.class)));
        // Acts as a toggle: stops an active recording, otherwise hands off to
        // VideoSizeActivity.start(true).
        mainRecordImage.setOnClickListener(v -> {
            if (RecorderManager.getInstance().isRecording()) {
                RecorderManager.getInstance().stopRecording();
            } else {
                VideoSizeActivity.start(true);
            }
        });

        // The brush setting changes only inside the permission callback, so a denied permission
        // leaves the config as it was.
        mainBrushImage.setOnClickListener(v -> {
            UMEventUtils.pointItemEvent("analysis", "floatBtnTool", "brush");
            guidePermission("brush");
        });

        mainCameraImage.setOnClickListener(v -> {
            UMEventUtils.pointItemEvent("analysis", "floatBtnTool", "camera");
            guidePermission("camera");
        });

        // Fires on each config change; besides syncing the two tool buttons it recomputes the
        // storage text, so the space display refreshes whenever the config changes.
        videoListViewModel.getConfigLiveData().observe(MainActivity.this, config -> {
            memorySpaceView.setStorageText(VideoUtils.generateStorageSize());
            mainBrushImage.setSelected(config.useBrushFloat);
            mainCameraImage.setSelected(config.cameraOpen);
            oldConfig = config;
        });

    }

    /**
     * type is null, "brush" or "camera". On grant, brush or camera flips that flag relative to
     * oldConfig, and the panel is then hidden whatever the type. On denial only a null type shows
     * the panel, so a denied tool tap leaves the panel as it was.
     */
    private void guidePermission(final String type) {
        PermissionGuideUtil.guidePermission(this, new PermissionGuideUtil.PermissionGuideCallBack() {
            @Override
            public void onGranted() {
                if (type != null) {
                    switch (type) {
                        case "brush":
                            ConfigManager.getInstance().setBrushUseFloat(!oldConfig.useBrushFloat);
                            break;
                        case "camera":
                            ConfigManager.getInstance().setCameraOpen(!oldConfig.cameraOpen);
                            break;
                    }
                }
                findViewById(R.id.no_permission_layout).setVisibility(View.GONE);
            }

            @Override
            public void onDenied() {
                if (type == null) {
                    findViewById(R.id.no_permission_layout).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Creates the banner only when PriorityAdObject holds ad data and marks the main_banner item
     * as showable. The container is made visible and receives the view only in onAdLoaded, which
     * first clears it, so a failed load adds nothing.
     */
    void initBannerAd() {
        banner_parent = findViewById(R.id.banner_parent);
        PriorityAdObject.getInstance();
        if (PriorityAdObject.mAdObject != null) {
            PriorityAdObject.getInstance();
            AdItemBean main_banner = PriorityAdObject.mAdObject.getMain_banner();
            if ((PriorityAdObject.getInstance().getIsShowAd(main_banner))) {
                pid = main_banner.getAdmob();
                bannerAdView = new AdView(this);
                bannerAdView.setAdUnitId(pid);
                AdSize adSize = getAdSize();
                bannerAdView.setAdSize(adSize);
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAdView.loadAd(adRequest);
                bannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        banner_parent.setVisibility(View.VISIBLE);
                        banner_parent.removeAllViews();
                        banner_parent.addView(bannerAdView);
                    }
                });
            }

        }
    }

    /**
     * Width in dp is screen pixels divided by density, e.g. 1080 px at density 3.0 gives 360 dp;
     * the SDK then picks an adaptive banner height for that width in the current orientation.
     */
    private AdSize getAdSize() {
        float density = getResources().getDisplayMetrics().density;
        // Calculate the adWidth
        // based on the device's width
        int adWidth = (int) (ScreenUtils.getScreenWidth() / density);

        // Get Adaptive ad size and return for setting on the ad view
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bannerAdView exists only after initBannerAd has built it, hence the null check here and
        // in onPause.
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Fixed three pages in the order 0 video list, 1 image list, 2 edit, which jumpAction and the
     * page listener depend on. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible
     * fragment resumed.
     */
    static class HomePagerAdapter extends FragmentStatePagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int i) {
            // Every index above 1 falls to EditFragment, so the else branch covers index 2.
            if (i == 0) {
                return VideoListFragment.newInstance();
            } else if (i == 1) {
                return ImageListFragment.newInstance();
            } else {
                return EditFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "VideoList";
            } else if (position == 1) {
                return "ImageList";
            } else {
                return "Edit";
            }
        }

        /**
         * Inflated with the TabLayout as parent for layout params but not attached, since
         * setCustomView attaches it. Labels come from string resources, unlike the fixed English
         * titles of getPageTitle.
         */
        View getTabCustomView(int position, ViewGroup container) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.main_tab_layout, container, false);
            ImageView img = view.findViewById(R.id.tab_image);
            TextView name = view.findViewById(R.id.tab_name);
            if (position == 0) {
                img.setImageResource(R.drawable.main_tab_video_selector);
                name.setText(R.string.tab_recorder);
            } else if (position == 1) {
                img.setImageResource(R.drawable.main_tab_img_selector);
                name.setText(R.string.tab_photo);
            } else {
                img.setImageResource(R.drawable.main_tab_edit_selector);
                name.setText(R.string.tab_edit);
            }
            return view;
        }
    }
}
