/*
 * Shows the recorded videos from the view model as a list. Entries whose files are gone are
 * dropped, the rest are narrowed by the chosen time filter, and the result is handed to the
 * adapter. Row callbacks lead to playback, an external viewer, the editor, sharing, deletion, or a
 * popup menu placed at the tap point. The popup and the time filter dialog each live in a builder
 * field that also marks whether that dialog is open. currentTimeFilter is read only inside the
 * findAll observer, so choosing a filter is followed by an update call on the first shown item.
 */
package com.quanevex.screen.recorder.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.adapter.VideoListAdapter;
import com.quanevex.screen.recorder.base.BaseDialog;
import com.quanevex.screen.recorder.base.BaseFragment;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.ui.activity.PlayActivity;
import com.quanevex.screen.recorder.ui.dialog.EditMoreDialog;
import com.quanevex.screen.recorder.ui.dialog.VideoDeleteDialog;
import com.quanevex.screen.recorder.ui.dialog.VideoRenameDialog;
import com.quanevex.screen.recorder.ui.dialog.VideoTimeFilterDialog;
import com.quanevex.screen.recorder.utils.MediaUtil;
import com.quanevex.screen.recorder.utils.ScreenUtil;
import com.quanevex.screen.recorder.utils.ShareUtil;
import com.quanevex.screen.recorder.utils.VideoTimeFilter;
import com.quanevex.screen.recorder.viewmodel.VideoListViewModel;
import com.quanevex.screen.recorder.viewmodel.ViewModelFactory;
import com.bradalio.newvideo.creator.VideoMainActivity;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BaseFragment {

    /**
     * The arguments are an empty bundle, and nothing in this class reads them.
     */
    public static VideoListFragment newInstance() {
        Bundle args = new Bundle();

        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static final String VIDEOHOWTOUSE = "HowToUse";
    public static final String VIDEOHOWTOUSEINTRO = "HowToUse_Intro";

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private VideoListViewModel videoListViewModel;
    private VideoListAdapter videoListAdapter;
    private VideoDeleteDialog.VideoDeleteDialogBuilder deleteDialogBuilder;
    private VideoRenameDialog.VideoRenameDialogBuilder renameDialogBuilder;
    private EditMoreDialog.EditMoreDialogBuilder editMoreView;
    /**
     * Holds the time the popup menu was opened; editMore compares against it for its 500 ms
     * window.
     */
    private long editMoreViewTime;
    private VideoTimeFilterDialog.VideoTimeFilterDialogBuilder timeFilterDialogBuilder;
    private long timeFilterDialogBuilderTime;
    /**
     * Holds the first item left after the last non-empty file check. It stays null until such a
     * list arrives and is not cleared when the list later becomes empty.
     */
    private VideoItem updateTrigger;
    private View time_filter_indi;
    private TextView time_filter_name;
    /**
     * Defaults to TimeAll, so the first observer pass filters by it before the user picks
     * anything.
     */
    private VideoTimeFilter.ITimeFilter currentTimeFilter = new VideoTimeFilter.TimeAll();
    private View time_filter_click;

    @Override
    protected void preInitView() {
        super.preInitView();

        // preInitView runs before initView and initData, which both depend on this view model. The
        // view model is scoped to this fragment and built by a factory from the application.
        videoListViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(getActivity().getApplication()))
                .get(VideoListViewModel.class);
    }

    @Override
    protected void initView() {
        recyclerView = rootView.findViewById(R.id.rv_video_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        videoListAdapter = new VideoListAdapter(getContext());
        recyclerView.setAdapter(videoListAdapter);
        emptyLayout = findViewById(R.id.ly_empty);
        time_filter_indi = rootView.findViewById(R.id.time_filter_indi);
        time_filter_name = rootView.findViewById(R.id.time_filter_name);
        time_filter_click = findViewById(R.id.time_filter_click);
        time_filter_click.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(time_filter_indi != null && event.getActionMasked() == MotionEvent.ACTION_DOWN){
                    // rawY is the touch position on screen. Adding half the view height minus the
                    // local y moves it to the view's vertical centre: with height 40, local y 10
                    // and rawY 300, this gives 300 + (20 - 10) = 310. x is the indicator's
                    // horizontal centre, taken from its parent-relative left and right.
                    float y = event.getRawY() +  (time_filter_click.getHeight() / 2f - event.getY());
                    timeFilter((time_filter_indi.getLeft() + time_filter_indi.getRight()) / 2f, y);
                }
                // Every touch event is consumed, but only DOWN calls timeFilter, so one gesture
                // opens at most one dialog.
                return true;
            }
        });

        videoListAdapter.setListClickListener(new VideoListAdapter.VideoListAdapterClickListener() {
            @Override
            public void play(VideoItem videoItem) {
                // A missing file shows a toast and deletes the record instead of playing.
                if (checkFileNotExists(videoItem)) {
                    return;
                }
                try {
                    // The static field is set before the activity starts, so PlayActivity can read
                    // the item from there.
                    PlayActivity.curVideoItem = videoItem;
                    startActivity(new PlayActivity.Builder(requireActivity(), true , MediaUtil.toVideoMediaItem(requireActivity() ,videoItem)).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void rename(VideoItem videoItem) {
                // Despite the callback's name, this opens the file in an external viewer through
                // ACTION_VIEW typed video/mp4, with a content URI the viewer may read. Exceptions,
                // such as no app handling the intent, are caught.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = UriUtils.file2Uri(new File(videoItem.path));
                    intent.setDataAndType(uri, "video/mp4");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void edit(VideoItem videoItem) {
                // The list returned by clearAndRetureEmpty receives this one video before
                // VideoMainActivity starts. Unlike play and share, no file-existence check is made
                // here.
                MediaPickerActivity.clearAndRetureEmpty().add(MediaUtil.toVideoMediaItem(getContext(), videoItem));
                startActivity(new Intent(getContext(), VideoMainActivity.class));
            }

            @Override
            public void delete(VideoItem videoItem) {
                // Any exception from building or showing the dialog is dropped without a log.
                try {
                    showDeleteDialog(videoItem);
                } catch (Exception e) {
                }
            }

            @Override
            public void share(VideoItem videoItem) {
                if (checkFileNotExists(videoItem)) {
                    return;
                }
                try {
                    ShareUtil.shareFile(new File(videoItem.path), false);
                } catch (Exception e) {
                }
            }

            @Override
            public void goToHowUse() {
                // Opens a fixed web link in whatever app handles ACTION_VIEW; a failure is only
                // logged.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("https://youtu.be/idnl4mSnc3k");
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void moreEdit(VideoItem videoItem, float x, float y) {
                editMore(videoItem, x, y);
            }
        });
    }

    /**
     * A popup opens only when none is tracked; its position is offset 100 dp left and 15 dp up
     * from the tap. If one is tracked, a call within 500 ms of opening does nothing, and a later
     * call only clears the field. For example, with the popup opened at t=1000, a tap at 1300 is
     * ignored and a tap at 1700 clears the field, so the next tap opens a new popup.
     */
    private void editMore(VideoItem videoItem, float x, float y) {
        if (editMoreView == null && getActivity() != null) {
            editMoreViewTime = System.currentTimeMillis();
            editMoreView = EditMoreDialog.create(getActivity())
                    .setLocation(x - ScreenUtil.dp2px(getActivity(), 100), y - ScreenUtil.dp2px(getActivity(), 15)).setVideoItem(videoItem).setClickListener(new EditMoreDialog.edirClikListener() {
                        @Override
                        public void edit(VideoItem item) {
                            MediaPickerActivity.clearAndRetureEmpty().add(MediaUtil.toVideoMediaItem(getContext(), item));
                            startActivity(new Intent(getContext(), VideoMainActivity.class));
                        }

                        @Override
                        public void renname(VideoItem item) {
                            // The field is cleared before the follow-up dialog, so the next
                            // moreEdit call can open a fresh popup.
                            editMoreView = null;
                            try {
                                showRenameDialog(item);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void delete(VideoItem item) {
                            editMoreView = null;
                            try {
                                showDeleteDialog(item);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void share(VideoItem item) {
                            editMoreView = null;
                            if (checkFileNotExists(item)) {
                                return;
                            }
                            try {
                                ShareUtil.shareFile(new File(item.path), false);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void cancel() {
                            editMoreView = null;
                        }
                    });
            BaseDialog dialog = editMoreView.show();
            // The first touch on the popup window dismisses it and clears the field. The flag
            // keeps this to one time, and returning false lets the view's own touch handling still
            // run.
            if (dialog != null && dialog.getWindow() != null && dialog.getWindow().getDecorView() != null) {
                dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                    boolean flag = false;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (!flag) {
                            flag = true;
                            dialog.dismiss();
                            editMoreView = null;
                        }
                        return false;
                    }
                });
            }
        } else {
            if ((System.currentTimeMillis() - editMoreViewTime) > 500) {
                editMoreView = null;
            }
        }
    }

    /**
     * Follows the same open, ignore or clear pattern as editMore, with the popup offset 33 dp left
     * and 15 dp up from the anchor. The indicator stays selected while the dialog is open.
     */
    private void timeFilter(float x, float y) {
        if (timeFilterDialogBuilder == null && getActivity() != null) {
            timeFilterDialogBuilderTime = System.currentTimeMillis();
            timeFilterDialogBuilder = VideoTimeFilterDialog.create(getActivity())
                    .setLocation(x - ScreenUtil.dp2px(getActivity(), 33), y - ScreenUtil.dp2px(getActivity(), 15))
                    .setClickListener(new VideoTimeFilterDialog.timeFilterClikListener() {

                        @Override
                        public void cancel() {
                            timeFilterDialogBuilder = null;
                            if (time_filter_indi != null){
                                time_filter_indi.setSelected(false);
                            }
                        }

                        @Override
                        public void timeFilter(VideoTimeFilter.ITimeFilter timeFilter) {
                            // The choice is stored here but applied only when the findAll observer
                            // runs again.
                            currentTimeFilter = timeFilter;
                            // With no list shown yet, updateTrigger is null and nothing reapplies
                            // the filter at this point.
                            if (updateTrigger != null && videoListViewModel != null) {
                                videoListViewModel.update(updateTrigger);
                            }
                            timeFilterDialogBuilder = null;
                        }
                    });
            BaseDialog dialog = timeFilterDialogBuilder.show();
            if (dialog != null && dialog.getWindow() != null && dialog.getWindow().getDecorView() != null) {
                dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                    boolean flag = false;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (!flag) {
                            flag = true;
                            dialog.dismiss();
                            if (time_filter_indi != null){
                                time_filter_indi.setSelected(false);
                            }
                            timeFilterDialogBuilder = null;
                        }
                        return false;
                    }
                });
            }
            if (time_filter_indi != null){
                time_filter_indi.setSelected(true);
            }
        } else {
            if ((System.currentTimeMillis() - timeFilterDialogBuilderTime) > 500) {
                timeFilterDialogBuilder = null;
            }
        }
    }

    /**
     * Returns true when the file is missing, and as a side effect shows a toast and deletes the
     * record through the view model. Every caller here returns or skips the item on true.
     */
    private boolean checkFileNotExists(VideoItem videoItem) {
        File file = new File(videoItem.path);
        if (!file.exists()) {
            ToastUtils.showShort(R.string.file_not_exists);
            videoListViewModel.delete(videoItem);
            return true;
        }
        return false;
    }

    private void showDeleteDialog(final VideoItem videoItem) {
        // The builder is created once and reused. The confirm listener uses the item the dialog
        // passes back, not the one captured on first creation. The message is formatted with a
        // count of 1.
        if (deleteDialogBuilder == null) {
            deleteDialogBuilder = VideoDeleteDialog.create(getActivity());
            deleteDialogBuilder.setTitle(R.string.are_you_sure_delete);
            deleteDialogBuilder.setMessage(String.format(getResources().getString(R.string.file_will_be_deleted), 1));
            deleteDialogBuilder.setListener(new VideoDeleteDialog.VideoDeleteDialogOnListener() {
                @Override
                public void onConfirm(BaseDialog dialog, VideoItem videoItem) {
                    // Removal goes through the view model; whether the file itself is removed
                    // depends on that code.
                    videoListViewModel.delete(videoItem);
                }

                @Override
                public void onCancel(BaseDialog dialog, VideoItem videoItem) {
                }
            });
        }

        deleteDialogBuilder.show(videoItem);
    }

    private void showRenameDialog(final VideoItem videoItem) {
        if (renameDialogBuilder == null) {
            renameDialogBuilder = VideoRenameDialog.create(getActivity());
            renameDialogBuilder.setListener(new VideoRenameDialog.VideoRenameDialogOnListener() {
                @Override
                public void onConfirm(BaseDialog dialog, String name, VideoItem videoItem) {
                    // An empty name is ignored without any message.
                    if (!TextUtils.isEmpty(name)) {
                        if (checkFileNotExists(videoItem)) {
                            return;
                        }
                        File file = new File(videoItem.path);
                        // The rename stays in the same directory, and the new path is rebuilt from
                        // the parent plus the name. For example, /a/b/old.mp4 renamed to new.mp4
                        // gives /a/b/new.mp4. The record is updated only if that file exists
                        // afterwards.
                        if (FileUtils.rename(file, name)) {
                            File newFile = new File(file.getParent() + File.separator + name);
                            if (newFile.exists()) {
                                // A copy is changed so the passed item is not altered; its name,
                                // path and updateTime are replaced before update.
                                VideoItem newVideo = videoItem.copyInfo();
                                newVideo.name = name;
                                newVideo.updateTime = System.currentTimeMillis();
                                newVideo.path = newFile.getAbsolutePath();
                                videoListViewModel.update(newVideo);
                            }
                        } else {
                            ToastUtils.showShort(R.string.rename_failed_pls_check_the_new_name_is_repeated_or_exists);
                        }
                    }
                }

                @Override
                public void onCancel(BaseDialog dialog, VideoItem videoItem) {
                }
            });
        }

        // Title, hint and content are set on every call because the builder is reused. The text is
        // prefilled with the current file name, including its extension.
        renameDialogBuilder.setTitle(R.string.video_rename);
        String name = new File(videoItem.path).getName();
        renameDialogBuilder.setHint(name);
        renameDialogBuilder.setContent(name);

        renameDialogBuilder.show(videoItem);
    }

    @Override
    protected void initData() {
        // The observer is tied to the fragment lifecycle and runs on each emission. It deletes
        // records for missing files through the view model while it walks the emitted list.
        videoListViewModel.findAll().observe(this, videoItems -> {
            //check file exists
            List<VideoItem> tmp = new ArrayList<>();
            for (VideoItem item : videoItems) {
                if (checkFileNotExists(item)) {
                    continue;
                }
                tmp.add(item);
            }
            if (tmp.size() > 0) {
                // The first surviving item is kept so the time filter dialog has something to pass
                // to update.
                updateTrigger = tmp.get(0);
                // The filtered list arrives through a callback. timeFilterDone posts it to the UI
                // thread, so the callback's thread does not matter.
                VideoTimeFilter.filterVideoItems(tmp, currentTimeFilter, list -> {
                    timeFilterDone(list);
                });
                if (time_filter_click != null) {
                    time_filter_click.setVisibility(View.VISIBLE);
                }
                if (time_filter_name != null && currentTimeFilter != null) {
                    time_filter_name.setText(currentTimeFilter.getName());
                }
                // The visibility is switched right away, even though the filtered list may reach
                // the adapter later.
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                // When nothing survives the file check, the empty layout shows and the filter
                // control is hidden. The adapter's last list is left as it was.
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                if (time_filter_click != null) {
                    time_filter_click.setVisibility(View.GONE);
                }
            }
        });
    }

    private void timeFilterDone(List<VideoItem> videoItems) {
        // If the fragment has no activity, the result is dropped. Inside the UI task a null list
        // is ignored; otherwise the list is submitted and the indicator's selection is cleared.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (videoItems == null) {
                    return;
                }
                videoListAdapter.submitList(videoItems);
                if (time_filter_indi != null) {
                    time_filter_indi.setSelected(false);
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_list;
    }
}
