/*
 * Lists the sticker packs recorded in the sticker table and lets the user delete them.
 * onViewCreated reads every row on the executor and turns each into a StickerBean whose material
 * carries the stored name and icon. It then posts back through listView to install a
 * DownloadedAdapter with this fragment as its delete listener. getStorePath uses the same folder
 * and name rule as StickerDetail, so it resolves the same path for a given name. onItemDelete asks
 * for confirmation, removes the row and files off the main thread, and updates the list at once.
 */
package com.bradalio.newvideo.creator.material;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.bradalio.newvideo.creator.eventbus.MaterialDeleteMsg;
import com.bradalio.newvideo.creator.eventbus.StickerMsg;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerBeanMaterial;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;
import com.bradalio.newvideo.creator.utils.AppDialog;
import com.bradalio.newvideo.creator.utils.AppExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StickerFragmentHistory extends BaseFragment1<StickerBean> implements DownloadedAdapter.DeleteListener<StickerBean> {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                // The query runs on the executor thread. An empty table or a missing list view
                // ends in the empty state.
                List<StickerEntity> entityList = DBInstance.getInstance(getContext()).getDb().stickerDao().getAll();
                if (entityList == null || entityList.size() <= 0 || listView == null) {
                    showNone();
                    return;
                }

                final List<StickerBean> beans = new ArrayList<>();
                for (StickerEntity entity : entityList) {
                    // Only the name, the icon (stored as the banner) and the uid are carried over.
                    // The stored path is not copied, and getStorePath rebuilds it from the name
                    // when needed.
                    StickerBean bean = new StickerBean();

                    StickerBeanMaterial material = new StickerBeanMaterial();
                    material.setName(entity.name);
                    material.setBanner(entity.icon);
                    bean.setMaterial(material);
                    bean.setUniqid(entity.uid);

                    beans.add(bean);
                }

                // The adapter is created and set through listView.post so that this view work runs
                // on the UI thread rather than the executor.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        showList();
                        adapter = new DownloadedAdapter<>(beans);
                        adapter.setListener(StickerFragmentHistory.this);

                        listView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    @Override
    public boolean isMaterialExist(StickerBean model) {
        String path = getStorePath(model);
        if (TextUtils.isEmpty(path) || model == null) {
            return false;
        }
        return new File(path).exists();
    }

    @Override
    public String getStorePath(StickerBean model) {
        Context context = getContext();
        // Returns null when the fragment has no context, the bean is null or its name is empty,
        // and callers then treat the pack as absent.
        if (context == null || model == null || TextUtils.isEmpty(model.getName())) {
            return null;
        }
        // This is the same internal folder StickerDetail uses, files/.picsjoin/<package>/sticker,
        // created when it is missing.
        File vlogPath = new File(Utils.getApp().getFilesDir().getAbsolutePath()
                + "/.picsjoin/" + context.getPackageName() + "/sticker/");
        if (!vlogPath.exists()
                || !vlogPath.isDirectory()) {
            vlogPath.mkdirs();
        }

        if (vlogPath.exists() && isInsideFolder(vlogPath, model.getName())) {
            return vlogPath.getAbsolutePath() + File.separator + model.getName();
        }
        return null;
    }

    /**
     * Canonical containment check: "a" resolves to base/a and passes, while "../a" and "." resolve
     * outside the folder or to the folder itself and fail. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, String name) {
        try {
            String base = folder.getCanonicalPath();
            String target = new File(folder, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onItemDelete(final StickerBean bean) {
        final Context context = getContext();
        // The context is captured once, so the deferred runnable uses this value instead of
        // calling getContext later.
        if (context == null || bean == null) {
            return;
        }

        new AppDialog(new AppDialog.IDialog() {
            @Override
            public void confirm() {
                // remove from db and file
                final String storePath = getStorePath(bean);
                AppExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An entity is rebuilt from the bean to pass to the DAO's delete, with
                            // the store path filled in so deleteFile can use it.
                            StickerEntity entity = new StickerEntity();
                            entity.uid = bean.getUniqid();
                            entity.icon = bean.getStickerIcon();
                            entity.path = storePath;

                            entity.name = bean.getName();

                            DBInstance.getInstance(context).getDb().stickerDao().delete(entity);

                            deleteFile(entity.path);


                            // Both events are posted only after the row and the files are removed.
                            // An exception earlier skips them and is only printed.
                            EventBus.getDefault().post(new MaterialDeleteMsg(MaterialDeleteMsg.MSG_STICKER));
                            EventBus.getDefault().post(new StickerMsg(entity.path, StickerMsg.MODE_DELETE));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // remove from list
                if (adapter != null) {
                    adapter.removeItem(bean);
                }
                // Removing the last item switches the screen to the empty state.
                if (adapter != null && adapter.getItemCount() <= 0) {
                    // remove from ui
                    showNone();
                }
            }
        }, context,"sure to delete?").show();

    }
}
