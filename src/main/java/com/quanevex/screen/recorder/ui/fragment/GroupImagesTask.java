/*
 * Inserts a date header before each run of images from the same day, off the main thread, and
 * pushes the result into ImageListFragment. ImageListFragment.initData starts one task per
 * database emission. doInBackground builds the list with headers, then onSuccess or onFail updates
 * the fragment on the UI thread, reading and changing its package-private recyclerView,
 * emptyLayout and imageListAdapter fields directly.
 */
package com.quanevex.screen.recorder.ui.fragment;

import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.quanevex.screen.recorder.database.image.ImageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class GroupImagesTask extends ThreadUtils.Task<List<ImageItem>> {
    final List<com.quanevex.screen.recorder.database.image.ImageItem> imageItems;
    final ImageListFragment fragment;

    GroupImagesTask(ImageListFragment fragment, List<com.quanevex.screen.recorder.database.image.ImageItem> imageItems) {
        this.fragment = fragment;
        this.imageItems = imageItems;
    }

    @Override
    public List<com.quanevex.screen.recorder.database.image.ImageItem> doInBackground() {
        List<com.quanevex.screen.recorder.database.image.ImageItem> itemList = new ArrayList<>();
        // Null input yields a null result, which onSuccess shows as an empty list.
        if (imageItems == null) {
            return null;
        }
        // A header goes in only where the day differs from the previous item, so one header per
        // day needs input ordered by time. Example: days A, A, B give header A, A1, A2, header B,
        // B1; an A after B would get a second header A.
        String lastDateStr = null;
        for (com.quanevex.screen.recorder.database.image.ImageItem imageItem : imageItems) {
            // The day key is month/day/two-digit-year text in English in the default time zone, so
            // any two times on the same calendar day share a header.
            String currentDateStr = TimeUtils.millis2String(imageItem.createTime, new SimpleDateFormat("M/d/yy", Locale.ENGLISH));
            if (!TextUtils.equals(currentDateStr, lastDateStr)) {
                // A header is a bare ImageItem marked only by the name IMAGEGROUP, carrying the
                // createTime of the first image of its day.
                com.quanevex.screen.recorder.database.image.ImageItem topItem = new com.quanevex.screen.recorder.database.image.ImageItem();
                topItem.name = ImageListFragment.IMAGEGROUP;
                topItem.createTime = imageItem.createTime;
                itemList.add(topItem);
                lastDateStr = currentDateStr;
            }
            itemList.add(imageItem);
        }
        return itemList;
    }

    @Override
    public void onSuccess(List<com.quanevex.screen.recorder.database.image.ImageItem> result) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(() -> {
                // The copy still contains the header items, so any non-empty input gives at least
                // two entries and shows the list.
                List<ImageItem> noHeaderResult = result == null ? new ArrayList<>() : new ArrayList<>(result);
                if (noHeaderResult.size() > 0) {
                    fragment.emptyLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.VISIBLE);
                } else {
                    fragment.emptyLayout.setVisibility(View.VISIBLE);
                    fragment.recyclerView.setVisibility(View.GONE);
                }
                if (fragment.imageListAdapter != null) {
                    fragment.imageListAdapter.submitList(noHeaderResult);
                }
            });
        }
    }

    @Override
    public void onFail(Throwable t) {
        // A failure only reveals the empty view; the list and its visibility are left as they
        // were.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(() -> {
                if (fragment.emptyLayout != null) {
                    fragment.emptyLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onCancel() {
    }
}
