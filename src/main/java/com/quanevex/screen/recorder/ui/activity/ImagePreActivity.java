/*
 * Shows one image full screen, with back, share, edit and delete buttons routed through a single
 * click handler. initData moves the image from the static hand-over field into imageItem, which
 * every action then reads. Edit seeds the video creator's picker with this image. Delete goes
 * through a confirmation dialog and an image-list view model.
 */
package com.quanevex.screen.recorder.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseActivity1;
import com.quanevex.screen.recorder.base.BaseDialog;
import com.quanevex.screen.recorder.database.image.ImageItem;
import com.quanevex.screen.recorder.ui.dialog.ImageDeleteDialog;
import com.quanevex.screen.recorder.utils.MediaUtil;
import com.quanevex.screen.recorder.utils.ShareUtil;
import com.quanevex.screen.recorder.viewmodel.ImageListViewModel;
import com.quanevex.screen.recorder.viewmodel.ViewModelFactory;
import com.bradalio.newvideo.creator.VideoMainActivity;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;

import java.io.File;

/**
 * Previews one image handed over through the static field curImageItem, with share, edit and delete actions.
 */
public class ImagePreActivity extends BaseActivity1 {

    public static ImageItem curImageItem;
    private ImageDeleteDialog.ImageDeleteDialogBuilder deleteDialogBuilder;
    private ImageItem imageItem;
    private ImageListViewModel imageListViewModel;
    private ImageView pre;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_pre;
    }


    /**
     * Carries only the delete-button flag. The image itself must be placed in ImagePreActivity.curImageItem
     * before the intent is started.
     */
    public static class Builder {
        private Context context;
        /**
         * Stored as the "showDel" extra and read back in initView.
         */
        private boolean showDel;

        public Builder(@NonNull Context context, boolean showDel) {
            this.context = context;
            this.showDel = showDel;
        }

        public Intent build() {
            Intent intent = new Intent(context, ImagePreActivity.class);
            intent.putExtra("showDel", showDel);
            return intent;
        }
    }

    @Override
    protected boolean stateBar() {
        return false;
    }

    @Override
    protected void initView() {
        // Defaults to true, so an intent built without the Builder still shows the delete button;
        // GarbageCanActivity passes false to hide it.
        boolean showDel = getIntent().getBooleanExtra("showDel", true);

        findViewById(R.id.img_p_share).setOnClickListener(this::onClick);
        findViewById(R.id.img_p_edit).setOnClickListener(this::onClick);

        ImageView viewById = (ImageView) findViewById(R.id.img_p_delete);
        viewById.setVisibility(showDel ? View.VISIBLE : View.GONE);
        viewById.setOnClickListener(this::onClick);
        findViewById(R.id.ima_v_vback).setOnClickListener(this::onClick);
        pre = (ImageView) findViewById(R.id.image_pre_v);
        imageListViewModel = ViewModelFactory.getInstance(getApplication())
                .create(ImageListViewModel.class);
    }

    /**
     * One handler serves all four buttons, dispatched on view id. Every action except back reads
     * imageItem, which initData sets.
     */
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ima_v_vback:
                finish();

                break;
            case R.id.img_p_delete:
                showDeleteDialog(imageItem);
                break;
            case R.id.img_p_share:
                // Sharing exceptions are caught and logged, so a failed share leaves the preview
                // open without feedback.
                try {
                    ShareUtil.shareFile(new File(imageItem.path), true);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            case R.id.img_p_edit:
                // The picker's selection is cleared and replaced by this image alone before the
                // editor opens, and the preview then closes behind it.
                MediaPickerActivity.clearAndRetureEmpty().add(MediaUtil.toImageMediaItem(this, imageItem));
                startActivity(new Intent(this, VideoMainActivity.class));
                finish();
        }
    }

    private void showDeleteDialog(ImageItem item) {
        // Built once on first use together with its listener; later calls reuse it.
        if (deleteDialogBuilder == null) {
            deleteDialogBuilder = ImageDeleteDialog.create(this);
            deleteDialogBuilder.setTitle(R.string.are_you_sure_delete);
            deleteDialogBuilder.setMessage(String.format(getResources().getString(R.string.file_will_be_deleted), 1));
            deleteDialogBuilder.setListener(new ImageDeleteDialog.ImageDeleteDialogOnListener() {
                @Override
                public void onConfirm(BaseDialog dialog, ImageItem item) {
                    // If the file is missing, the handler only drops the record through
                    // checkFileNotExists and returns without finishing. Otherwise the item goes to
                    // the view model's delete and the preview closes.
                    if (checkFileNotExists(item)) {
                        return;
                    }
                    imageListViewModel.delete(item);
                    finish();
                }

                @Override
                public void onCancel(BaseDialog dialog, ImageItem item) {

                }
            });
        }
        deleteDialogBuilder.show(item);
    }

    /**
     * Returns true when no file exists at item.path, after a toast and after deleting the record
     * through the view model; otherwise returns false with no side effects.
     */
    private boolean checkFileNotExists(ImageItem item) {
        File file = new File(item.path);
        if (!file.exists()) {
            ToastUtils.showShort(R.string.file_not_exists);
            imageListViewModel.delete(item);
            return true;
        }
        return false;
    }

    @Override
    protected void initData() {

        imageItem = curImageItem;
        // Cleared after reading, so the static field no longer holds the image once this screen
        // has it.
        curImageItem = null;
        // Loads only when both the item and the view exist; with no hand-over item, the preview
        // stays blank.
        if (imageItem != null && pre != null) {
            Glide.with(this).load(imageItem.path).into(pre);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageItem = null;
    }
}
