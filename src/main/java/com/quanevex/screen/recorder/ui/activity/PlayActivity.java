/*
 * Plays one video received as a VideoMedia parcelable in the play_item extra, rendering it through
 * a GLSurfaceView driven by the library's Player and VideoRender. initView builds the player when
 * the extra is present and otherwise finishes the activity; initData moves the static curVideoItem
 * into videoItem and clears the static. The player reports back through the IPlayState and IPlayer
 * callbacks, which update the progress bar, the play button and the surface, while user drags on
 * the seek bar seek the player the other way. Share and delete act on videoItem, edit on the media
 * list, and Builder produces the starting intent.
 */
package com.quanevex.screen.recorder.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.blankj.utilcode.util.ToastUtils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseActivity1;
import com.quanevex.screen.recorder.base.BaseDialog;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.ui.dialog.VideoDeleteDialog;
import com.quanevex.screen.recorder.utils.ShareUtil;
import com.quanevex.screen.recorder.viewmodel.VideoListViewModel;
import com.quanevex.screen.recorder.viewmodel.ViewModelFactory;
import com.bradalio.newvideo.creator.VideoMainActivity;
import com.bradalio.newvideo.creator.gl2.VideoRender;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.IPlayState;
import com.bradalio.newvideo.creator.play.Player;
import com.bradalio.newvideo.creator.play.VideoMedia;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays a single video passed as a VideoMedia extra. It offers share, edit and optional delete on
 * the VideoItem handed over through curVideoItem.
 */
public class PlayActivity extends BaseActivity1 implements Player.IPlayer,
        IPlayState, SeekBar.OnSeekBarChangeListener {

    private VideoRender render;
    private GLSurfaceView glSurfaceView;
    private ArrayList<BaseMedia> videoMedia;
    private Player player;
    private SeekBar progressBar;
    private View btn_play;
    private VideoListViewModel videoListViewModel;
    /**
     * Created on the first delete tap and reused afterwards; its listener receives whichever item
     * is passed to show().
     */
    private VideoDeleteDialog.VideoDeleteDialogBuilder deleteDialogBuilder;
    // Item handed over by the caller, taken in initData()
    public static VideoItem curVideoItem;

    /**
     * Null if the caller did not set curVideoItem before starting. Share and delete read its path.
     */
    private VideoItem videoItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play;
    }

    @Override
    protected void initView() {
        // Created straight from the factory instead of through ViewModelProviders, so this
        // instance is not held in the activity's ViewModelStore.
        videoListViewModel = ViewModelFactory.getInstance(getApplication()).create(VideoListViewModel.class);
        VideoMedia videoMedia = getIntent().getParcelableExtra("play_item");
        // Delete stays visible unless the caller passed showDel as false.
        boolean showDel = getIntent().getBooleanExtra("showDel", true);
        if (videoMedia != null) {
            btn_play = findViewById(R.id.btn_start);
            findViewById(R.id.play_vback).setOnClickListener(v -> finish());
            // The player takes a list, so the single item is wrapped; the edit action reuses the
            // same list.
            this.videoMedia = new ArrayList<>();
            this.videoMedia.add(videoMedia);
            initPlayer();
        } else {
            // finish() does not return early, so the button wiring below still runs when no media
            // arrived.
            finish();
        }
        findViewById(R.id.video_p_share).setOnClickListener(this::onClick);
        findViewById(R.id.video_p_edit).setOnClickListener(this::onClick);
        ImageView delete_img = findViewById(R.id.video_p_delete);
        delete_img.setVisibility(showDel ? View.VISIBLE : View.GONE);
        delete_img.setOnClickListener(this::onClick);
    }

    /**
     * Share and delete work from videoItem's path, while edit works from the media list.
     */
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_p_share:
                try {
                    ShareUtil.shareFile(new File(videoItem.path), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.video_p_edit:
                // The list returned by clearAndRetureEmpty receives this video before the editor
                // opens; finishing afterwards means back does not lead to this screen.
                MediaPickerActivity.clearAndRetureEmpty().addAll(videoMedia);
                this.startActivity(new Intent(this, VideoMainActivity.class));
                finish();
                break;
            case R.id.video_p_delete:
                showDeleteDialog(videoItem);
                break;
            default:
                break;
        }
    }

    /**
     * The message is formatted with a count of 1. Only confirm does anything: a missing file is
     * dropped from the records by checkFileNotExists and the screen stays open, otherwise the item
     * is deleted and the activity closes.
     */
    private void showDeleteDialog(VideoItem videoItem) {
        if (deleteDialogBuilder == null) {
            deleteDialogBuilder = VideoDeleteDialog.create(this);
            deleteDialogBuilder.setTitle(R.string.are_you_sure_delete);
            deleteDialogBuilder.setMessage(
                    String.format(
                            getResources().getString(R.string.file_will_be_deleted), 1
                    )
            );
            deleteDialogBuilder.setListener(new VideoDeleteDialog.VideoDeleteDialogOnListener() {
                @Override
                public void onConfirm(BaseDialog dialog, VideoItem videoItem) {
                    if (checkFileNotExists(videoItem)) {
                        return;
                    }
                    videoListViewModel.delete(videoItem);
                    finish();
                }

                @Override
                public void onCancel(BaseDialog dialog, VideoItem videoItem) {

                }
            });
        }
        deleteDialogBuilder.show(videoItem);
    }

    /**
     * Returns true when no file exists at path; it then shows a toast and deletes the record
     * itself, so the caller skips its own delete.
     */
    private boolean checkFileNotExists(VideoItem videoItem) {
        if (!new File(videoItem.path).exists()) {
            ToastUtils.showShort(R.string.file_not_exists);
            videoListViewModel.delete(videoItem);
            return true;
        }
        return false;
    }

    /**
     * Returns early on an empty list; any exception while finding views or setting up the player
     * is printed, leaving the screen without playback.
     */
    private void initPlayer() {
        try {
            if (videoMedia == null || videoMedia.size() == 0) {
                return;
            }
            progressBar = (SeekBar) findViewById(R.id.play_progress);

            progressBar.setOnSeekBarChangeListener(this);
            glSurfaceView = (GLSurfaceView) findViewById(R.id.play_surface);
            render = new VideoRender(glSurfaceView);
            player = new Player(this);
            configRenderComponet(player);
            // A non-positive ratio falls back to 1, a square surface.
            float radio = videoMedia.get(0).getShowRadio();
            surfaceWH(radio <= 0 ? 1F : radio);

            player.setDataSource(videoMedia);

            // Tapping the surface toggles playback; playStart and playPause then hide or show the
            // play button.
            glSurfaceView.setOnClickListener(v -> {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 预览比例
     */
    private void surfaceWH(float radio) {
        // post runs after layout so the view has a size; a zero size falls back to 9x16. The
        // surface then shrinks to fit the ratio: for a 1080x1920 view (0.5625) and a 16:9 video
        // (about 1.78) the video ratio is larger, so height becomes 1080 / 1.78, about 607, and
        // width stays 1080.
        if (glSurfaceView != null) {
            glSurfaceView.post(() -> {
                int width = glSurfaceView.getWidth();
                int height = glSurfaceView.getHeight();
                if (width <= 0) width = 9;
                if (height <= 0) height = 16;

                float viewRadio = width * 1F / height;
                if (radio > 0 && viewRadio > 0) {
                    if (radio > viewRadio) {
                        height = (int) (width / radio);
                    } else {
                        width = (int) (height * radio);
                    }
                    ViewGroup.LayoutParams layoutParams = glSurfaceView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = width;
                        layoutParams.height = height;
                        glSurfaceView.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    private void configRenderComponet(Player player) {
        // The same player fills every render role, and this activity receives its play state
        // callbacks.
        player.setiPlayState(this);
        render.setOuterTexture(player);
        render.addGLOP(player);
        render.setMediaCube(player);
        render.setMediaTexture(player);
    }

    @Override
    protected void initData() {
        // Taking and clearing the static means a later PlayActivity gets no item unless its caller
        // sets curVideoItem again.
        videoItem = curVideoItem;
        curVideoItem = null;
    }

    @Override
    protected boolean stateBar() {
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses on stop so playback does not go on in the background; onDestroy then releases the
        // player and nulls it, which the null checks in the callbacks rely on.
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onCurMediaChange(BaseMedia curMedia) {

    }

    @Override
    public void updateTime(long curMs, long duration) {
        // Maps the position to 0..100 for the seek bar, e.g. 30000 ms of 120000 ms gives 25.
        if (progressBar != null)
            progressBar.setProgress((int) ((curMs / (float) duration) * 100));
    }

    @Override
    public void playerRequestRender(boolean isOpSymbol) {
        if (render != null) {
            // Passes the inverse of isOpSymbol to setWithoutDraw before asking the surface for a
            // frame.
            render.setWithoutDraw(!isOpSymbol);
        }
        if (glSurfaceView != null)
            glSurfaceView.requestRender();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, since updateTime also sets the progress. The player pauses first
        // and the percentage turns back into ms, e.g. 25 of a 120000 ms video gives 30000.
        if (fromUser) {
            if (player != null) {
                player.pause();
                player.seekTo((long) (progress / 100f * player.getDuration()));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void playStart() {
        // The play button is hidden while playing and shown when paused; it stays null, and is
        // skipped, if initView found no media.
        if (btn_play != null)
            btn_play.setVisibility(View.GONE);
    }

    @Override
    public void playPause() {
        if (btn_play != null)
            btn_play.setVisibility(View.VISIBLE);
    }

    /**
     * Extra keys here must match those read in initView(). It does not set curVideoItem, so the caller must
     * do that separately.
     */
    public static class Builder {
        private boolean showDel;
        private VideoMedia videoMedia;
        private Context context;

        public Builder(Context context, boolean showDel, VideoMedia videoMedia) {
            this.context = context;
            this.showDel = showDel;
            this.videoMedia = videoMedia;
        }

        public Intent build() {
            Intent intent = new Intent(context, PlayActivity.class);
            intent.putExtra("showDel", showDel);
            intent.putExtra("play_item", videoMedia);
            return intent;
        }
    }
}
