package com.bradalio.newvideo.creator.material;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;

/**
 * Downloaded stickers and GIFs, each page with its delete action, in the material screen's
 * layout.
 */
public class MaterialDownloadedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        ViewPager vp = findViewById(R.id.material_vp);
        TabLayout tl = findViewById(R.id.material_tl);
        tl.setupWithViewPager(vp);
        vp.setAdapter(new MaterialPagerAdapter(getSupportFragmentManager(), this, true));
        findViewById(R.id.material_back).setOnClickListener(view -> finish());
        // This screen is the one the settings button opens.
        findViewById(R.id.material_setting).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        DBInstance.getInstance(null).dispose();
        super.onDestroy();
    }
}
