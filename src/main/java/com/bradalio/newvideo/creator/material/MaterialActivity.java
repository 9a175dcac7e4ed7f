/*
 * Hosts the material picker: a ViewPager filled by MaterialPagerAdapter, tabs bound to it, a back
 * button, and a button that opens MaterialDownloadedActivity. The starting page comes from the
 * material_page intent extra. Each page change is passed on to every fragment implementing
 * IMaterialPager. A StickerMsg with MODE_ADD closes the screen. EventBus registration ends and the
 * shared DBInstance is disposed in onDestroy.
 */
package com.bradalio.newvideo.creator.material;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.eventbus.StickerMsg;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaterialActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        ViewPager vp = findViewById(R.id.material_vp);
        TabLayout tl = findViewById(R.id.material_tl);
        tl.setupWithViewPager(vp);
        vp.setAdapter(new MaterialPagerAdapter(getSupportFragmentManager(), this, false));
        Intent data = getIntent();
        // Defaults to the first page when the extra is absent. It is set before the listener is
        // added, so this initial jump does not reach onPageSelected.
        vp.setCurrentItem(data.getIntExtra("material_page", 0));
        vp.addOnPageChangeListener(this);
        findViewById(R.id.material_back).setOnClickListener(view -> finish());
        findViewById(R.id.material_setting).setOnClickListener(view ->
                startActivity(new Intent(this, MaterialDownloadedActivity.class)));
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StickerMsg event) {
        // Finishes only on a StickerMsg with mode MODE_ADD. Other modes are ignored.
        if (event != null && event.mode == StickerMsg.MODE_ADD) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposes of the shared DBInstance when the picker closes, before EventBus is released.
        DBInstance.getInstance(null).dispose();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            List<Fragment> list = fm.getFragments();
            if (list != null) {
                // Every attached IMaterialPager is told, not only the fragment on the selected
                // page.
                for (Fragment fragment : list) {
                    if (fragment instanceof IMaterialPager) {
                        ((IMaterialPager)fragment).onMaterialPageSelect();
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
