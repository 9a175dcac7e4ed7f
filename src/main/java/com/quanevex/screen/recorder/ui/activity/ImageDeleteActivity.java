/*
 * Shows a delete confirmation for one image and closes when the user cancels or the file is
 * deleted. initData takes the image from the static hand-over field and opens the dialog. The
 * dialog's confirm path deletes the file, then removes the image's record from
 * ImageListDataSource.
 */
package com.quanevex.screen.recorder.ui.activity;

import com.blankj.utilcode.util.ToastUtils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseActivity1;
import com.quanevex.screen.recorder.base.BaseDialog;
import com.quanevex.screen.recorder.database.image.ImageItem;
import com.quanevex.screen.recorder.database.image.ImageListDataSource;
import com.quanevex.screen.recorder.ui.dialog.ImageDeleteDialog;

import java.io.File;

/**
 * Has no layout (getLayoutId returns 0) and only hosts the delete dialog. The image arrives
 * through the static field curImageItem.
 */
public class ImageDeleteActivity extends BaseActivity1 {
    public static ImageItem curImageItem;
    private ImageDeleteDialog.ImageDeleteDialogBuilder deleteDialogBuilder;
    private ImageItem imageItem;

    @Override
    protected int getLayoutId() {
        return 0;
    }


    private void showDeleteDialog(ImageItem item) {
        // The builder and its listener are created once and reused; later calls only show the
        // dialog with the new item.
        if (deleteDialogBuilder == null) {
            deleteDialogBuilder = ImageDeleteDialog.create(this);
            deleteDialogBuilder.setTitle(R.string.are_you_sure_delete);
            // The message is formatted with a count of 1, as one image is deleted at a time.
            deleteDialogBuilder.setMessage(String.format(getResources().getString(R.string.file_will_be_deleted), 1));
            deleteDialogBuilder.setCancelable(true);
            deleteDialogBuilder.setListener(new ImageDeleteDialog.ImageDeleteDialogOnListener() {
                @Override
                public void onConfirm(BaseDialog dialog, ImageItem item) {
                    // A missing file is treated as already gone: checkFileNotExists drops its
                    // record, and the handler returns before any delete is tried.
                    if (checkFileNotExists(item)) {
                        return;
                    }
                    boolean delete = new File(item.path).delete();
                    // The record is removed and the activity closed only after the file delete
                    // succeeds.
                    if (delete) {
                        ImageListDataSource.getInstance().delete(item);
                        finish();
                    }
                }

                @Override
                public void onCancel(BaseDialog dialog, ImageItem item) {
                    finish();
                }
            });
        }
        deleteDialogBuilder.show(item);
    }

    private boolean checkFileNotExists(ImageItem item) {
        File file = new File(item.path);
        if (!file.exists()) {
            ToastUtils.showShort(R.string.file_not_exists);
            ImageListDataSource.getInstance().delete(item);
            return true;
        }
        return false;
    }

    @Override
    protected boolean stateBar() {
        return false;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        imageItem = curImageItem;
        // Cleared right after reading, so a later launch cannot pick up a stale image.
        curImageItem = null;
        showDeleteDialog(imageItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageItem = null;
    }
}
