/*
 * Shows one sticker pack passed in by intent: its name, its banner and a five-column grid of its
 * item images, plus one button that either downloads the pack or applies it. The button's state
 * comes from isMaterialExist, which checks for the pack's folder at the path getStorePath builds.
 * A download goes through MultipleTaskUtil, and its TaskCallback drives the progress bar and the
 * button text. On success, dbop records the pack in the sticker table. Applying posts a StickerMsg
 * with the stored path over EventBus and closes the screen.
 */
package com.bradalio.newvideo.creator.material;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.eventbus.StickerMsg;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;
import com.bradalio.newvideo.creator.utils.AppExecutor;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;
import com.bradalio.newvideo.creator.utils.multi.MultipleTaskUtil;
import com.bradalio.newvideo.creator.utils.multi.TaskCallback;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class StickerDetail extends BaseActivity implements IMaterialItemInfo<StickerBean> {

    public static final String STICKER_DETAIL_EXTRA = "sticker_detail";

    /**
     * Set once in onCreate from the intent extra. The adapter, the button handler and dbop all
     * read it, and onCreate finishes early when it is null, so the setup below never runs without
     * it.
     */
    private StickerBean stickerBean;

    private ProgressBar sticker_d_progress;
    private TextView sticker_d_doaop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_sticker_detail);

        this.stickerBean = (StickerBean) getIntent().getSerializableExtra(STICKER_DETAIL_EXTRA);
        // A missing extra yields null here. The return stops the views below from being bound,
        // since the adapter and the labels all dereference stickerBean.
        if (this.stickerBean == null) {
            Toast.makeText(this, "please choose other sticker", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        findViewById(R.id.sticker_d_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        TextView textView = findViewById(R.id.sticker_d_name);
        textView.setText(stickerBean.getName());

        ImageView imageView = findViewById(R.id.sticker_d_banner);
        Glide.with(this).load(stickerBean.getIconFileName()).into(imageView);

        RecyclerView imageRecyclerView = findViewById(R.id.sticker_d_list);
        // Five columns with vertical scrolling. The adapter reads stickerBean directly, so the
        // bean must already be set when this runs.
        imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 5, RecyclerView.VERTICAL, false));
        imageRecyclerView.setAdapter(new Adapter());

        this.sticker_d_doaop = findViewById(R.id.sticker_d_doaop);
        this.sticker_d_progress = findViewById(R.id.sticker_d_progress);

        // The label is chosen once from whether the pack folder exists. The click handler checks
        // again on each tap, so a pack that finishes downloading while the screen is open is
        // applied on the next tap.
        if (isMaterialExist(this.stickerBean)) {
            this.sticker_d_doaop.setText("Apply");
        } else {
            this.sticker_d_doaop.setText("Download");
        }

        this.sticker_d_doaop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isMaterialExist(stickerBean)) {
                    // apply click, notify listeners with the sticker path and close

                    EventBus.getDefault().post(new StickerMsg(getStorePath(stickerBean), StickerMsg.MODE_ADD));

                    finish();
                    return;
                }

                MultipleTaskUtil instance = MultipleTaskUtil.getInstance();
                // While isTaskDownloading reports true for this ZIP path, a tap returns here
                // without starting another task.
                if (instance.isTaskDownloading(stickerBean.getZIPPath())) {
                    return;
                }

                // The ZIP path is the source. The other three paths are the store path with ".tmp"
                // added, the store path with ".zip" added, and the store path itself, so all of
                // them sit next to each other in the sticker folder.
                instance.startZipTask(true, StickerDetail.this, stickerBean.getZIPPath(), getStorePath(stickerBean) + ".tmp",
                        getStorePath(stickerBean) + ".zip", getStorePath(stickerBean), new TaskCallback() {

                            @Override
                            public void progress(int current, int total) {

                                // The percentage is current over total computed in float. For
                                // example, 30 of 120 gives 0.25 × 100 = 25. ProgressBar clamps the
                                // value to its range, and the label is read back from the bar so
                                // the text matches what the bar shows.
                                sticker_d_progress.setProgress((int) ((float) current / total * 100f));

                                sticker_d_doaop.setText(sticker_d_progress.getProgress() + " %");
                            }

                            @Override
                            public void down() {
                                // On success the bar hides, the button becomes Apply with its
                                // rounded background restored, and dbop stores the pack. The next
                                // tap takes the apply branch once isMaterialExist finds the
                                // folder.
                                sticker_d_progress.setVisibility(View.GONE);
                                sticker_d_doaop.setText("Apply");
                                sticker_d_doaop.setBackgroundResource(R.drawable.d_50_corner_solid);
                                dbop();
                            }

                            @Override
                            public void failed() {
                                // On failure the button shows a retry label. Tapping it runs the
                                // same handler, which starts a new task if the folder is still
                                // absent.
                                sticker_d_progress.setVisibility(View.GONE);
                                sticker_d_doaop.setText("Error Retry");
                                sticker_d_doaop.setBackgroundResource(R.drawable.d_50_corner_solid);

                            }

                            @Override
                            public void start() {
                                // start clears the button background and shows the progress bar.
                                // down and failed hide the bar again and restore the background.
                                sticker_d_doaop.setBackgroundColor(0);
                                sticker_d_progress.setVisibility(View.VISIBLE);
                            }

                        });

            }
        });

    }

    /**
     * Stores the downloaded pack in the sticker table and posts MODE_ADD_2 with its path. This runs
     * on the executor, so the database is never touched on the main thread. Any failure is only
     * printed.
     */
    private void dbop() {
        AppExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // This is checked inside the runnable because it runs later, on the executor
                // thread.
                if (stickerBean == null) {
                    return;
                }
                try {

                    StickerEntity entity = new StickerEntity();
                    entity.uid = stickerBean.getUniqid();
                    entity.icon = stickerBean.getStickerIcon();
                    entity.path = getStorePath(stickerBean);

                    entity.name = stickerBean.getName();

                    // The row holds the uid, icon, store path and name. StickerFragmentHistory
                    // reads these rows back to build its list.
                    DBInstance.getInstance(getApplicationContext()).getDb().stickerDao().insertAll(entity);

                    // MODE_ADD_2 is posted only after the insert returns. An exception from
                    // insertAll skips the event.
                    EventBus.getDefault().post(new StickerMsg(getStorePath(stickerBean), StickerMsg.MODE_ADD_2));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean isMaterialExist(StickerBean model) {
        // getStorePath returns null for a null model, an empty name, or a name that resolves
        // outside the folder, and each of these counts as not downloaded.
        String path = getStorePath(model);
        if (TextUtils.isEmpty(path) || model == null) {
            return false;
        }
        return new File(path).exists();
    }

    @Override
    public String getStorePath(StickerBean model) {
        if (model == null || TextUtils.isEmpty(model.getName())) {
            return null;
        }
        // The sticker folder is files/.picsjoin/<package>/sticker under the app's internal
        // storage. It is created when missing, so calling this method can create directories as a
        // side effect.
        File vlogPath = new File(Utils.getApp().getFilesDir().getAbsolutePath()
                + "/.picsjoin/" + getPackageName() + "/sticker/");
        if (!vlogPath.exists() || !vlogPath.isDirectory()) {
            vlogPath.mkdirs();
        }

        // Only a name that stays inside the folder produces a path, and that path is the folder
        // plus the name exactly as given.
        if (vlogPath.exists() && isInsideFolder(vlogPath, model.getName())) {
            return vlogPath.getAbsolutePath() + File.separator + model.getName();
        }
        return null;
    }

    /**
     * Containment test on canonical paths. For name "a" the target is base/a, which passes. "../a"
     * resolves to the folder's parent and fails. "." resolves to the base itself, which lacks the
     * trailing separator and also fails. An IOException counts as outside.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A back press marks the result as canceled before the default handling closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Grid adapter for the pack's item images. The item count and the image URLs come straight
     * from stickerBean.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.StickerDetailHolder> {

        class StickerDetailHolder extends RecyclerView.ViewHolder {
            private ImageView icon;

            StickerDetailHolder(View v) {
                super(v);
                this.icon = v.findViewById(R.id.v_v_iv);
            }
        }

        @Override
        public StickerDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerDetailHolder(
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.v_v_sricker_d, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(StickerDetailHolder holder, int position) {

            // Glide resizes each decoded image to 150 by 150 pixels.
            RequestOptions options = new RequestOptions().override(150, 150);

            // Item URLs are numbered from 1: position 0 loads the item-icon prefix followed by
            // "1.png", and position 4 loads it followed by "5.png".
            Glide.with(holder.itemView.getContext()).load(stickerBean.getStickerItemIcon() + (position + 1) + ".png").apply(options).into(holder.icon);
        }

        @Override
        public int getItemCount() {
            // One cell is shown for each item the pack reports through getCount.
            return stickerBean.getCount();
        }
    }
}
