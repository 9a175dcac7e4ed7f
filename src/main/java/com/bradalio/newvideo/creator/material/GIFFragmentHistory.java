/*
 * Lists the GIF materials recorded in the local database and lets the user delete them.
 * onViewCreated loads all GIF rows on the shared executor, turns each into a GIFBean and hands the
 * list to a DownloadedAdapter on the main thread, or shows the empty view when there are none. A
 * delete asks for confirmation, drops the item from the adapter at once, then deletes the database
 * row and the stored file on the executor and posts a MaterialDeleteMsg.
 */
package com.bradalio.newvideo.creator.material;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.Utils;
import com.bradalio.newvideo.creator.eventbus.MaterialDeleteMsg;
import com.bradalio.newvideo.creator.material.bean.gif.GIFBean;
import com.bradalio.newvideo.creator.material.bean.gif.GIFBeanMaterial;
import com.bradalio.newvideo.creator.material.bean.gif.GIFEntity;
import com.bradalio.newvideo.creator.utils.AppDialog;
import com.bradalio.newvideo.creator.utils.AppExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GIFFragmentHistory extends BaseFragment1<GIFBean> implements DownloadedAdapter.DeleteListener<GIFBean> {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the executor because Room does not allow queries on the main thread
                // by default.
                List<GIFEntity> entities = DBInstance.getInstance(getContext()).getDb().gifDao().getAll();
                if (entities != null && entities.size() > 0 && listView != null) {
                    final List<GIFBean> beans = new ArrayList<>();
                    // Only name, icon and uid are carried over from each row.
                    for (GIFEntity entity : entities) {
                        GIFBean bean = new GIFBean();
                        GIFBeanMaterial m = new GIFBeanMaterial();
                        m.setName(entity.name);
                        m.setIcon(entity.icon);
                        bean.setMaterial(m);
                        bean.setUniqid(entity.uid);
                        beans.add(bean);
                    }
                    // Creating the adapter and calling setAdapter are posted to the list so they
                    // run on the main thread.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            showList();
                            adapter = new DownloadedAdapter<GIFBean>(beans);
                            adapter.setListener(GIFFragmentHistory.this);
                            listView.setAdapter(adapter);
                        }
                    });
                } else {
                    // Also reached when listView is null; showNone null-checks its views.
                    showNone();
                }
            }
        });
    }

    @Override
    public boolean isMaterialExist(GIFBean bean) {
        // A null path, caused by a missing context, bean or name, counts as not present.
        String path = getStorePath(bean);
        if (!TextUtils.isEmpty(path)) {
            return new File(path).exists();
        }
        return false;
    }

    @Override
    public String getStorePath(GIFBean bean) {
        Context context = getContext();
        if (context != null && bean != null && !TextUtils.isEmpty(bean.getName())) {
            // Example: a bean named a.gif gives <filesDir>/.picsjoin/<package name>/gif/a.gif. The
            // directory is created here if missing, and null is returned if it still does not
            // exist.
            File dir = new File(Utils.getApp().getFilesDir().getAbsolutePath() + "/.picsjoin/" + context.getPackageName() + "/gif/");
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            if (dir.exists()) {
                return dir.getAbsolutePath() + File.separator + bean.getName();
            }
        }
        return null;
    }

    @Override
    public void onItemDelete(final GIFBean bean) {
        final Context context = getContext();
        if (context != null && bean != null) {
            AppDialog dialog = new AppDialog(new AppDialog.IDialog() {
                @Override
                public void confirm() {
                    // The path is resolved before the background task starts, while getStorePath
                    // can still read the fragment's context.
                    final String storePath = getStorePath(bean);
                    AppExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                GIFEntity entity = new GIFEntity();
                                entity.uid = bean.getUniqid();
                                entity.icon = bean.getIconFileName();
                                entity.path = storePath;
                                entity.name = bean.getName();
                                DBInstance.getInstance(context).getDb().gifDao().delete(entity);

                                deleteFile(entity.path);
                                // Announces the GIF removal on the default EventBus to any
                                // subscriber.
                                EventBus.getDefault().post(new MaterialDeleteMsg(MaterialDeleteMsg.MSG_GIF));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The item leaves the list right away on the main thread, without waiting for
                    // the background delete; the empty view appears once the last item is gone.
                    if (adapter != null) {
                        adapter.removeItem(bean);
                    }
                    if (adapter != null && adapter.getItemCount() <= 0) {
                        showNone();
                    }
                }
            }, context, "sure to delete?");
            dialog.show();
        }
    }
}
