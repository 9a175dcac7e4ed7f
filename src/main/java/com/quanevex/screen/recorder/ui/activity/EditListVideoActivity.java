/*
 * Lists stored videos from a view model in a three-column grid, showing a placeholder while the
 * list is empty. Tapping an item converts it to a VideoMedia, adds it to the list returned by
 * MediaPickerActivity.clearAndRetureEmpty, and opens VideoMainActivity. The view model is assigned
 * in preInitView and observed in initData.
 */
package com.quanevex.screen.recorder.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.adapter.EditListVideoAdapter;
import com.quanevex.screen.recorder.base.BaseActivity1;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.utils.MediaUtil;
import com.quanevex.screen.recorder.viewmodel.VideoListViewModel;
import com.quanevex.screen.recorder.viewmodel.ViewModelFactory;
import com.bradalio.newvideo.creator.VideoMainActivity;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;
import com.bradalio.newvideo.creator.play.VideoMedia;

public class EditListVideoActivity
        extends BaseActivity1 {


    ImageView backIv;

    RecyclerView videoList;
    EditListVideoAdapter videoAdapter;

    private VideoListViewModel videoListViewModel;
    View view_none;

    @Override
    protected void preInitView() {
        super.preInitView();
        // The factory builds the view model from the application, and the provider scopes it to
        // this activity.
        videoListViewModel = ViewModelProviders.of(this,
                ViewModelFactory.getInstance(getApplication())).get(VideoListViewModel.class);
    }

    @Override
    protected void initView() {
        backIv = findViewById(R.id.iv_back);
        // Routes the back icon through onBackPressed so both ways out share one path.
        backIv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        videoList = findViewById(R.id.ry_list);
        videoList.setLayoutManager(new GridLayoutManager(this, 3));
        videoAdapter = new EditListVideoAdapter(this);
        videoList.setAdapter(videoAdapter);
        videoAdapter.setListClickListener(new EditListVideoAdapter.EditListVideoAdapterClickListener() {
            @Override
            public void select(VideoItem videoItem) {
                // Null items are ignored, so nothing is added and no editor opens.
                if (videoItem==null)return;
                VideoMedia videoMedia = MediaUtil.toVideoMediaItem(EditListVideoActivity.this,videoItem);
                // The picker's list gets only this converted item before the editor starts.
                MediaPickerActivity.clearAndRetureEmpty().add(videoMedia);
                Intent intent = new Intent(EditListVideoActivity.this, VideoMainActivity.class);
                startActivity(intent);
            }
        });
        view_none = findViewById(R.id.view_none);
        // Hidden until the first list arrives, so an empty-state flash is avoided during loading.
        view_none.setVisibility(View.GONE);
    }

    /**
     * With the activity as lifecycle owner, lists arrive only while it is started and the observer
     * is dropped on destroy.
     */
    @Override
    protected void initData() {
        // Every list is submitted; the placeholder is shown only while the list is empty.
        videoListViewModel.findAll().observe(this,videoItems -> {
            videoAdapter.submitList(videoItems);
            if (videoItems.size()>0){
                view_none.setVisibility(View.GONE);
            }else {
                view_none.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_list;
    }
}
