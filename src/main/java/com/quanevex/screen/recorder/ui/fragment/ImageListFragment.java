/*
 * Lists saved images in a three-column grid grouped under day headers and handles the per-image
 * actions. initData observes the view model's findAll data and hands each emission to
 * GroupImagesTask, which fills the adapter and switches between the list and emptyLayout. The
 * adapter's click listener opens, shares or deletes an image, or opens VideoMainActivity with it.
 * Each file-based action first calls checkFileNotExists, which also removes records whose file is
 * gone. The view model is created in preInitView and used by all of these paths.
 */
package com.quanevex.screen.recorder.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.adapter.ImageListAdapter;
import com.quanevex.screen.recorder.base.BaseDialog;
import com.quanevex.screen.recorder.base.BaseFragment;
import com.quanevex.screen.recorder.database.image.ImageItem;
import com.quanevex.screen.recorder.ui.activity.ImagePreActivity;
import com.quanevex.screen.recorder.ui.dialog.ImageDeleteDialog;
import com.quanevex.screen.recorder.ui.dialog.ImageRenameDialog;
import com.quanevex.screen.recorder.utils.MediaUtil;
import com.quanevex.screen.recorder.utils.ShareUtil;
import com.quanevex.screen.recorder.viewmodel.ImageListViewModel;
import com.quanevex.screen.recorder.viewmodel.ViewModelFactory;
import com.bradalio.newvideo.creator.VideoMainActivity;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;

import java.io.File;

public class ImageListFragment extends BaseFragment {
    /**
     * Name that marks the header items built by GroupImagesTask, as opposed to real images.
     */
    public static final String IMAGEGROUP = "IMAGEGROUP";
    public static final String IMAGEHOWTOUSE = "HowToUse";
    public static final String IMAGEHOWTOUSEINTRO = "HowToUse_Intro";

    /**
     * recyclerView, imageListAdapter and emptyLayout are read and changed directly by
     * GroupImagesTask from its UI-thread callbacks.
     */
    RecyclerView recyclerView;

    ImageListAdapter imageListAdapter;

    private ImageListViewModel imageListViewModel;

    private ImageDeleteDialog.ImageDeleteDialogBuilder deleteDialogBuilder;
    private ImageRenameDialog.ImageRenameDialogBuilder renameDialogBuilder;

    View emptyLayout;


    public static ImageListFragment newInstance() {
        Bundle args = new Bundle();
        ImageListFragment fragment = new ImageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void preInitView() {
        super.preInitView();
        // Created before the view, because initData's observer and checkFileNotExists both need
        // it. It is scoped to this fragment and built through ViewModelFactory.getInstance.
        imageListViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(getActivity().getApplication())).get(ImageListViewModel.class);
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_video_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        // Each item's column span comes from the adapter. Until imageListAdapter is assigned, the
        // lookup falls back to one column. An item the adapter sizes as 3 fills a whole row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (imageListAdapter != null) {
                    return imageListAdapter.getSpanSize(position);
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        imageListAdapter = new ImageListAdapter(getContext());
        recyclerView.setAdapter(imageListAdapter);
        emptyLayout = findViewById(R.id.ly_empty);

        imageListAdapter.setListClickListener(new ImageListAdapter.ImageListAdapterClickListener() {
            @Override
            public void edit(ImageItem videoItem) {
            }

            @Override
            public void play(ImageItem imageItem) {
                if (checkFileNotExists(imageItem)) {
                    return;
                }
                try {
                    // ImagePreActivity gets the item through the static field curImageItem, not through the
                    // Intent, so curImageItem must be assigned before the start.
                    ImagePreActivity.curImageItem=imageItem;
                    startActivity(new ImagePreActivity.Builder(requireActivity(),true).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void rename(ImageItem imageItem) {
                try {
                    // Clears the picker's static selection and adds this image as its only entry
                    // before VideoMainActivity is started.
                    MediaPickerActivity.clearAndRetureEmpty().add(MediaUtil.toImageMediaItem(getContext(), imageItem));
                    Intent intent2 = new Intent(getContext(), VideoMainActivity.class);
                    startActivity(intent2);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void delete(ImageItem videoItem){
                // Any exception while the dialog is being shown is swallowed, so the tap simply
                // does nothing.
                try {
                    showDeleteDialog(videoItem);
                }catch (Exception e){

                }
            }

            @Override
            public void share(ImageItem videoItem) {
                if (checkFileNotExists(videoItem)) {
                    return;
                }
                try {
                    ShareUtil.shareFile(new File(videoItem.path), true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void goToHowUse() {
                try {
                    // Opens a fixed web address in whatever app handles ACTION_VIEW. With no such
                    // app, the exception is caught and printed.
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://youtu.be/idnl4mSnc3k"));
                    startActivity(i);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when the file at imageItem.path is gone. In that case it has already shown a
     * toast and asked the view model to delete the stale record, so callers only need to return.
     */
    private boolean checkFileNotExists(ImageItem imageItem) {
        boolean isAdded = false;
        File file = new File(imageItem.path);
        if (!file.exists()) {
            isAdded = true;
            ToastUtils.showShort(R.string.file_not_exists);
            imageListViewModel.delete(imageItem);
        }
        return isAdded;
    }

    private void showDeleteDialog(ImageItem imageItem) {
        // The builder is made once and reused. Its listener takes the item as a parameter rather
        // than capturing one, so each later delete acts on the item passed to show.
        if (deleteDialogBuilder == null) {
            deleteDialogBuilder = ImageDeleteDialog.create(getActivity());
            deleteDialogBuilder.setTitle(R.string.are_you_sure_delete);
            // The message is formatted for a count of one file.
            deleteDialogBuilder.setMessage(String.format(getResources().getString(R.string.file_will_be_deleted), 1));
            deleteDialogBuilder.setListener(new ImageDeleteDialog.ImageDeleteDialogOnListener() {
                @Override
                public void onConfirm(BaseDialog dialog, ImageItem imageItem) {
                    // A missing file's record was just deleted inside checkFileNotExists, so
                    // returning here avoids a second delete call.
                    if (checkFileNotExists(imageItem)) {
                        return;
                    }
                    imageListViewModel.delete(imageItem);
                }

                @Override
                public void onCancel(BaseDialog dialog, ImageItem imageItem) {

                }
            });

        }
        deleteDialogBuilder.show(imageItem);
    }

    private void showRenameDialog(ImageItem imageItem) {
        if (renameDialogBuilder == null) {
            renameDialogBuilder = ImageRenameDialog.create(getActivity());
            renameDialogBuilder.setListener(new ImageRenameDialog.ImageRenameDialogOnListener() {
                @Override
                public void onConfirm(BaseDialog dialog, String text, ImageItem imageItem) {
                    if (!TextUtils.isEmpty(text)) {
                        if (checkFileNotExists(imageItem)) {
                            return;
                        }
                        File file = new File(imageItem.path);
                        boolean isSuccess = FileUtils.rename(file, text);
                        if (isSuccess) {
                            File newFile = new File(file.getParent() + File.separator + text);
                            if (newFile.exists()) {
                                ImageItem newImageItem = imageItem.copyInfo();
                                newImageItem.name = text;
                                newImageItem.updateTime = System.currentTimeMillis();
                                newImageItem.path = newFile.getAbsolutePath();
                                imageListViewModel.update(newImageItem);
                            }
                        } else {
                            ToastUtils.showShort(R.string.rename_failed_pls_check_the_new_name_is_repeated_or_exists);
                        }
                    }
                }

                @Override
                public void onCancel(BaseDialog dialog, ImageItem imageItem) {

                }
            });
        }
        renameDialogBuilder.setTitle(R.string.video_rename);
        String oldFileName = new File(imageItem.path).getName();
        renameDialogBuilder.setHint(oldFileName);
        renameDialogBuilder.setContent(oldFileName);
        renameDialogBuilder.show(imageItem);
    }

    @Override
    protected void initData() {
        // Every emission from findAll starts a new GroupImagesTask on ThreadUtils' single-thread
        // executor, so groupings run one after another. The observation is tied to this fragment's
        // lifecycle.
        imageListViewModel.findAll().observe(this, videoItems -> ThreadUtils.executeBySingle(new GroupImagesTask(ImageListFragment.this, videoItems)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_list;
    }

}
