/*
 * Shows a post-recording screen for one saved video. The static start method launches it with the
 * file path as an extra. initView looks that path up through the view model, and only when a
 * matching VideoItem comes back are the preview and click handlers wired. Every button goes
 * through one onClick switch that shares, opens the editor or player above a fresh MainActivity,
 * deletes after confirmation, or closes. curVideoItem is the state all actions read, and the
 * overridden finish gives every exit the same fade used on entry.
 */
package com.quanevex.screen.recorder.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseActivity1;
import com.quanevex.screen.recorder.base.BaseDialog;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.ui.dialog.VideoDeleteDialog;
import com.quanevex.screen.recorder.utils.MediaUtil;
import com.quanevex.screen.recorder.utils.OtherAppPackages1;
import com.quanevex.screen.recorder.utils.ShareUtil;
import com.quanevex.screen.recorder.utils.UMEventUtils;
import com.quanevex.screen.recorder.viewmodel.VideoListViewModel;
import com.quanevex.screen.recorder.viewmodel.ViewModelFactory;
import com.bradalio.newvideo.creator.VideoMainActivity;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;
import com.bradalio.newvideo.creator.play.VideoMedia;

import java.io.File;

/**
 * 录制结束后的弹窗
 */
public class RecordResultActivity extends BaseActivity1 {
    private ImageView previewImage;
    private VideoListViewModel videoListViewModel;
    /**
     * Set by setUpVideoItem before any click listener is attached, so handlers that run later read
     * the looked-up row.
     */
    private VideoItem curVideoItem;
    /**
     * Built on the first delete request and reused on later ones, so the listener is registered
     * only once.
     */
    private VideoDeleteDialog.VideoDeleteDialogBuilder deleteDialogBuilder;

    /**
     * Starts from the application context, which is why FLAG_ACTIVITY_NEW_TASK is added; Android
     * requires it when the caller is not an activity.
     */
    public static void start(String path) {
        Intent intent = new Intent(Utils.getApp(), RecordResultActivity.class);
        intent.putExtra("file_path", path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivity(intent, R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_result;
    }

    @Override
    protected void initView() {
        // Reads the same "file_path" key that start writes.
        String path = getIntent().getStringExtra("file_path");
        if (TextUtils.isEmpty(path)) {
            finish();
        }
        videoListViewModel = ViewModelFactory.getInstance(getApplication()).create(VideoListViewModel.class);
        // The lookup answers through a callback: a found row fills the screen, and no row closes
        // it.
        videoListViewModel.findByPath(path, videoItem -> {
            if (videoItem != null) {
                setUpVideoItem(videoItem);
            } else {
                finish();
            }
        });
    }

    private void setUpVideoItem(VideoItem item) {
        curVideoItem = item;
        previewImage = findViewById(R.id.dialog_iv_preview_img);
        // Glide is tied to the application context, so the load request is not bound to this
        // activity's lifecycle.
        Glide.with(getApplicationContext()).load(item.path).into(previewImage);

        // Each listener only forwards to onClick, which picks the action by view id.
        findViewById(R.id.dialog_cancel).setOnClickListener(view -> {
            onClick(view);
        });
        findViewById(R.id.dialog_iv_video_share).setOnClickListener(view -> {
            onClick(view);
        });
        findViewById(R.id.dialog_iv_video_edit).setOnClickListener(view -> {
            onClick(view);
        });
        findViewById(R.id.dialog_iv_video_delete).setOnClickListener(view -> {
            onClick(view);
        });
        findViewById(R.id.dialog_iv_video_play).setOnClickListener(view -> {
            onClick(view);
        });
        findViewById(R.id.dialog_ly_share_to_youtube).setOnClickListener(view -> {
            onClick(view);
        });
        findViewById(R.id.dialog_ly_share_to_more).setOnClickListener(view -> {
            onClick(view);
        });
        findViewById(R.id.dialog_ly_share_to_messenger).setOnClickListener(view -> {
            onClick(view);
        });
        findViewById(R.id.dialog_ly_share_to_instagram).setOnClickListener(view -> {
            onClick(view);
        });
    }

    /**
     * Dispatches on the clicked view's id; ids not listed fall through and do nothing.
     */
    private void onClick(View v) {
        switch (v.getId()) {
            // The general share icon and the "more" entry both share the file without a target
            // package.
            case R.id.dialog_iv_video_share:
            case R.id.dialog_ly_share_to_more:
                ShareUtil.shareFile(new File(curVideoItem.path), false);
                UMEventUtils.pointItemEvent("analysis", "record_result","share");
                break;
            // For a named app, the file is sent straight to it if its package is installed.
            // Otherwise a toast names the app (for example "youtube") and the general share runs
            // instead.
            case R.id.dialog_ly_share_to_youtube:
                UMEventUtils.pointItemEvent("analysis", "record_result","share");
                if (AppUtils.isAppInstalled(OtherAppPackages1.youtubePackage)) {
                    ShareUtil.shareFile(new File(curVideoItem.path), false, OtherAppPackages1.youtubePackage);
                } else {
                    ToastUtils.showShort(getResources()
                            .getString(R.string.no_installed_share_app_found_pls_choose_another, getResources().getString(R.string.youtube)));
                    ShareUtil.shareFile(new File(curVideoItem.path), false);
                }
                break;
            case R.id.dialog_ly_share_to_instagram:
                UMEventUtils.pointItemEvent("analysis", "record_result","share");
                if (AppUtils.isAppInstalled(OtherAppPackages1.instagramPackage)) {
                    ShareUtil.shareFile(new File(curVideoItem.path), false, OtherAppPackages1.instagramPackage);
                } else {
                    ToastUtils.showShort(getResources()
                            .getString(R.string.no_installed_share_app_found_pls_choose_another, getResources().getString(R.string.instagram)));
                    ShareUtil.shareFile(new File(curVideoItem.path), false);
                }
                break;
            case R.id.dialog_ly_share_to_messenger:
                UMEventUtils.pointItemEvent("analysis", "record_result","share");
                if (AppUtils.isAppInstalled(OtherAppPackages1.messengerPackage)) {
                    ShareUtil.shareFile(new File(curVideoItem.path), false, OtherAppPackages1.messengerPackage);
                } else {
                    ToastUtils.showShort(getResources()
                            .getString(R.string.no_installed_share_app_found_pls_choose_another, getResources().getString(R.string.messenger)));
                    ShareUtil.shareFile(new File(curVideoItem.path), false);
                }
                break;
            case R.id.dialog_iv_video_edit:
                if (curVideoItem == null) {
                    return;
                }
                // Converts the database row into the editor's media type, and seeds the list
                // returned by MediaPickerActivity.clearAndRetureEmpty() with this single item.
                VideoMedia item = MediaUtil.toVideoMediaItem(this, curVideoItem);
                MediaPickerActivity.clearAndRetureEmpty().add(item);
                Intent intent = new Intent(this, VideoMainActivity.class);
                // Starting both intents together builds a back stack: MainActivity, cleared to top
                // in a new task, sits under VideoMainActivity, so leaving the editor lands on the
                // main screen.
                Utils.getApp().startActivities(new Intent[]{new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK), intent});
                UMEventUtils.pointItemEvent("analysis", "record_result","edit");
                finish();
                break;
            case R.id.dialog_iv_video_delete:
                showDeleteDialog(curVideoItem);
                break;
            case R.id.dialog_iv_video_play:
                // A missing file aborts playback; checkFileNotExists has already shown the toast
                // and removed the row.
                if (checkFileNotExists(curVideoItem)) {
                    return;
                }
                try {
                    // The item reaches PlayActivity both through its static field and as the
                    // "play_item" extra.
                    PlayActivity.curVideoItem = curVideoItem;
                    Utils.getApp().startActivities(new Intent[]{new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK), new Intent(this, PlayActivity.class)
                            .putExtra("play_item", MediaUtil.toVideoMediaItem(RecordResultActivity.this, curVideoItem))});
                    UMEventUtils.pointItemEvent("analysis", "record_result","play");
                    finish();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
            case R.id.dialog_cancel:
                UMEventUtils.pointItemEvent("analysis", "record_result","cancel");
                finish();
                break;
        }
    }

    private void showDeleteDialog(VideoItem item) {
        if (deleteDialogBuilder == null) {
            deleteDialogBuilder = VideoDeleteDialog.create(this);
            deleteDialogBuilder.setTitle(R.string.are_you_sure_delete);
            // The message is formatted with a count of 1 because this screen deletes exactly one
            // video.
            deleteDialogBuilder.setMessage(String.format(getResources().getString(R.string.file_will_be_deleted), 1));
            deleteDialogBuilder.setListener(new VideoDeleteDialog.VideoDeleteDialogOnListener() {
                @Override
                public void onConfirm(BaseDialog dialog, VideoItem item) {
                    // File existence is checked again at confirm time. If the file is gone, the
                    // helper has already deleted the row, so the method returns early instead of
                    // deleting twice.
                    if (checkFileNotExists(item)) {
                        return;
                    }
                    videoListViewModel.delete(item);
                    finish();
                }

                @Override
                public void onCancel(BaseDialog dialog, VideoItem item) {

                }
            });
        }
        // The item passed here is the one handed back to onConfirm and onCancel.
        deleteDialogBuilder.show(item);
    }

    /**
     * Returns true when the file at item.path is missing. As a side effect it toasts and deletes
     * the row, so callers only need to stop on true.
     */
    private boolean checkFileNotExists(VideoItem item) {
        File file = new File(item.path);
        if (!file.exists()) {
            ToastUtils.showShort(R.string.file_not_exists);
            videoListViewModel.delete(item);
            return true;
        }
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean stateBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Adds the fade transition to every finish call, including the back press, cancel, delete and
     * failed lookup.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

}
