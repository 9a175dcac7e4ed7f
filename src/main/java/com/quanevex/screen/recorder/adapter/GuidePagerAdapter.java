/*
 * Pager adapter that builds one GuideFragment for each GuideFragmentItem in the list it is given;
 * the page count and the page titles come from the same list.
 */
package com.quanevex.screen.recorder.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quanevex.screen.recorder.model.GuideFragmentItem;
import com.quanevex.screen.recorder.ui.fragment.GuideFragment;

import java.util.List;

public class GuidePagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final List<GuideFragmentItem> mDataList;

    public GuidePagerAdapter(FragmentActivity fa, List<GuideFragmentItem> dataList) {
        // With this behaviour only the page being shown reaches the resumed state. As a
        // FragmentStatePagerAdapter it can destroy pages that leave the screen, so getItem may be
        // called again for the same position and then returns a new fragment.
        super(fa.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        context = fa.getBaseContext();
        // The list is kept by reference, so the count reflects changes made to it by the caller
        // once the adapter is notified.
        mDataList = dataList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return GuideFragment.newInstance(mDataList.get(position));
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = mDataList.get(position).getTitle();
        // A missing title is shown as an empty string rather than null.
        return title != null ? title : "";
    }
}
