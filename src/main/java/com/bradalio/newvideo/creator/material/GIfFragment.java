/*
 * Shows downloadable GIF material grouped by category, and either hands back a GIF already on disk
 * or starts its download. onViewCreated fetches the groups over Retrofit, sorts them and gives
 * them to GifAdapter. The fragment is passed as both the IMaterialItemInfo that decides file
 * presence and the listener for taps. A tap on a present file posts a GIFMsg with its path and
 * finishes the activity; otherwise MultipleTaskUtil downloads it. The fragment stays registered
 * with EventBus from onCreate to onDestroy, so delete messages can refresh the list.
 */
package com.bradalio.newvideo.creator.material;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.bradalio.newvideo.creator.eventbus.GIFMsg;
import com.bradalio.newvideo.creator.eventbus.MaterialDeleteMsg;
import com.bradalio.newvideo.creator.material.bean.gif.GIFBean;
import com.bradalio.newvideo.creator.material.bean.gif.GIFGroupBean;
import com.bradalio.newvideo.creator.material.bean.gif.GIFResponse;
import com.bradalio.newvideo.creator.material.net.MaterialAPI;
import com.bradalio.newvideo.creator.material.net.NetManager;
import com.bradalio.newvideo.creator.utils.AppExecutor;
import com.bradalio.newvideo.creator.utils.MvPreferencesUtil;
import com.bradalio.newvideo.creator.utils.PointEventUtil;
import com.bradalio.newvideo.creator.utils.multi.MultipleTaskUtil;
import com.bradalio.newvideo.creator.utils.multi.TaskCallback;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GIfFragment extends BaseFragment1<GIFBean> implements GifListAdapter.GifItemListener {

    /**
     * Null until the network response has been bound, so every reader checks it first.
     */
    GifAdapter adapter;


    /**
     * Logs a usage event under the name of the group whose id equals g_id. Only the first match is
     * reported, nothing is logged if no group matches, and any exception is printed instead of
     * thrown.
     */
    private void gEvent(int g_id) {
        try {
            Context context = getContext();
            if (context == null || adapter == null || adapter.getData() == null) {
                return;
            }
            List<GIFGroupBean> sGroupResponse = adapter.getData();
            for (GIFGroupBean bean: sGroupResponse) {
                if (bean.getId() == g_id) {
                    PointEventUtil.pointItemEvent(context,"MainFunc", "GIF", bean.getName());
                    break;
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    public boolean isMaterialExist(GIFBean item) {
        // getStorePath returns null when it cannot build a path inside the gif folder, and that
        // counts as absent.
        String path = getStorePath(item);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    @Override
    public String getStorePath(GIFBean item) {
        // Stays null, and callers treat the item as unavailable, when the context, the item or its
        // name is missing, the folder cannot be made, or the name resolves outside the folder.
        String path = null;
        Context context = getContext();
        if (context != null && item != null && !TextUtils.isEmpty(item.getName())) {
            // Files live under the app's internal files directory in .picsjoin/<package>/gif/, and
            // asking for a path creates that folder when it is missing.
            File file = new File(Utils.getApp().getFilesDir().getAbsolutePath() +
                    "/.picsjoin/" + context.getPackageName() +
                    "/gif/");
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            if (file.exists()) {
                String candidate = file.getAbsolutePath() + File.separator + item.getName();
                // The canonical check rejects names, such as ones with .. segments, that would
                // resolve to a file outside the gif folder.
                if (isInsideFolder(file, new File(candidate))) {
                    path = candidate;
                }
            }
        }
        return path;
    }

    private static boolean isInsideFolder(File folder, File target) {
        try {
            // The trailing separator stops a sibling folder like gif2 from matching a folder named
            // gif. An IOException during canonicalisation counts as outside.
            String base = folder.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onGifItem(GIFBean item, TaskCallback callback) {
        String path = getStorePath(item);
        Context context = getContext();
        if (context == null) return ;
        // Taps are ignored while the same image URL is already downloading, so one URL is not
        // started twice from here.
        if (!TextUtils.isEmpty(path) && !MultipleTaskUtil.getInstance().isTaskDownloading(item.getImage())) {
            if (isMaterialExist(item)) {
                // For a file already present, the group is reported, the path goes out in a GIFMsg
                // and the picker closes. The message is posted only while an activity is attached.
                gEvent(item.getG_id());
                Activity activity = getActivity();
                if (activity != null) {
                    EventBus.getDefault().post(new GIFMsg(path));
                    activity.finish();
                }
            } else {
                // The task is given a separate .tmp path next to the final path. The tapped row's
                // callback reports its progress and result.
                String tempPath = path + ".tmp";
                MultipleTaskUtil.getInstance().startTask(true, context, item.getImage(), tempPath, path, callback);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MaterialAPI api = NetManager.getInstance(getContext()).stickerRetrofit().create(MaterialAPI.class);
        api.getGIFNet().enqueue(new Callback<GIFResponse>() {
            @Override
            public void onResponse(Call<GIFResponse> call, final Response<GIFResponse> response) {
                // Retrofit gives a null body for non-2xx responses, so HTTP errors also fall to
                // the empty state.
                if (response == null || response.body() == null) {
                    showNone();

                } else {
                    // Binding is posted to the main thread because it touches views.
                    AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            List<GIFGroupBean> list = response.body().getData();
                            // An empty list, or a listView that is null, shows the empty state
                            // instead of binding.
                            if (list == null || list.size() <= 0 || listView == null) {
                                showNone();
                            } else {
                                // Sorting uses GIFGroupBean's natural ordering, so it must
                                // implement Comparable. The response list is reordered in place
                                // and the adapter keeps that same list.
                                Collections.sort(list);
                                adapter = new GifAdapter(list);
                                // Both the info and the listener are set before the adapter is
                                // attached, because rows bound without info stay empty.
                                adapter.setInfo(GIfFragment.this);
                                adapter.setListener(GIfFragment.this);
                                listView.setAdapter(adapter);
                                showList();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<GIFResponse> call, Throwable t) {
                showNone();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy. EventBus throws when the same
        // instance registers twice, so the pair must stay matched.
        EventBus.getDefault().register(this);
        // Runs on every creation but acts only once, guarded by a preference flag.
        firstEnter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MaterialDeleteMsg event) {
        // Only delete messages with what MSG_GIF rebind the list. Rebinding re-checks isMaterialExist
        // for every visible item.
        if (event != null && event.what == MaterialDeleteMsg.MSG_GIF) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void firstEnter() {
        try {
            Context context = getContext();
            // The value under store vlog, key gif_ff, stays empty until the first run writes it.
            String s = MvPreferencesUtil.get(context, "vlog", "gif_ff");
            if (TextUtils.isEmpty(s) && context != null) {
                // The flag is saved before the delete, so a failed cleanup is not retried on a
                // later creation.
                MvPreferencesUtil.save(context, "vlog", "gif_ff", "gif_ff");
                // This cleanup targets the gif folder on external storage, not the internal folder
                // that getStorePath uses.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/.picsjoin/" + context.getPackageName() +
                        "/gif/");
                if (file.exists()) {
                    deleteFile(file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
