/*
 * Lets the user trim a video picked earlier and export the chosen range as a looping animated GIF.
 * initView reads the single selection the picker stored, builds a player and GL renderer for
 * preview, loads eight thumbnails and wires the range control. The range listener stores the trim
 * as fractions of the player's duration in trimL and trimR, which updateTime, start and the save
 * task all read. Saving extracts frames and encodes the GIF on an IO thread, then on the main
 * thread scans the file into the media store and opens the share screen. A non-video selection
 * closes the screen at once.
 */
package com.quanevex.screen.recorder.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseActivity1;
import com.quanevex.screen.recorder.utils.AnimatedGifEncoder;
import com.quanevex.screen.recorder.utils.BitmapRetriever;
import com.video.editor.effect.cut.save.GifImageShareActivity;
import com.bradalio.newvideo.creator.gl2.VideoRender;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;
import com.bradalio.newvideo.creator.picker.utils.MediaItemRes;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.IPlayState;
import com.bradalio.newvideo.creator.play.Player;
import com.bradalio.newvideo.creator.play.VideoMedia;
import com.bradalio.newvideo.creator.utils.GlidePeriewIconModel;
import com.bradalio.newvideo.creator.utils.GlidePreviewIconLoader;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;
import com.bradalio.newvideo.creator.view.ClipViewRange;
import com.bradalio.newvideo.creator.view.IPlayPause;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoToGifActivity extends BaseActivity1 implements Player.IPlayer, IPlayState, IPlayPause {
    /**
     * Holds exactly one media, since the player takes a list as its data source; initPlayer
     * returns early if it is null or empty.
     */
    private ArrayList<BaseMedia> videoMedia;
    /**
     * Null until initPlayer succeeds and again after onDestroy, which is why every callback checks
     * it before use.
     */
    private Player player;

    private GLSurfaceView glSurfaceView;
    private VideoRender render;
    /**
     * Play overlay, hidden by playStart and shown by playPause.
     */
    private View btn_play;
    /**
     * Labels for the trim start time, the "Total:" length and the trim end time, refreshed by the
     * listener's trimRange.
     */
    private TextView showTxt1;
    private TextView showTxt2;
    private TextView showTxt3;
    private ClipViewRange clipViewRange;

    /**
     * Trim bounds as fractions of the player duration, 0 and 1 until the range control reports
     * otherwise.
     */
    private float trimL = 0;
    private float trimR = 1;

    private ClipViewRange.RangeListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_to_gif;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Registers a loader so Glide can turn a GlidePeriewIconModel into a Bitmap; it must run
        // before the thumbnail loads below or Glide would have no way to decode those models.
        Glide.get(this).getRegistry().append(GlidePeriewIconModel.class, Bitmap.class,
                new GlidePreviewIconLoader.Factory(this.getApplicationContext()));
        // Relies on the picker having stored its selection in this static field before this screen
        // starts.
        MediaItemRes mediaItemRes = MediaPickerActivity.singeMedia;
        if (mediaItemRes.isVideo) {
            final VideoMedia media = new VideoMedia();
            VideoMedia media1 = media;
            media1.setDuration(mediaItemRes.videoDuration);
            media1.setName(mediaItemRes.getImgId());
            media1.setWidth(mediaItemRes.videoWidth);
            media1.setHeight(mediaItemRes.videoHeight);
            media1.setPath(mediaItemRes.getData());
            media1.setRotation(mediaItemRes.getOrientation());
            videoMedia = new ArrayList<>();
            videoMedia.add(media1);

            btn_play = findViewById(R.id.btn_start);
            // Must run after videoMedia is filled, because initPlayer returns without creating a
            // player when the list is empty.
            initPlayer();
            showTxt1 = findViewById(R.id.show_txt_1);
            showTxt2 = findViewById(R.id.show_txt_2);
            showTxt3 = findViewById(R.id.show_txt_3);

            ImageView seqImage1 = findViewById(R.id.s_i_1);
            ImageView seqImage2 = findViewById(R.id.s_i_2);
            ImageView seqImage3 = findViewById(R.id.s_i_3);
            ImageView seqImage4 = findViewById(R.id.s_i_4);
            ImageView seqImage5 = findViewById(R.id.s_i_5);
            ImageView seqImage6 = findViewById(R.id.s_i_6);
            ImageView seqImage7 = findViewById(R.id.s_i_7);
            ImageView seqImage8 = findViewById(R.id.s_i_8);

            // Thumbnail strip: eight frames spread across the screen width minus margins
            int sequenceW = (int) (ScreenInfoUtil.screenWidth(this) - ScreenInfoUtil.dp2px(this, 40f));
            // Each thumbnail gets an eighth of the remaining width; for example a 1080 px screen
            // with a 40 dp margin that converts to 120 px leaves 960 px, so each frame is 120 px
            // wide.
            sequenceW = sequenceW / 8;
            // A copy reset to start 0 and the full uncut duration, so the thumbnail strip spans
            // the whole video rather than any cut on media1.
            VideoMedia video = (VideoMedia) media1.copy();
            video.setStart(0);
            video.setEnd(video.getNoCutDuration());

            RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.icon_load_d)
                    .error(R.mipmap.icon_load_d);
            // Each model takes the same video, width and count of 8, with the index running 0 to 7
            // across the eight image views.
            GlidePeriewIconModel model = new GlidePeriewIconModel(video, 0, 8, sequenceW, -1);
            Glide.with(this)
                    .load(model)
                    .apply(requestOptions)
                    .into(seqImage1);

            model = new GlidePeriewIconModel(video, 1, 8, sequenceW, -1);
            Glide.with(this)
                    .load(model)
                    .apply(requestOptions)
                    .into(seqImage2);

            model = new GlidePeriewIconModel(video, 2, 8, sequenceW, -1);
            Glide.with(this)
                    .load(model)
                    .apply(requestOptions)
                    .into(seqImage3);

            model = new GlidePeriewIconModel(video, 3, 8, sequenceW, -1);
            Glide.with(this)
                    .load(model)
                    .apply(requestOptions)
                    .into(seqImage4);

            model = new GlidePeriewIconModel(video, 4, 8, sequenceW, -1);
            Glide.with(this)
                    .load(model)
                    .apply(requestOptions)
                    .into(seqImage5);

            model = new GlidePeriewIconModel(video, 5, 8, sequenceW, -1);
            Glide.with(this)
                    .load(model)
                    .apply(requestOptions)
                    .into(seqImage6);

            model = new GlidePeriewIconModel(video, 6, 8, sequenceW, -1);
            Glide.with(this)
                    .load(model)
                    .apply(requestOptions)
                    .into(seqImage7);

            model = new GlidePeriewIconModel(video, 7, 8, sequenceW, -1);
            Glide.with(this)
                    .load(model)
                    .apply(requestOptions)
                    .into(seqImage8);

            clipViewRange = findViewById(R.id.clip_range);
            listener = new ClipViewRange.RangeListener() {
                @Override
                public void cutTwoPos(float posL, float posR) {
                }

                @Override
                public void trimRange(float left, float right) {
                    // The fractions are stored before the player check, so the save task and
                    // playback limits see the new range even when no player exists.
                    trimL = left;
                    trimR = right;
                    if (player == null) return;
                    if (showTxt1 != null) {
                        // Labels are the player duration in milliseconds scaled by the fraction,
                        // formatted by getTimeString.
                        showTxt1.setText(getTimeString((long) (player.getDuration() * left)));
                    }
                    if (showTxt3 != null) {
                        showTxt3.setText(getTimeString((long) (player.getDuration() * right)));
                    }
                    if (showTxt2 != null) {
                        showTxt2.setText("Total:"
                                + getTimeString((long) (player.getDuration() * (right - left))));
                    }
                }

                @Override
                public void seekVideo(float cur, boolean isTouchMove) {
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.pause();
                        }
                        if (isTouchMove) {
                            player.lastSeek((long) (cur * player.getDuration()));
                        } else {
                            player.seekTo((long) (cur * player.getDuration()));
                        }
                    }
                }

                @Override
                public void clipPos(float pos) {
                }
            };
            clipViewRange.setListener(listener);
            // Seeds the control with the media's start and end over its uncut duration; it goes
            // through setTrimDefault so the listener, set just above, also fills the labels and
            // trim fields.
            setTrimDefault(((float) media1.getStart()) / media1.getNoCutDuration(),
                    (float) media1.getEnd() / media1.getNoCutDuration());
            clipViewRange.setClipMode(0);
            ContentLoadingProgressBar loadingProgressBar = findViewById(R.id.video_to_gif_progress);
            // Stays hidden until a save starts; onError and onComplete hide it again.
            loadingProgressBar.hide();
            findViewById(R.id.back_image).setOnClickListener(view ->
                    finish());
            findViewById(R.id.save_text).setOnClickListener(view -> {
                // Playback is paused so the preview stops before the frame extraction starts.
                if (player.isPlaying()) {
                    player.pause();
                }
                loadingProgressBar.show();
                // The work runs on an IO thread and results are delivered on the main thread,
                // where the toast, progress bar and activity launch happen.
                Observable.create((ObservableOnSubscribe<File>) emitter -> {
                    try {
                        BitmapRetriever bitmapRetriever = new BitmapRetriever();
                        // Frames are sampled at 15 per second across the trimmed range.
                        bitmapRetriever.setFps(15);
                        // The trim fractions become millisecond positions, then whole seconds by
                        // integer division; for a 10,000 ms video with trimL 0.25 and trimR 0.8
                        // this passes 2 and 8.
                        bitmapRetriever.setDuration((long) (player.getDuration() * trimL) / 1000,
                                (long) (player.getDuration() * trimR) / 1000);
                        bitmapRetriever.setSize(media1.getWidth(), media1.getHeight());
                        LogUtils.e("getBitmapsStart");
                        long start = System.currentTimeMillis();
                        List<Bitmap> bitmapList = bitmapRetriever.generateBitmaps(media1.getPath());
                        // An empty or missing frame list means nothing fell in the range, so the
                        // stream errors instead of writing an empty GIF.
                        if (bitmapList == null || bitmapList.isEmpty()) {
                            emitter.onError(new Throwable("Video duration is too short, export failed!"));
                            return;
                        }
                        LogUtils.e("getBitmapsEnd:", (System.currentTimeMillis() - start) / 1000);
                        LogUtils.e("toGifStart");
                        long s = System.currentTimeMillis();
                        // Output goes to a folder named after the app under the external storage
                        // root, created on first use.
                        File gifDir = new File(Environment.getExternalStorageDirectory(),
                                getResources().getString(R.string.app_name));
                        if (!gifDir.exists() && !gifDir.mkdirs()) {
                            emitter.onError(new Throwable("GIF file creation failed"));
                            return;
                        }
                        // The name is the current time in milliseconds, so saves made at different
                        // moments do not overwrite each other.
                        File gifFile = new File(gifDir, System.currentTimeMillis() + ".gif");
                        FileOutputStream fileOutputStream = new FileOutputStream(gifFile);
                        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
                        encoder.start(fileOutputStream);
                        // Frames are encoded at the video's own width and height, the same size
                        // the retriever was asked for.
                        encoder.setSize(media1.getWidth(), media1.getHeight());
                        encoder.setQuality(15);
                        for (Bitmap bitmap : bitmapList) {
                            encoder.addFrame(bitmap);
                        }
                        encoder.setRepeat(0);
                        encoder.finish();
                        LogUtils.e("toGifEnd", (System.currentTimeMillis() - s) / 1000);
                        // The file is emitted before the finally block completes the stream, so
                        // onNext runs ahead of onComplete on the main thread.
                        emitter.onNext(gifFile);
                    } catch (IOException e) {
                        LogUtils.e(e.getMessage());
                        emitter.onError(new Throwable(e.getMessage()));
                    } finally {
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(File file) {
                                // Only an empty path is treated as failure here; otherwise the
                                // file is scanned into the media store.
                                if (file.getPath().isEmpty()) {
                                    ToastUtils.showShort("Save Error");
                                } else {
                                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
                                            (path, uri) -> {
                                                Intent intent = new Intent(getApplicationContext(), GifImageShareActivity.class);
                                                intent.putExtra("ShareBmpPath", path);
                                                startActivity(intent);
                                            });
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Shows the message carried by the error, such as the short-video
                                // or folder-creation text set in the task.
                                ToastUtils.showShort(e.getMessage());
                                loadingProgressBar.hide();
                            }

                            @Override
                            public void onComplete() {
                                loadingProgressBar.hide();
                            }
                        });
            });
        } else {
            finish();
        }
    }


    @Override
    public void onCurMediaChange(BaseMedia media) {

    }

    /**
     * Builds the renderer and player for the single media and sizes the surface to its aspect
     * ratio; any exception is printed and swallowed, leaving player null so later calls do
     * nothing.
     */
    private void initPlayer() {
        try {
            if (videoMedia == null || videoMedia.size() == 0) {
                return;
            }
            glSurfaceView = findViewById(R.id.play_surface);
            render = new VideoRender(glSurfaceView);
            player = new Player(this);
            configRenderComponet(player);
            // A ratio of zero or less falls back to 1, a square preview.
            float showRadio = videoMedia.get(0).getShowRadio();
            surfaceWH(showRadio > 0 ? showRadio : 1);
            player.setDataSource(videoMedia);
            // Tapping the preview toggles between playing and paused.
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
     * Shrinks the surface to fit the ratio inside its current box; for a 1080 by 1920 view wh is
     * 0.5625, so a ratio of 1 exceeds it and height becomes 1080, giving a 1080 by 1080 square.
     */
    private void surfaceWH(final float showRadio) {
        if (glSurfaceView != null) {
            // Posted so the size is read after layout, when getWidth and getHeight are set.
            glSurfaceView.post(() -> {
                int width = glSurfaceView.getWidth();
                int height = glSurfaceView.getHeight();
                // Before layout the size can be zero, so 9 by 16 stands in to keep the division
                // defined.
                if (width <= 0) {
                    width = 9;
                }
                if (height <= 0) {
                    height = 16;
                }
                float wh = width * 1.0f / height;
                if (showRadio > 0 && wh > 0) {
                    if (showRadio > wh) {
                        height = (int) (width / showRadio);
                    } else {
                        width = (int) (height * showRadio);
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

    /**
     * Registers this activity for play-state callbacks and hands the same player to the renderer
     * in four roles.
     */
    private void configRenderComponet(Player player) {
        player.setiPlayState(this);
        render.setOuterTexture(player);
        render.addGLOP(player);
        render.setMediaCube(player);
        render.setMediaTexture(player);
    }

    @Override
    protected boolean stateBar() {
        return false;
    }

    /**
     * Moves the control's handles and runs the same listener path a user drag would, so fields and
     * labels stay in step.
     */
    private void setTrimDefault(float start, float end) {
        if (clipViewRange != null) {
            clipViewRange.setTrimLeftRight(start, end);
        }
        listener.trimRange(start, end);
    }

    /**
     * Formats milliseconds as minutes:seconds.tenths without zero padding; 75,350 ms gives 1
     * minute, 15 seconds and 3 tenths, so "1:15.3".
     */
    private String getTimeString(long time) {
        return time / (60 * 1000) + ":" + (time % (60 * 1000)) / 1000 + "." + (time % (1000)) / 100;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing here stops playback while the screen is not visible.
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing and clearing the player makes every later callback a no-op through its null
        // check.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void updateTime(long cur, long max) {
        float percent = cur * 1.0f / max;
        if (clipViewRange != null) {
            clipViewRange.seteekLinePosition(percent);
        }
        // Keep playback within the trimmed range
        if (percent >= trimR && player != null) {
            player.pause();
        }
        // A position before the trim start jumps forward to it, e.g. trimL 0.2 on a 10,000 ms
        // video seeks to 2,000 ms.
        if (percent < trimL && player != null) {
            player.seekTo((long) (trimL * player.getDuration()));
        }
    }

    @Override
    public void playerRequestRender(boolean isInPreviewFragment) {
        if (render != null) {
            render.setWithoutDraw(!isInPreviewFragment);
        }
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    @Override
    public void playStart() {
        if (btn_play != null) {
            btn_play.setVisibility(View.GONE);
        }
    }

    @Override
    public void playPause() {
        if (btn_play != null) {
            btn_play.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void start() {
        if (player != null && !player.isPlaying()) {
            float curPercent = player.getCurrentPosition() * 1.0f / player.getDuration();
            if (Math.abs(curPercent - trimR) <= 0.01f || curPercent >= trimR) {
                player.seekTo((long) (player.getDuration() * trimL));
            } else if (curPercent < trimL) {
                player.seekTo((long) (player.getDuration() * trimL));
            }
            player.start();
        }
    }

    @Override
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }
}
