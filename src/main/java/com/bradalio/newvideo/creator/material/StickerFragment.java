/*
 * Lists sticker packs fetched from the network and opens StickerDetail for the one tapped.
 * onCreate runs a one-time cleanup guarded by a preference flag. onViewCreated sends a Retrofit
 * request and handles the result on the main thread, where the first group's packs are sorted and
 * shown through StickerAdapter with this fragment as its listener. An empty or failed response
 * shows the empty state. Tapping a pack passes the bean as a serializable extra, which
 * StickerDetail.onCreate reads back.
 */
package com.bradalio.newvideo.creator.material;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerGroupBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerResponse;
import com.bradalio.newvideo.creator.material.net.MaterialAPI;
import com.bradalio.newvideo.creator.material.net.NetManager;
import com.bradalio.newvideo.creator.utils.AppExecutor;
import com.bradalio.newvideo.creator.utils.LogVideo;
import com.bradalio.newvideo.creator.utils.MvPreferencesUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StickerFragment extends BaseFragment1<StickerBean> implements StickerAdapter.StickerItemListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstEnter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // fire net data
        NetManager.getInstance(getContext()).stickerRetrofit().create(MaterialAPI.class).getStickerNet().enqueue(new Callback<StickerResponse>() {
            @Override
            public void onResponse(Call<StickerResponse> call, final Response<StickerResponse> response) {
                // The body is handled by posting to the main-thread executor, because setting the
                // adapter and switching the list state change views.
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {

                        if (response != null && response.body() != null) {
                            StickerResponse response1 = response.body();
                            if (response1.getData() != null && response1.getData().size() > 0) {
                                // Only the first group in the response is shown, and any further
                                // groups are ignored.
                                StickerGroupBean groupBeans = response1.getData().get(0);
                                // When the group and its list exist but listView is null, neither
                                // branch runs and the screen is left as it is.
                                if (groupBeans != null && groupBeans.getConf() != null && listView != null) {
                                    List<StickerBean> res = groupBeans.getConf();
                                    // Sorts the response list in place by StickerBean's natural
                                    // ordering before it goes to the adapter.
                                    Collections.sort(res);
                                    StickerAdapter adapter = new StickerAdapter(res);
                                    adapter.setListener(StickerFragment.this);
                                    listView.setAdapter(adapter);
                                    showList();

                                } else if (groupBeans == null || groupBeans.getConf() == null) {
                                    showNone();
                                }
                            } else {
                                showNone();
                            }
                        } else {
                            showNone();
                        }
                    }
                });

            }

            @Override
            public void onFailure(Call<StickerResponse> call, Throwable t) {
                // The throwable is null-checked only for logging, and the empty state is shown
                // either way.
                if (t != null) {
                    LogVideo.logE("error", t.getMessage());
                }
                showNone();
            }
        });
    }

    private void firstEnter() {
        try {
            Context context = getContext();
            // Once the flag is stored, this empty branch makes later calls do nothing. The flag is
            // saved before the folder is deleted, so a failed delete is not retried on a later
            // start, and exceptions are only printed.
            if (!TextUtils.isEmpty(MvPreferencesUtil.get(context, "vlog", "sticker_ff"))) {

            } else if (context != null) {
                MvPreferencesUtil.save(context, "vlog", "sticker_ff", "sticker_ff");
                // This folder is under external storage, with the same relative layout as the
                // sticker folder.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.picsjoin/" + context.getPackageName() + "/sticker/");
                if (file.exists()) {
                    deleteFile(file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStickerItem(StickerBean model) {

        // A null model or a fragment without an activity drops the tap, since the intent needs the
        // activity as its context.
        if (model == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        startActivity(new Intent(getActivity(), StickerDetail.class).putExtra(StickerDetail.STICKER_DETAIL_EXTRA, model));

    }

    @Override
    public String getStorePath(StickerBean model) {
        return null;
    }

    @Override
    public boolean isMaterialExist(StickerBean model) {
        return false;
    }
}
