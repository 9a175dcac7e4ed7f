/*
 * Runs the main video-editing screen. It collects the picked or drafted clips, shows them on a GL
 * surface fed by a Player, and keeps a horizontal thumbnail strip and four timeline lanes (effect,
 * music, text, sticker) scrolled in step with playback time. Each tool opens as a panel added to
 * bottomParent or full and pauses playback first. It reports back through the listener interfaces,
 * and closing it restores the preview strip and rebinds the renderer to the main player. The media
 * list, the scroll offset preScrollX, the frame ratio currentRadio and the shared sticker manager
 * carry state between all of these. Saving packs the edit into a SaverParam for the share screen
 * or a draft, and doDraft replays such a SaverParam on start.
 */
package com.bradalio.newvideo.creator;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.video.editor.effect.cut.save.SaverParam;
import com.video.editor.effect.cut.save.ShareActivity;
import com.bradalio.newvideo.creator.ad.AdConstant;
import com.bradalio.newvideo.creator.adapter.MainFuncAdapter;
import com.bradalio.newvideo.creator.adapter.VPAdapter;
import com.bradalio.newvideo.creator.adapter.VPItemDecoration;
import com.bradalio.newvideo.creator.crop.CropView;
import com.bradalio.newvideo.creator.draft.DraftActivity;
import com.bradalio.newvideo.creator.draft.DraftUtil;
import com.bradalio.newvideo.creator.draft.ExitDialog;
import com.bradalio.newvideo.creator.draft.TextDrawSaver;
import com.bradalio.newvideo.creator.effect.ColorCoverContainer;
import com.bradalio.newvideo.creator.effect.EffectShowManager;
import com.bradalio.newvideo.creator.element.FilterRes;
import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;
import com.bradalio.newvideo.creator.element.MvStickerRes;
import com.bradalio.newvideo.creator.element.MvVideoImage;
import com.bradalio.newvideo.creator.element.MvVideoSticker;
import com.bradalio.newvideo.creator.element.VideoGif;
import com.bradalio.newvideo.creator.eventbus.GIFMsg;
import com.bradalio.newvideo.creator.eventbus.MusicMsg;
import com.bradalio.newvideo.creator.eventbus.StickerMsg;
import com.bradalio.newvideo.creator.gif.MvGifSticker;
import com.bradalio.newvideo.creator.gif.MvGifStickerCanvasView;
import com.bradalio.newvideo.creator.gl2.VideoRender;
import com.bradalio.newvideo.creator.lib.resource.MvFontManager;
import com.bradalio.newvideo.creator.lib.resource.MvFontRes;
import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;
import com.bradalio.newvideo.creator.lib.sticker.resource.MvSingleStickerRes;
import com.bradalio.newvideo.creator.lib.text.MvAndroidBug5497Workaround;
import com.bradalio.newvideo.creator.lib.text.MvInstaTextView3;
import com.bradalio.newvideo.creator.lib.text.MvSmallTextSticker3;
import com.bradalio.newvideo.creator.lib.text.MvTextDrawer;
import com.bradalio.newvideo.creator.material.MaterialActivity;
import com.bradalio.newvideo.creator.music.MusicDataWrapper;
import com.bradalio.newvideo.creator.music.MusicLocal;
import com.bradalio.newvideo.creator.music.MusicStore;
import com.bradalio.newvideo.creator.music.MusicView;
import com.bradalio.newvideo.creator.permission.PermissionsDispatcher;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.IPlayState;
import com.bradalio.newvideo.creator.play.MusicMedia;
import com.bradalio.newvideo.creator.play.Player;
import com.bradalio.newvideo.creator.play.VideoMedia;
import com.bradalio.newvideo.creator.utils.BitmapUtils;
import com.bradalio.newvideo.creator.utils.GlideFilterIconLoader;
import com.bradalio.newvideo.creator.utils.GlideFilterIconModel;
import com.bradalio.newvideo.creator.utils.GlidePeriewIconModel;
import com.bradalio.newvideo.creator.utils.GlidePreviewIconLoader;
import com.bradalio.newvideo.creator.utils.LogVideo;
import com.bradalio.newvideo.creator.utils.MvPreferencesUtil;
import com.bradalio.newvideo.creator.utils.MvStickerControl;
import com.bradalio.newvideo.creator.utils.MvVideoStickerManager;
import com.bradalio.newvideo.creator.utils.PointEventUtil;
import com.bradalio.newvideo.creator.utils.SaveQualityDialog;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;
import com.bradalio.newvideo.creator.view.BgView;
import com.bradalio.newvideo.creator.view.ClipView;
import com.bradalio.newvideo.creator.view.ColorCoverView;
import com.bradalio.newvideo.creator.view.EffectLayout;
import com.bradalio.newvideo.creator.view.EffectView;
import com.bradalio.newvideo.creator.view.FilterView;
import com.bradalio.newvideo.creator.view.FrameView;
import com.bradalio.newvideo.creator.view.IPlayPause;
import com.bradalio.newvideo.creator.view.MusicItem;
import com.bradalio.newvideo.creator.view.RecordView;
import com.bradalio.newvideo.creator.view.SingleEdit;
import com.bradalio.newvideo.creator.view.SingleView;
import com.bradalio.newvideo.creator.view.StickerItem;
import com.bradalio.newvideo.creator.view.TipsView;
import com.bradalio.newvideo.creator.view.TxtItem;
import com.bradalio.newvideo.creator.view.Utils;
import com.bradalio.newvideo.creator.view.VideoEffect;
import com.bradalio.newvideo.creator.view.VideoMusic;
import com.bradalio.newvideo.creator.view.VideoSticker;
import com.bradalio.newvideo.creator.view.VideoStickerBar;
import com.bradalio.newvideo.creator.view.VideoTxt;
import com.bradalio.newvideo.creator.view.VolumeView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements every panel's listener interface itself, so each tool reports straight back into the
 * fields below, and those fields are what the strip, the lanes and saveMethod read.
 */
public class VideoMainActivity extends BaseActivity implements Player.IPlayer, MvInstaTextView3.FinishAddTextCall, MainFuncAdapter.MainFuncListener, EffectLayout.IEffectInterface, CropView.CropListener, BgView.IListener, ClipView.ClipViewListener, SingleView.SingleViewListener, VPAdapter.VPItemListener, VolumeView.VolumeListener, MusicView.MusicViewListener, MusicLocal.MusicLocalListener, VideoMusic.MusicLayoutListener, IPlayState, FilterView.FilterViewListener, EffectView.EffectViewListener, RecordView.RecordListener, VideoStickerBar.StickerBarListener {

    private GLSurfaceView glSurfaceView;
    private VideoRender render;
    private Player player;
    private FrameLayout full;
    private ViewGroup glParent;
    /**
     * Output frame width divided by height. updateRatio sizes the GL surface from it and
     * saveMethod sizes the export from it; initPlayer replaces values of zero or below with 1.
     */
    private float currentRadio = 1f;
    private boolean bgScaleChanging = false;
    private int bgChaningCount = 0;
    /**
     * Half the screen width. The strip is padded by it so that time zero sits under the screen
     * centre, and every lane coordinate is offset by it.
     */
    private int pd;//padding
    /**
     * Working list of clips in timeline order. The strip adapter, the player and the save all read
     * it, and insert, delete and swap edits change it in place before the adapter is rebuilt.
     */
    private ArrayList<BaseMedia> videoMedia;
    private VPAdapter vpAdapter;
    private RecyclerView rvVP;
    private ConstraintLayout pewViewP;//preview layout
    /**
     * Points at an open tool panel that has its own preview player, so taps on the GL surface
     * drive that panel instead of the main player. Each panel's gone callback clears it only if it
     * still points at that panel.
     */
    private IPlayPause playPause;
    private View homePlayBtn;
    private View effectOp;
    private FrameView frameView;
    private BgView bgView;
    private ClipView clipView;
    private CropView cropView;
    private SingleView singleView;
    private VideoMusic musicLayout;
    private VideoTxt videoTxt;
    private VideoSticker videoSticker;
    private VolumeView volumeView;
    private MusicView musicView;
    private MusicLocal musicLocalView;
    private ConstraintLayout bottomParent;
    private MvInstaTextView3 instaTextView3;
    private MvStickerControl stickerControl;
    private MvVideoStickerManager videoStickerManager;
    private TextView cms;
    private TextView tms;
    private VideoEffect effectLayout;
    private EffectView effctView;
    private FilterView filterView;
    private RecordView recordView;
    private VideoStickerBar stickerView;
    /**
     * Non-null only when the screen was opened with a "draft" extra. checkMedia reads it,
     * initPlayer takes the ratio from it and doDraft replays its items.
     */
    private SaverParam draftParam;
    /**
     * Set while a draft is being replayed. The first updateTime tick with an idle strip pauses the
     * player once and clears the flag.
     */
    private boolean draftParamRestore = false;
    /**
     * Chooses between exporting to the share screen (true) and storing a draft and closing
     * (false). saveMethod sets it back to true after a draft save.
     */
    private boolean normalSave = true;
    private EffectShowManager effectShowManager;
    private ColorCoverContainer colorCoverContainer;
    /**
     * Set when saveMethod releases the player before opening the share screen. onResume then
     * re-adds the lane music and restarts playback, once per save.
     */
    private boolean isReleseMediaPlayer = false;
    /**
     * Limits the share rate event to one report per screen instance.
     */
    private boolean shared = false;

    /**
     * Intent extra key. A MainFuncAdapter.MAINFUNC value stored under it makes the screen open
     * that tool once, after the bottom panel attaches.
     */
    public final static String P_E_F = "pef";

    private FrameLayout adContainer;
    /**
     * When true, updateRatio also subtracts adContainer's height from the room left for the
     * surface.
     */
    private boolean adIsShow;
    /**
     * Interstitial that the exit dialog shows, if it has loaded, before finishing.
     */
    InterstitialAd backAd;

    /**
     * The two views looked up first must exist before bootomAttach registers its listener.
     * doOnCreate and doDraft sit in separate try blocks, so a failing draft restore does not stop
     * the rest of onCreate. EventBus registration follows doOnCreate in the same block, so it
     * happens only when setup finished without an exception. doDraft must run after doOnCreate,
     * which loads draftParam and builds the player, lanes and sticker canvas it writes into.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_main);
        bottomParent = findViewById(R.id.b_indi);
        full = findViewById(R.id.video_full_tool);
        bootomAttach();
        try {
            doOnCreate();
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            doDraft();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PointEventUtil.pointItemEvent(this, "CommonRate", "Edit2Share", "edit");
    }

    /**
     * Opens a requested tool once the bottom panel is on screen. The extra is read inside a post,
     * after the attach pass. It is then overwritten with null so a later attach of the same view
     * does not reopen the tool. mainFuncItem runs 500 ms later, well after initPlayer's 50 ms
     * delayed data-source call. The extra is cast to MainFuncAdapter.MAINFUNC, so it must be of
     * that type.
     */
    private void bootomAttach() {
        if (bottomParent == null) {
            return;
        }
        bottomParent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                bottomParent.post(() -> {
                    Serializable serializableExtra = getIntent().getSerializableExtra(P_E_F);
                    if (serializableExtra != null) {
                        try {
                            getIntent().putExtra(P_E_F, (Serializable) null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new Handler().postDelayed(() -> mainFuncItem((MainFuncAdapter.MAINFUNC) serializableExtra), 500);
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Replays a draft into the editor. Saved music goes through onMusicInsert, text images are
     * rebuilt as text stickers and GIFs go through onGIfItem. Saved effects and colour covers are
     * then loaded into their containers. draftParamRestore is set first so that the first idle
     * updateTime pauses playback. Every restored item is passed along with its saved data, so the
     * add methods place it from its saved start, end and lane row, not from the current play
     * position.
     */
    private void doDraft() {
        if (draftParam != null) {
            draftParamRestore = true;
            List<MusicMedia> musics = draftParam.musicMedia;
            if (musics != null) {
                for (MusicMedia media : musics) {
                    onMusicInsert(media);
                }
            }
            List<MvVideoImage> imags = draftParam.imags;
            if (imags != null) {
                for (MvVideoImage img : imags) {
                    // Only images that carry a text drawer are rebuilt as text. draftEditText
                    // restores the saved translation, rotation and scale, and textItem then adds
                    // the lane item with the saved timing.
                    if (img.textDrawSaver != null) {
                        MvTextDrawer draftTextDrawer = img.textDrawSaver.getDraftTextDrawer(this);
                        if (instaTextView3 != null) {
                            MvSticker mvSticker = instaTextView3.draftEditText(draftTextDrawer, img.trans, img.rotate, img.scale);
                            if (mvSticker != null) {
                                textItem(mvSticker, img);
                            }
                        }
                    } else {
                        //image
                        MvStickerRes mvStickerRes = new MvStickerRes();
                        mvStickerRes.setImageFileName(img.imageFileName);
                        mvStickerRes.setImageType(MvBaseRes.LocationType.CACHE);
                        mvStickerRes.rotate = img.rotate;
                        mvStickerRes.trans = img.trans;
                        mvStickerRes.scale = img.scale;
                    }
                }
            }
            List<VideoGif> gifs = draftParam.gifs;
            if (gifs != null) {
                for (VideoGif gif : gifs) {
                    onGIfItem(gif.imageFileName, gif);
                }
            }
            ArrayList<MvSpecialEffectRes> specialEffectLists = draftParam.specialEffectLists;
            if (specialEffectLists != null) {
                if (effectShowManager == null) {
                    effectShowManager = new EffectShowManager();
                }
                // The container is created here when missing, because effectItem below
                // dereferences effectShowManager through the renderer.
                effectShowManager.setSpecialEffectList(specialEffectLists);
                // Passing null adds no new effect; it only hands the filled manager to the
                // renderer.
                effectItem(null);
            }
            ArrayList<ColorCoverView.Cover> specialCovers = draftParam.specialCovers;
            if (specialCovers != null) {
                if (colorCoverContainer == null) {
                    colorCoverContainer = new ColorCoverContainer();
                }
                colorCoverContainer.addCovers(specialCovers, true);
            }
        }
    }

    /**
     * The order of these calls matters. checkMedia fills videoMedia, or finishes the screen,
     * before initPlayer and initRvVP use it. newOp finds rvVP and the lanes, which
     * updateNewOpWidth, initRvVP and initStickerCanvas then size and wire. initStickerCanvas must
     * follow newOp so videoTxt and videoSticker receive the sticker control.
     */
    private void doOnCreate() {
        preOnCreate();
        checkMedia();
        MvAndroidBug5497Workaround.assistActivity(this);

        // The strip's per-unit width is static and computed once per process, with -1 meaning
        // unset. widthPerDPP is 1.5 times the preview height plus one pointer height, in pixels,
        // and stands for VPAdapter.DPP milliseconds everywhere time is turned into distance.
        // Example: a 60 px preview and a 4 px pointer give 94 px per DPP ms.
        if (VPAdapter.widthPerDPP == -1) {
            VPAdapter.pointerHeight = (int) getResources().getDimension(R.dimen.preview_pointer_height);
            VPAdapter.widthPerDPP = (int) (getResources().getDimension(R.dimen.preview_height) * 1.5f) + VPAdapter.pointerHeight;
        }
        // Example: a 1080 px wide screen gives pd = 540.
        pd = ScreenInfoUtil.screenWidth(this) / 2;
        homePlayBtn = findViewById(R.id.play_bth_home);
        effectOp = findViewById(R.id.effect_op_p);
        initPlayer();
        pewViewP = findViewById(R.id.preview_p);
        // The quality dialog passes the chosen size for the shorter output side to saveMethod.
        findViewById(R.id.save_btn).setOnClickListener(v -> new SaveQualityDialog(this, this::saveMethod).show());
        // The back button follows the same rule as the back key. It closes the topmost tool panel
        // if one is open; otherwise it asks for confirmation, shows the interstitial if ready and
        // finishes.
        findViewById(R.id.back_btn).setOnClickListener(v -> {
            if (!backCheck()) {
                new ExitDialog(new ExitDialog.IOP() {
                    @Override
                    public void sure() {
                        try {
                            if (backAd != null && backAd.isLoaded()) {
                                backAd.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }

                    @Override
                    public void cancel() {
                    }
                }, this).show();
            }
        });
        glClick();
        RecyclerView home_main_func = findViewById(R.id.home_main_func);
        home_main_func.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        home_main_func.setAdapter(new MainFuncAdapter(this));
        newOp();
        updateNewOpWidth();
        initRvVP();
        initStickerCanvas();
        cms = findViewById(R.id.main_current_ms);
        tms = findViewById(R.id.main_total_ms);
        initBackAd();
    }

    /**
     * A tap on the preview toggles play and pause. If a tool panel registered itself in playPause,
     * that panel's preview is toggled; otherwise the main player is. glSurfaceView stays null when
     * initPlayer found no media, and then no listener is set.
     */
    private void glClick() {
        try {
            if (glSurfaceView != null) {
                glSurfaceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (playPause != null) {
                            if (playPause.isPlaying()) {
                                playPause.pause();
                            } else {
                                playPause.start();
                            }
                        } else {
                            if (player.isPlaying()) {
                                player.pause();
                            } else {
                                player.start();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers two Glide model loaders that turn preview and filter-icon models into bitmaps,
     * starts loading the music data and builds the font list for text stickers. A failure is
     * printed and onCreate carries on.
     */
    private void preOnCreate() {
        try {
            Glide.get(this).getRegistry().append(GlidePeriewIconModel.class, Bitmap.class, new GlidePreviewIconLoader.Factory(getApplicationContext()));
            Glide.get(this).getRegistry().append(GlideFilterIconModel.class, Bitmap.class, new GlideFilterIconLoader.Factory(getApplicationContext()));
            MusicDataWrapper.getInstance().getData(getApplicationContext());
            tfList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ad is created and loaded only when AdConstant.showBackAd() is true and a unit id is
     * configured. Otherwise backAd stays null and the exit dialog skips it.
     */
    private void initBackAd() {
        String backInterAd = AdConstant.getBackInterAd();
        if (!AdConstant.showBackAd() || TextUtils.isEmpty(backInterAd)) {
            return;
        }
        backAd = new InterstitialAd(this);
        backAd.setAdUnitId(backInterAd);
        backAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Builds a SaverParam from the current edit, then either opens ShareActivity with it or stores
     * it as a draft. The file goes to a folder named after the app under the shared Movies
     * directory and is named by the current time in ms. If that folder cannot be created, the
     * method returns without saving. Effect and cover lists are copied into new lists. Every
     * canvas sticker is written to disk by preSaveSticker and becomes an MvVideoImage or, for
     * GIFs, a VideoGif with its time window.
     */
    final void saveMethod(int videoWith) {
        Intent intent = new Intent(this, ShareActivity.class);
        SaverParam save = new SaverParam();
        String videoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
        File path = new File(videoPath + File.separator + getResources().getString(R.string.app_name));
        boolean exists = true;
        try {
            if (!path.exists()) {
                exists = path.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!exists) {
            return;
        }
        if (player != null) {
            save.duration = player.getDuration();
        }
        save.savePath = path.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4";
        save.bgColor = render.getBgColor();
        save.medias = videoMedia;
        if (effectShowManager != null && effectShowManager.getSpecialEffectList() != null && effectShowManager.getSpecialEffectList().size() > 0) {
            save.specialEffectLists = new ArrayList<>();
            save.specialEffectLists.addAll(effectShowManager.getSpecialEffectList());
        }
        if (colorCoverContainer != null && colorCoverContainer.getCovers() != null && colorCoverContainer.getCovers().size() > 0) {
            save.specialCovers = new ArrayList<>();
            save.specialCovers.addAll(colorCoverContainer.getCovers());
        }

        // The requested size goes to the shorter side, and the longer side is scaled by the ratio
        // and rounded up to an even pixel count. Example: 720 with ratio 1.33 gives height 720 and
        // width (int) 957.6 = 957, bumped to 958. Ratio 0.75 gives width 720 and height 960.
        if (currentRadio > 1f) {
            save.videoHeight = videoWith;
            save.videoWidth = (int) (videoWith * currentRadio);
            if (save.videoWidth % 2 != 0) {
                save.videoWidth++;
            }
        } else {
            save.videoWidth = videoWith;
            save.videoHeight = (int) (videoWith / currentRadio);
            if (save.videoHeight % 2 != 0) {
                save.videoHeight++;
            }
        }
        // Music is saved only when the music lane holds items. recordedMusic, set by onRecorded,
        // is appended to the list that getMusics returned.
        if (musicLayout != null && musicLayout.getCount() > 0) {
            List<MusicMedia> musics = musicLayout.getMusics();
            if (musics != null && musics.size() > 0) {
                save.musicMedia = musics;
            }
            if (musics == null) {
                musics = new ArrayList<>();
            }
            if (recordedMusic != null) {
                musics.add(recordedMusic);
            }
        }
        // preSaveSticker renders each canvas sticker to a file. Only entries whose file exists and
        // whose id videoStickerManager still knows become saved items.
        if (stickerControl != null && stickerControl.getStickerCount() > 0) {
            List<MvSingleStickerRes> mvSingleStickerResList = preSaveSticker(save);
            if (mvSingleStickerResList != null) {
                save.imags = new ArrayList<>();
                for (int j = 0; j < mvSingleStickerResList.size(); j++) {
                    MvSingleStickerRes ssr = mvSingleStickerResList.get(j);
                    if (ssr != null) {
                        if (new File(ssr.getStickerPath()).exists()) {
                            MvVideoSticker stickerById = videoStickerManager.getStickerById(ssr.stickerId);
                            if (stickerById == null) {
                                continue;
                            }
                            // GIF stickers are saved as a file path plus four mapped corners, not
                            // as a rendered image. The corners are listed as bottom-left,
                            // bottom-right, top-left and top-right in view pixels (y down). They
                            // are then moved through the sticker's current transform matrix, so
                            // rotation, scale and translation are baked into them.
                            if (stickerById.stickerType == MvVideoSticker.Type_Gif) {
                                if (save.gifs == null) {
                                    save.gifs = new ArrayList<>();
                                }
                                VideoGif videoGif = new VideoGif();
                                videoGif.imageFileName = ((MvGifSticker) stickerById.sticker).getFilePath();
                                videoGif.fileType = ((MvGifSticker) stickerById.sticker).getFileType();
                                // The start and end of the item's lane window become the GIF's
                                // play window in the export.
                                videoGif.i_startMSec = stickerById.startPosScale;
                                videoGif.i_endMSec = stickerById.endPosScale;
                                int width = stickerById.sticker.getWidth();
                                int height = stickerById.sticker.getHeight();
                                float[] before = new float[8];
                                before[0] = 0;
                                before[1] = height;
                                before[2] = width;
                                before[3] = height;
                                before[4] = 0;
                                before[5] = 0;
                                before[6] = width;
                                before[7] = 0;
                                stickerById.sticker.transform.mapPoints(before);
                                videoGif.scale = ssr.scale;
                                videoGif.rotate = ssr.rotate;
                                videoGif.trans = ssr.trans;
                                if (glSurfaceView != null) {
                                    videoGif.storeSurfaceW = glSurfaceView.getWidth();
                                    videoGif.storeSurfaceH = glSurfaceView.getHeight();
                                }
                                if (videoSticker != null) {
                                    videoGif.itemY = videoSticker.getItemYById(ssr.stickerId);
                                }
                                if (glSurfaceView != null) {
                                    // map the corner points to GL coordinates (-1..1, y up)
                                    for (int i = 0; i < before.length; i++) {
                                        // Each pass handles one x,y pair, because the index is
                                        // also bumped inside the body. Example on a 1080 x 1920
                                        // surface: x 540 becomes 540 / 1080 * 2 - 1 = 0, and y 0
                                        // (the top) becomes -1, negated to 1.
                                        before[i] = before[i] / glSurfaceView.getWidth();
                                        before[i] = before[i] * 2 - 1;
                                        before[++i] = before[i] / glSurfaceView.getHeight();
                                        before[i] = before[i] * 2 - 1;
                                        before[i] = -before[i];
                                    }
                                }
                                videoGif.coord = before;
                                save.gifs.add(videoGif);
                                continue;
                            }
                            // Non-GIF stickers keep their position, size and transform together
                            // with the surface size they were placed on. onStickerItemClicked and
                            // draftEditText use those values to put a restored sticker back in the
                            // same place.
                            MvVideoImage videoImage = new MvVideoImage();
                            videoImage.imageFileName = ssr.getStickerPath();
                            videoImage.i_overlayX = 0;
                            videoImage.i_overlayY = 0;
                            videoImage.i_startMSec = stickerById.startPosScale;
                            videoImage.i_endMSec = stickerById.endPosScale;
                            videoImage.i_overlayX = 0 + ssr.getX();
                            videoImage.i_overlayY = 0 + ssr.getY();
                            videoImage.i_width = ssr.getWidth();
                            videoImage.i_height = ssr.getHeight();
                            videoImage.scale = ssr.scale;
                            videoImage.rotate = ssr.rotate;
                            videoImage.trans = ssr.trans;
                            if (glSurfaceView != null) {
                                videoImage.storeSurfaceW = glSurfaceView.getWidth();
                                videoImage.storeSurfaceH = glSurfaceView.getHeight();
                            }
                            // Text stickers also keep their drawer state in a TextDrawSaver, which
                            // doDraft uses to rebuild editable text. Their lane row is read from
                            // the text lane rather than the sticker lane.
                            if (stickerById.sticker instanceof MvSmallTextSticker3) {
                                videoImage.textDrawSaver = new TextDrawSaver(((MvSmallTextSticker3) (stickerById.sticker)).getTextDrawer());
                                if (videoTxt != null) {
                                    videoImage.itemY = videoTxt.getItemYById(ssr.stickerId);
                                }
                            } else {
                                if (videoSticker != null) {
                                    videoImage.itemY = videoSticker.getItemYById(ssr.stickerId);
                                }
                            }
                            save.imags.add(videoImage);
                        }
                        // The bitmap that preSaveSticker attached to the entry is detached and
                        // recycled once the entry has been written.
                        Bitmap stickerBmp = ssr.getStickerBmp();
                        if (stickerBmp != null) {
                            ssr.setStickerBmp(null);
                            if (!stickerBmp.isRecycled()) {
                                stickerBmp.recycle();
                            }
                        }
                    }
                }
            }
        }
        // For export, the player is released and isReleseMediaPlayer is set, so onResume restores
        // the music and restarts playback on return. For a draft, the entry is stored under
        // "draft_" plus the current ms and the screen closes.
        if (normalSave) {
            intent.putExtra("param", save);
            if (player != null) {
                isReleseMediaPlayer = true;
                player.release();
                System.gc();
            }
            if (!shared) {
                shared = true;
                PointEventUtil.pointItemEvent(this, "CommonRate", "Edit2Share", "share");
            }
            startActivity(intent);
        } else {
            DraftActivity.DraftEntity draftEntity = new DraftActivity.DraftEntity(save, "draft_" + System.currentTimeMillis(), System.currentTimeMillis());
            DraftUtil.saveDraft(this, draftEntity, draftEntity.getName());
            normalSave = true;
            finish();
        }
    }

    /**
     * Writes the stickers into a recreated cache folder.
     *
     * @return the saved sticker resources, or null without a sticker canvas
     */
    private List<MvSingleStickerRes> preSaveSticker(SaverParam save) {
        // Sticker files go to a tmp folder inside a hidden folder named after the app under the
        // app cache directory, which is made again before each save.
        String dirPath = String.format("%s/.%s/tmp", getApplicationContext().getCacheDir().toString(), getResources().getString(R.string.app_name));
        File file = new File(dirPath);
        try {
            if (!file.exists()) {
                file.mkdirs();
            } else {
                file.delete();
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // Stickers are rendered against the size of the area they were placed on. That is the GL
        // surface's measured size when it has layout params, otherwise the screen width and the
        // height the ratio gives. The second check covers a surface that has not been laid out yet
        // and reads 0. Example: a 1080 px screen with ratio 0.5625 gives 1080 x 1920.
        int containerWidth = ScreenInfoUtil.screenWidth(this);
        int containerHeight = (int) (containerWidth / currentRadio);
        if (glSurfaceView != null && glSurfaceView.getLayoutParams() != null) {
            containerWidth = glSurfaceView.getWidth();
            containerHeight = glSurfaceView.getHeight();
        }

        if (containerWidth <= 0 || containerHeight <= 0) {
            containerWidth = ScreenInfoUtil.screenWidth(this);
            containerHeight = (int) (containerWidth / currentRadio);
        }
        if (stickerControl != null && stickerControl.getSfcView_faces() != null) {
            // save.videoWidth must already be set, since the export width is passed as the output
            // size; saveMethod computes it before calling this.
            return stickerControl.getSfcView_faces().saveStickerToSD(getApplicationContext(), dirPath, "video_sticker", containerWidth, containerHeight, save.videoWidth, null);
        }
        return null;
    }

    /**
     * Builds the GL surface, renderer and main player, then sizes the surface. With no media it
     * returns at once, leaving glSurfaceView, render and player null. For a draft, the ratio comes
     * from its saved export size, so 1280 x 720 gives 1.78; otherwise the first clip's display
     * ratio is used.
     */
    private void initPlayer() {
        try {
            if (videoMedia == null || videoMedia.size() == 0) {
                return;
            }
            glSurfaceView = findViewById(R.id.video_surface);
            glParent = findViewById(R.id.gl_parent);
            render = new VideoRender(glSurfaceView);
            render.setBgColor(Color.TRANSPARENT);
            player = new Player(this);
            configRenderComponet(player);
            if (draftParam != null) {
                currentRadio = (float) draftParam.videoWidth / draftParam.videoHeight;
            } else {
                currentRadio = videoMedia.get(0).getShowRadio();
            }
            if (currentRadio <= 0) {
                currentRadio = 1;
            }
            updateRatio();
            // The data source is set 50 ms later, after updateRatio has applied the new surface
            // size. The lanes then get the width of its duration.
            new Handler().postDelayed(() -> {
                player.setDataSource(videoMedia);
                updateNewOpWidth();
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Total horizontal scroll of the thumbnail strip in pixels, summed from every onScrolled dx.
     * Divided by widthPerDPP and multiplied by DPP it gives the play time in ms. The lanes and the
     * two convert methods use it as the shared timeline offset.
     */
    private int preScrollX = 0;

    private void initRvVP() {
        rvVP.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvVP.addItemDecoration(new VPItemDecoration(pd, (int) getResources().getDimension(R.dimen.preview_pointer_height)));
        rvVP.setAdapter(vpAdapter = new VPAdapter(videoMedia).setListener(this));
        // Scrolling the strip drives playback. Any scroll state change pauses the player. Each
        // drag step (state 1, SCROLL_STATE_DRAGGING) seeks to the time under the centre, and
        // reaching idle (state 0) calls lastSeek for the final position.
        rvVP.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (player.isPlaying()) {
                    player.pause();
                }
                if (newState == 0) {
                    // Example: preScrollX of 2.5 times widthPerDPP seeks to 2.5 times DPP ms.
                    player.lastSeek((long) (((float) preScrollX) / VPAdapter.widthPerDPP * VPAdapter.DPP));
                    if (cms != null) {
                        cms.setText(Utils.getTimeString(player.getCurrentPosition()));
                    }
                }
                LogVideo.logE("tag", "onScrollStateChangedL:" + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                preScrollX += dx;
                // Every lane is shifted by -dx so its items stay lined up with the strip pixels
                // above them.
                if (effectLayout != null) {
                    effectLayout.updateLocation(-dx);
                }
                if (musicLayout != null) {
                    musicLayout.updateLocation(-dx);
                }
                if (videoTxt != null) {
                    videoTxt.updateLocation(-dx);
                }
                if (videoSticker != null) {
                    videoSticker.updateLocation(-dx);
                }
                if (recyclerView.getScrollState() == 1) {
                    player.seekTo((long) (((float) preScrollX) / VPAdapter.widthPerDPP * VPAdapter.DPP));
                    if (cms != null) {
                        cms.setText(Utils.getTimeString(player.getCurrentPosition()));
                    }
                }
                LogVideo.logE("tag", "onScrolled dx:" + dx + "  dy:" + dy);
            }
        });
    }

    /**
     * Wires the sticker canvas to an MvStickerControl and the shared MvVideoStickerManager
     * instance. The text editor draws onto the same canvas and receives sticker state calls. The
     * control is handed to the text and sticker lanes, and finishAddText and finishEditText arrive
     * through the callback set last.
     */
    private void initStickerCanvas() {
        MvGifStickerCanvasView sfcView_faces = findViewById(R.id.sticker_canvas);
        stickerControl = new MvStickerControl(sfcView_faces);
        videoStickerManager = MvVideoStickerManager.getInstance();
        stickerControl.setStickerManager(videoStickerManager);
        instaTextView3 = findViewById(R.id.insta_text_view);
        instaTextView3.getShowTextView().setStickerCanvasView(sfcView_faces);
        stickerControl.addStickerStateCallSpreader(instaTextView3.getShowTextView());
        if (videoTxt != null) {
            videoTxt.setStickerConrol(stickerControl);
        }
        if (videoSticker != null) {
            videoSticker.setStickerConrol(stickerControl);
        }
        instaTextView3.setFinishAddTextCall(this);
    }

    /**
     * Picks the media source. Clips handed over in the picker's static list are copied, and that
     * list is cleared and nulled so they are taken only once. Otherwise the "draft" extra supplies
     * the clips. With neither, a toast is shown and the screen finishes with videoMedia left null.
     */
    private void checkMedia() {
        if (MediaPickerActivity.galleryMedias != null && MediaPickerActivity.galleryMedias.size() > 0) {
            videoMedia = new ArrayList<>();
            videoMedia.addAll(MediaPickerActivity.galleryMedias);
            MediaPickerActivity.galleryMedias.clear();
            MediaPickerActivity.galleryMedias = null;
        } else {
            draftParam = getIntent().getParcelableExtra("draft");
            if (draftParam != null) {
                videoMedia = new ArrayList<>();
                if (draftParam.medias != null) {
                    videoMedia.addAll(draftParam.medias);
                }
            } else {
                Toast.makeText(this, "please select Video or Image", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Connects a player to the renderer as its texture, GL operation and media source, and
     * registers this activity for its play state. Panels can bind their own player through
     * clipPlayer, so each gone callback calls this again with the main player.
     */
    private void configRenderComponet(Player player) {
        player.setiPlayState(this);
        render.setOuterTexture(player);
        render.addGLOP(player);
        render.setMediaCube(player);
        render.setMediaTexture(player);
    }

    /**
     * Finds the strip and the four lanes, links each lane to the strip through setBro and sets the
     * effect lane's height. Tapping a closed music, text or sticker lane opens it and closes the
     * others through openOneOp; a tap on the effect lane does nothing.
     */
    private void newOp() {
        rvVP = findViewById(R.id.vp_rv);
        effectLayout = findViewById(R.id.id_effectLayout);
        ViewGroup.LayoutParams opLayoutParams = effectLayout.getLayoutParams();
        if (opLayoutParams != null) {
            opLayoutParams.height = (int) effectLayout.getNowHeight(this);
            effectLayout.setLayoutParams(opLayoutParams);
        }
        effectLayout.setBro(rvVP);

        musicLayout = findViewById(R.id.musicLayout);
        musicLayout.setBro(rvVP);
        musicLayout.setListener(this);

        videoTxt = findViewById(R.id.txtLayout);
        videoTxt.setBro(rvVP);
        videoTxt.setIEffectInterface(this);

        videoSticker = findViewById(R.id.stickerLayout);
        videoSticker.setBro(rvVP);
        videoSticker.setIEffectInterface(this);

        //effect
        effectLayout.setOnClickListener(v -> {

        });

        //music
        musicLayout.setOnClickListener(v -> {
            if (!musicLayout.isOpen()) {
                openOneOp(1);
                updateSurfaceWidth();
            }
        });

        //text
        videoTxt.setOnClickListener(v -> {
            if (!videoTxt.isOpen()) {
                openOneOp(2);
                updateSurfaceWidth();
            }
        });

        //sticker
        videoSticker.setOnClickListener(v -> {
            if (!videoSticker.isOpen()) {
                openOneOp(3);
                updateSurfaceWidth();
            }
        });
    }

    /**
     * Sum of the current heights of the lanes that are visible; hidden lanes add nothing.
     */
    private int getNewOpHeight() {
        int h = 0;
        if (effectLayout != null && effectLayout.getVisibility() == View.VISIBLE) {
            h += effectLayout.getNowHeight(this);
        }
        if (musicLayout != null && musicLayout.getVisibility() == View.VISIBLE) {
            h += musicLayout.getNowHeight(this);
        }
        if (videoTxt != null && videoTxt.getVisibility() == View.VISIBLE) {
            h += videoTxt.getNowHeight(this);
        }
        if (videoSticker != null && videoSticker.getVisibility() == View.VISIBLE) {
            h += videoSticker.getNowHeight(this);
        }
        return h;
    }

    @Override
    public void musicLayoutItem(MusicItem item) {
        onMusic(item);
    }

    /**
     * Dragging a music item pauses playback. musicItemMoved then seeks to the same time once the
     * drag ends.
     */
    @Override
    public void musicItemMoving() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void musicItemMoved() {
        if (player != null) {
            player.seekTo(player.getCurrentPosition());
        }
    }

    /**
     * Keeps at most one of the music, text and sticker lanes open. All three are closed, then 1, 2
     * or 3 reopens music, text or sticker; any other value leaves all three closed.
     */
    public void openOneOp(int oppos) {
        if (musicLayout != null) {
            musicLayout.setOpen(false);
        }
        if (videoTxt != null) {
            videoTxt.setOpen(false);
        }
        if (videoSticker != null) {
            videoSticker.setOpen(false);
        }
        if (oppos == 1) {
            if (musicLayout != null) {
                musicLayout.setOpen(true);
            }
        } else if (oppos == 2) {
            if (videoTxt != null) {
                videoTxt.setOpen(true);
            }
        } else if (oppos == 3) {
            if (videoSticker != null) {
                videoSticker.setOpen(true);
            }
        }
    }

    /**
     * Widens every lane to the timeline length plus one screen width, which is the pd padding at
     * both ends, so the end of the media can still be scrolled to the centre. Example: a duration
     * that maps to 3000 px on a 1080 px screen gives 4080 px lanes. Nothing changes while the
     * duration is negative.
     */
    private void updateNewOpWidth() {
        if (player != null && player.getDuration() >= 0) {
            //需要加上屏幕的宽度
            int newOpWidth = (int) ((VPAdapter.timeToDistance(player.getDuration())) + ScreenInfoUtil.screenWidth(this));
            setViewWidth(newOpWidth, effectLayout);
            setViewWidth(newOpWidth, musicLayout);
            setViewWidth(newOpWidth, videoTxt);
            setViewWidth(newOpWidth, videoSticker);
        }
    }

    /**
     * A view without layout params yet is left as it is.
     */
    private void setViewWidth(int newOpWidth, View v) {
        if (v != null) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp != null) {
                lp.width = newOpWidth;
                v.setLayoutParams(lp);
                v.invalidate();
            }
        }
    }

    /**
     * Runs when returning from the share screen after saveMethod released the player. Each music
     * item on the lane is added to the player again and playback restarts. The flag is cleared
     * first, so this happens once per save.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isReleseMediaPlayer) {
            isReleseMediaPlayer = false;
            if (player != null) {
                if (musicLayout != null && musicLayout.getCount() > 0) {
                    VideoMusic m = musicLayout;
                    List<MusicItem> ls = m.getItemsCopy();
                    for (MusicItem mi : ls) {
                        player.addMusic(mi.musicMedia);
                    }
                }
                player.start();
            }
        }
    }

    /**
     * Playback tick from the player. It acts only while the strip is idle, so it never fights a
     * user drag. It turns the current time into a strip offset and scrolls by its difference from
     * preScrollX; onScrolled adds that dx, so preScrollX then equals the new offset. Example: 1.5
     * times DPP ms gives 1.5 times widthPerDPP px. Negative offsets are ignored.
     */
    @Override
    public void updateTime(long currentMsec, long durationMillsec) {
        LogVideo.logE("Player", "currentMs:" + currentMsec + "  totalMs:" + durationMillsec);
        if (rvVP != null && rvVP.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            int newOpToX = (int) (((float) currentMsec) / VPAdapter.DPP * VPAdapter.widthPerDPP);
            LogVideo.logE("Tag", newOpToX + "    " + preScrollX);
            if (newOpToX < 0) {
                return;
            }
            rvVP.scrollBy(newOpToX - preScrollX, 0);
            // The effect and record panels keep their own timelines, so they are moved to the same
            // offset.
            if (effctView != null) {
                effctView.scrollMethod(newOpToX);
            }
            if (recordView != null) {
                recordView.scrollMethod(newOpToX);
            }
            if (cms != null) {
                cms.setText(Utils.getTimeString(currentMsec));
            }
            if (tms != null) {
                tms.setText(Utils.getTimeString(durationMillsec));
            }
            if (effctView != null) {
                effctView.setCurrentPlayMs((int) durationMillsec, (int) currentMsec);
            }
            if (effectShowManager != null) {
                effectShowManager.setCurrentPlayMs((int) durationMillsec, (int) currentMsec);
            }
            // The first idle tick after a draft restore pauses playback, once.
            if (draftParamRestore && draftParam != null) {
                if (player != null) {
                    player.pause();
                }
                draftParamRestore = false;
            }
        } else if (rvVP != null) {
            LogVideo.logE("Player", "uptaateTime erroe scroll state:" + rvVP.getScrollState());
        }
    }

    /**
     * Called when the player has a frame ready. clipAction false makes the renderer skip drawing;
     * true draws. The sticker canvas receives the same current position through setTime and
     * showSticker so overlays follow the video.
     */
    @Override
    public void playerRequestRender(final boolean clipAction) {
        if (render != null) {
            render.setWithoutDraw(!clipAction);
        }
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
        if (stickerControl != null && stickerControl.getSfcView_faces() instanceof MvGifStickerCanvasView) {
            ((MvGifStickerCanvasView) stickerControl.getSfcView_faces()).setTime((int) player.getCurrentPosition());
            stickerControl.showSticker((int) player.getCurrentPosition());
        }
        LogVideo.logE("Player", "playerRequestRender  draw?" + clipAction);
    }

    /**
     * Each clip carries its own filter type; switching clips applies it to the renderer.
     */
    @Override
    public void onCurMediaChange(BaseMedia media) {
        if (media != null) {
            if (render != null) {
                render.updateFilterColor(media.getFilterType());
            }
        }
    }

    @Override
    public void finishAddText(MvSticker sticker) {
        if (sticker != null) {
            textItem(sticker, null);
        }
    }

    /**
     * Registers a text sticker in the manager as Type_Text, selects it on the canvas and adds its
     * bitmap, then places its lane item through onTextDone. img is null for new text and the saved
     * image for a draft.
     */
    private void textItem(MvSticker sticker, MvVideoImage img) {
        MvVideoSticker txt = new MvVideoSticker();
        txt.StickerID = sticker.stickerId;
        txt.stickerType = MvVideoSticker.Type_Text;
        txt.stickerRes = null;
        txt.sticker = sticker;
        videoStickerManager.add(txt);
        if (stickerControl != null) {
            stickerControl.setCurSelSticker(sticker);
            Bitmap curStickerBitmap = sticker.getBitmap();
            if (curStickerBitmap != null) {
                stickerControl.addStickerBitmap(curStickerBitmap);
            }
        }
        onTextDone(txt, img);
    }

    /**
     * After an edit, the lane entry is marked so its icon is cropped again, and the control's
     * bitmap is replaced with the new render.
     */
    @Override
    public void finishEditText(MvSticker sticker) {
        if (videoStickerManager != null && sticker != null) {
            MvVideoSticker stickerById = videoStickerManager.getStickerById(sticker.stickerId);
            if (stickerById != null) {
                stickerById.isNeedReCropIcon = true;
            }
            if (stickerControl != null) {
                stickerControl.cleanStickerBitmap();
                Bitmap curStickerBitmap = sticker.getBitmap();
                if (curStickerBitmap != null) {
                    stickerControl.addStickerBitmap(curStickerBitmap);
                }
                stickerControl.setCurSelSticker(sticker);
            }
        }
    }

    /**
     * Builds the font list for text stickers from every font resource whose typeface loads,
     * skipping nulls. If an exception occurs, the list is not handed to MvInstaTextView3, and
     * onText calls this again when it finds no fonts.
     */
    private void tfList() {
        List<Typeface> ts = new LinkedList<>();
        try {
            MvFontManager mvFontManager = new MvFontManager(this);
            for (int i = 0; i < mvFontManager.getCount(); i++) {
                MvFontRes mvFontRes = mvFontManager.getRes(i);
                if (mvFontRes.getFontTypeface(getApplicationContext()) != null) {
                    ts.add(mvFontRes.getFontTypeface(getApplicationContext()));
                }
            }
            MvInstaTextView3.setTfList(ts);
        } catch (Exception e) {
        }
    }


    /**
     * Maps an x inside a lane to a timeline distance, and convertDistance2Coor maps it back; the
     * two are inverses. Example: pd 540 and preScrollX 300 map x 540 to distance 300, and distance
     * 0 to x 240.
     */
    @Override
    public float convertCoor2Distance(float coor) {
        return coor + preScrollX - pd;
    }

    @Override
    public float convertDistance2Coor(float distance) {
        return distance + pd - preScrollX;
    }

    /**
     * Hides the text, music and sticker lanes that no longer hold items. Always returns 0.
     */
    @Override
    public float updateLayout() {
        if (videoTxt.getVisibility() == View.VISIBLE && videoTxt.getCount() <= 0) {
            videoTxt.setVisibility(View.GONE);
            updateSurfaceWidth();
        }
        if (musicLayout.getVisibility() == View.VISIBLE && musicLayout.getCount() <= 0) {
            musicLayout.setVisibility(View.GONE);
            updateSurfaceWidth();
        }
        if (videoSticker.getVisibility() == View.VISIBLE && videoSticker.getCount() <= 0) {
            videoSticker.setVisibility(View.GONE);
            updateSurfaceWidth();
        }
        return 0;
    }

    /**
     * Sends a main tool button to its opener and logs a usage event named after it. bootomAttach
     * also uses it for a tool requested in the intent.
     */
    @Override
    public void mainFuncItem(MainFuncAdapter.MAINFUNC mainfunc) {
        switch (mainfunc) {
            case TRIM:
                onTrim();
                mPoint("trim");
                break;
            case MUSIC:
                onMusic(null);
                mPoint("music");
                break;
            case FILTER:
                onFilter();
                mPoint("filter");
                break;
            case EFFECT:
                onEffect();
                mPoint("effect");
                break;
            case TEXT:
                onText();
                mPoint("text");
                break;
            case STICKER:
                onSticker();
                mPoint("sticker");
                break;
            case SCALE:
                onFrame();
                mPoint("scale");
                break;
            case BACKGROUND:
                onBg();
                mPoint("background");
                break;
            case GIF:
                onGIf();
                mPoint("gif");
                break;
            case CROP:
                onCrop();
                mPoint("crop");
                break;
        }
    }

    public void mPoint(String s) {
        try {
            PointEventUtil.pointItemEvent(this, "MainFunc", "MainFunc", s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GIFs are picked in MaterialActivity page 1 and come back as a GIFMsg. Nothing opens while
     * the sticker bar is showing, when there is no player, or when the sticker lane already has 3
     * items at the current time.
     */
    private void onGIf() {
        if (stickerView != null && stickerView.getParent() != null) {
            return;
        }
        if (player != null) {
            if (videoSticker != null && videoSticker.getCountThisTime(player.getCurrentPosition()) >= 3) {
                Toast.makeText(this, "can not add item in this position", Toast.LENGTH_SHORT).show();
                return;
            }
            if (player.isPlaying()) {
                player.pause();
            }
        } else {
            return;
        }
        startActivity(new Intent(this, MaterialActivity.class).putExtra("material_page", 1));
    }

    /**
     * Adds the sticker bar under the main tool row, pinned between that row's bottom and the
     * parent's bottom, and hides the preview strip. It returns early when the bar is already
     * attached, when there is no player, or when 3 stickers already cover the current time.
     */
    @Override
    public void onSticker() {
        if (stickerView != null && stickerView.getParent() != null) {
            return;
        }
        if (player != null) {
            if (videoSticker != null && videoSticker.getCountThisTime(player.getCurrentPosition()) >= 3) {
                Toast.makeText(this, "can not add item in this position", Toast.LENGTH_SHORT).show();
                return;
            }
            if (player.isPlaying()) {
                player.pause();
            }
        } else {
            return;
        }
        stickerView = new VideoStickerBar(this);
        stickerView.setListener(this);
        stickerView.setId(View.generateViewId());
        ConstraintSet set = new ConstraintSet();
        bottomParent.addView(stickerView, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        set.clone(bottomParent);
        set.connect(stickerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(stickerView.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
        set.applyTo(bottomParent);
        if (pewViewP != null) {
            pewViewP.setVisibility(View.GONE);
        }
        updateSurfaceWidth();
    }

    /**
     * Opens the effect panel with the shared cover and effect containers, creating them when
     * missing, so saveMethod later reads the same objects. The undo and redo controls appear in
     * effectOp.
     */
    @Override
    public void onEffect() {
        if (effctView != null && effctView.getParent() != null) {
            return;
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        } else {
            return;
        }

        if (colorCoverContainer == null) {
            colorCoverContainer = new ColorCoverContainer();
        }
        if (effectShowManager == null) {
            effectShowManager = new EffectShowManager();
        }

        effctView = new EffectView(this, pd, videoMedia, player, preScrollX, colorCoverContainer, effectShowManager);
        effctView.setListener(this);
        effctView.setId(View.generateViewId());
        ConstraintSet set = new ConstraintSet();
        bottomParent.addView(effctView, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        set.clone(bottomParent);
        set.connect(effctView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(effctView.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
        set.applyTo(bottomParent);
        if (pewViewP != null) {
            pewViewP.setVisibility(View.GONE);
        }
        updateSurfaceWidth();
        if (effectOp != null) {
            effectOp.setVisibility(View.VISIBLE);
            effctView.configUnRedoView(effectOp);
        }
        // The tip shows only on first use. The preference is written before the tip appears, and
        // the post waits for full's layout; the tip is skipped if full still has zero height.
        if (TextUtils.isEmpty(MvPreferencesUtil.get(this, "new_ff_sp", "effect"))) {
            MvPreferencesUtil.save(this, "new_ff_sp", "effect", "effect");
            if (full != null) {
                full.post(new Runnable() {
                    @Override
                    public void run() {
                        if (full.getHeight() > 0) {
                            TipsView tip = new TipsView(VideoMainActivity.this);
                            tip.setView(R.layout.effect_tips);
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            lp.gravity = Gravity.BOTTOM;
                            full.addView(tip, lp);
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the voice record panel once RECORD_AUDIO is granted. Without it, only the permission
     * prompt appears, so opening the panel takes a second call.
     */
    private void onRecord() {
        PermissionsDispatcher permissionsDispatcher = new PermissionsDispatcher(this);
        permissionsDispatcher.setPermissionStringArray(new String[]{Manifest.permission.RECORD_AUDIO}, 19);
        if (!permissionsDispatcher.hasSelfPermissionsWithCheck()) {
            permissionsDispatcher.showPermissionPrompt();
            return;
        }
        if (recordView != null && recordView.getParent() != null) {
            return;
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        } else {
            return;
        }

        recordView = new RecordView(this, pd, videoMedia, player, preScrollX);
        recordView.setListener(this);
        recordView.setId(View.generateViewId());
        ConstraintSet set = new ConstraintSet();
        bottomParent.addView(recordView, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        set.clone(bottomParent);
        set.connect(recordView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(recordView.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
        set.applyTo(bottomParent);
        if (pewViewP != null) {
            pewViewP.setVisibility(View.GONE);
        }
        updateSurfaceWidth();
    }

    /**
     * The filter panel previews the current clip in its own player. It becomes playPause, so taps
     * on the surface drive it.
     */
    @Override
    public void onFilter() {
        if (filterView != null && filterView.getParent() != null) {
            return;
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        } else {
            return;
        }
        BaseMedia curMedia = player.getCurMedia();
        filterView = new FilterView(this, curMedia);
        filterView.setListener(this);
        playPause = filterView;
        filterView.createPlayer();
        filterView.setId(View.generateViewId());
        ConstraintSet set = new ConstraintSet();
        bottomParent.addView(filterView, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        set.clone(bottomParent);
        set.connect(filterView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(filterView.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
        set.applyTo(bottomParent);
        if (pewViewP != null) {
            pewViewP.setVisibility(View.GONE);
        }
        updateSurfaceWidth();
    }

    /**
     * Opens the per-clip panel for the tapped strip item, after seeking the main player to that
     * clip. SingleEdit is the view from the layout that the panel works with.
     */
    private void onSingle(int onPosition) {
        if (singleView != null && singleView.getParent() != null) {
            return;
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            player.seekToPosition(onPosition);
        } else {
            return;
        }
        singleView = new SingleView(this, (SingleEdit) findViewById(R.id.single_edit));
        playPause = singleView;
        singleView.setListener(this);
        singleView.setMedias(videoMedia, onPosition);
        singleView.setId(View.generateViewId());
        ConstraintSet set = new ConstraintSet();
        bottomParent.addView(singleView, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        set.clone(bottomParent);
        set.connect(singleView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(singleView.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
        set.applyTo(bottomParent);
        if (pewViewP != null) {
            pewViewP.setVisibility(View.GONE);
        }
        updateSurfaceWidth();
    }

    /**
     * Trims the clip that is current, or the last clip when none is. ClipView plays it in its own
     * player and becomes playPause.
     */
    @Override
    public void onTrim() {
        if (clipView != null && clipView.getParent() != null) {
            return;
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        } else {
            return;
        }
        BaseMedia curMedia = player.getCurMedia();
        if (curMedia == null && videoMedia.size() > 0) {
            curMedia = videoMedia.get(videoMedia.size() - 1);
        }
        if (curMedia == null) {
            Toast.makeText(this, "Please select a Media", Toast.LENGTH_SHORT).show();
            return;
        }
        clipView = new ClipView(this, curMedia);
        playPause = clipView;
        clipView.setListener(this);
        clipView.createPlayer();
        clipView.setId(View.generateViewId());
        ConstraintSet set = new ConstraintSet();
        bottomParent.addView(clipView, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        set.clone(bottomParent);
        set.connect(clipView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(clipView.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
        set.applyTo(bottomParent);
        if (pewViewP != null) {
            pewViewP.setVisibility(View.GONE);
        }
        updateSurfaceWidth();
    }

    /**
     * Mirrors the current clip horizontally. While paused, requestRender makes the change visible.
     */
    public void onFlip() {
        if (player == null) {
            return;
        }
        BaseMedia media = player.getCurMedia();
        if (media == null) {
            return;
        }
        media.sethFlip();
        if (!player.isPlaying()) {
            if (glSurfaceView != null) {
                glSurfaceView.requestRender();
            }
        }
    }

    @Override
    public void singleOldWithNewItem(BaseMedia oldM, final BaseMedia newM) {
        clipOldWithNewItem(oldM, newM);
    }

    @Override
    public void singleSeekToPosition(int position) {
        if (player != null) {
            player.seekToPosition(position);
        }
    }

    /**
     * Turns the current clip a quarter turn. A flipped clip gets 270 degrees instead of 90, which
     * is the same quarter turn in the other direction, because the mirror reverses the direction
     * on screen.
     */
    @Override
    public void onRotate() {
        if (player == null) {
            return;
        }
        BaseMedia media = player.getCurMedia();
        if (media == null) {
            return;
        }
        if (media.ishFlip()) {
            media.setRotation(media.getRotation() + 270);
        } else {
            media.setRotation(media.getRotation() + 90);
        }
        if (!player.isPlaying()) {
            if (glSurfaceView != null) {
                glSurfaceView.requestRender();
            }
        }
    }

    /**
     * Pauses playback and, unless 3 text items already cover the current time, opens the text
     * editor. If no fonts are loaded, it reloads them instead and adds nothing on this call.
     */
    @Override
    public void onText() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (player != null) {
            if (videoTxt != null && videoTxt.getCountThisTime(player.getCurrentPosition()) >= 3) {
                Toast.makeText(this, "can not add item in this position", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (instaTextView3 != null && MvInstaTextView3.getTfList() != null && MvInstaTextView3.getTfList().size() > 0) {
            instaTextView3.addText();
        } else {
            tfList();
        }
    }

    /**
     * The background panel is pinned only to the parent's bottom, with the current background
     * colour preselected.
     */
    private void onBg() {
        if (bgView != null && bgView.getParent() != null) {
            return;
        }
        bgView = new BgView(this, render.getBgColor());
        bgView.setListener(this);
        bgView.setId(View.generateViewId());
        ConstraintLayout.LayoutParams set = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        set.bottomToBottom = ConstraintSet.PARENT_ID;
        bottomParent.addView(bgView, set);
        if (pewViewP != null) {
            pewViewP.setVisibility(View.GONE);
        }
        updateSurfaceWidth();
    }

    /**
     * Volume applies only to video clips, so an image clip gets a toast. The panel plays the clip
     * in its own player and becomes playPause.
     */
    public void onVolume() {
        if (volumeView != null && volumeView.getParent() != null) {
            return;
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        } else {
            return;
        }
        BaseMedia curMedia = player.getCurMedia();
        if (!(curMedia instanceof VideoMedia)) {
            Toast.makeText(this, "Image can not adjust volume", Toast.LENGTH_SHORT).show();
            return;
        }
        volumeView = new VolumeView(this, curMedia);
        volumeView.setListener(this);
        playPause = volumeView;
        volumeView.createPlayer();
        volumeView.setId(View.generateViewId());
        ConstraintSet set = new ConstraintSet();
        bottomParent.addView(volumeView, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        set.clone(bottomParent);
        set.connect(volumeView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(volumeView.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
        set.applyTo(bottomParent);
        if (pewViewP != null) {
            pewViewP.setVisibility(View.GONE);
        }
        updateSurfaceWidth();
    }

    /**
     * Opens the aspect ratio panel. A choice of -1 means the original ratio: the current clip's
     * display ratio, or 1 when there is no clip. The surface is resized at once, and a player
     * position of -1 is followed by a seek to 50 ms.
     */
    private void onFrame() {
        if (frameView != null && frameView.getParent() != null) {
            return;
        }
        frameView = new FrameView(this, currentRadio);
        frameView.setListener(new FrameView.IListener() {
            @Override
            public void frameViewItem(float radio) {
                if (radio == -1) {
                    //origin
                    if (player == null || player.getCurMedia() == null) {
                        currentRadio = 1f;
                    } else {
                        currentRadio = player.getCurMedia().getShowRadio();
                    }
                } else {
                    currentRadio = radio;
                }
                try {
                    PointEventUtil.pointItemEvent(VideoMainActivity.this, "MainFunc", "SCALE", radio == -1 ? "ori" : "w:h = " + radio);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateRatio();
                if (player.getCurrentPosition() == -1) {
                    player.seekTo(50);
                }
            }

            @Override
            public void frameViewGone() {
                frameView = null;
                if (pewViewP != null) {
                    pewViewP.setVisibility(View.VISIBLE);
                }
                updateSurfaceWidth();
            }
        });
        frameView.setId(View.generateViewId());
        ConstraintLayout.LayoutParams set = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        set.bottomToBottom = ConstraintSet.PARENT_ID;
        bottomParent.addView(frameView, set);
        if (pewViewP != null) {
            pewViewP.setVisibility(View.GONE);
        }
        updateSurfaceWidth();
    }

    /**
     * Opens crop for the current clip, or the last clip when none is current, in a full-screen
     * CropView while the GL surface is hidden. The view is added after full's layout, and only if
     * full has a height. A second call while cropView exists only pauses playback. cropDispose
     * shows the surface again.
     */
    @Override
    public void onCrop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        } else {
            return;
        }
        if (cropView == null) {
            BaseMedia curMedia = player.getCurMedia();
            if (curMedia == null && videoMedia.size() > 0) {
                curMedia = videoMedia.get(videoMedia.size() - 1);
            }
            if (curMedia == null) {
                Toast.makeText(this, "Please select a Media", Toast.LENGTH_SHORT).show();
                return;
            }
            glSurfaceView.setVisibility(View.GONE);
            cropView = new CropView(this);
            cropView.setListener(this);
            if (full != null) {
                full.post(() -> {
                    if (full.getHeight() > 0) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        lp.gravity = Gravity.BOTTOM;
                        full.addView(cropView, lp);
                    }
                });
            }
            List<BaseMedia> crop = new ArrayList<>();
            crop.add(curMedia);
            cropView.play(crop);
        }
    }

    @Override
    public void cropDispose() {
        cropView = null;
        glSurfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Starting playback makes the new colour visible on the surface.
     */
    @Override
    public void bgViewItem(int bgColor) {
        render.setBgColor(bgColor);
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    @Override
    public void bgViewGone() {
        bgView = null;
        if (pewViewP != null) {
            pewViewP.setVisibility(View.VISIBLE);
        }
        updateSurfaceWidth();
    }

    /**
     * Closing a panel restores the strip, rebinds the renderer to the main player, and drops
     * playPause if it still points at this panel. volumeGone, musicViewGone, singleGone and
     * filterGone follow the same steps.
     */
    @Override
    public void clipViewGone() {
        clipView = null;
        if (pewViewP != null) {
            pewViewP.setVisibility(View.VISIBLE);
        }
        updateSurfaceWidth();
        configRenderComponet(player);
        if (playPause instanceof ClipView) {
            playPause = null;
        }
    }

    @Override
    public void clipPlayer(Player player) {
        if (player != null) {
            configRenderComponet(player);
        }
    }

    @Override
    public void clipRequestRender(boolean action) {
        playerRequestRender(action);
    }

    /**
     * After a trim, the strip is scrolled to 0, the shared offset and lanes are reset, and the
     * adapter is rebuilt from videoMedia. The player is told of the change in a post, after the
     * rebuild, and the lanes are then resized to the new duration.
     */
    @Override
    public void clipItemTrim(BaseMedia media) {
        if (rvVP != null && player != null) {
            //update adapter
            rvVP.scrollToPosition(0);
            preScrollXSet(preScrollX);
            rvVP.setAdapter(vpAdapter = new VPAdapter(videoMedia).setListener(this));
            rvVP.post(new Runnable() {
                @Override
                public void run() {
                    player.notifyItemChange(media);
                }
            });
            updateNewOpWidth();
        }
    }

    /**
     * Sets the shared offset to 0 and places each lane at pd, matching a strip scrolled back to
     * its start.
     */
    private void preScrollXSet(float toX) {
        preScrollX = 0;
        if (effectLayout != null) {
            effectLayout.outerUpdateX(pd - preScrollX);
        }
        if (musicLayout != null) {
            musicLayout.outerUpdateX(pd - preScrollX);
        }
        if (videoTxt != null) {
            videoTxt.outerUpdateX(pd - preScrollX);
        }
        if (videoSticker != null) {
            videoSticker.outerUpdateX(pd - preScrollX);
        }
    }

    /**
     * Inserts newM right after oldM, both in videoMedia and in the player after oldM's play index.
     * Nothing happens unless oldM is found in both.
     */
    @Override
    public void clipOldWithNewItem(BaseMedia oldM, final BaseMedia newM) {
        if (oldM != null && newM != null && rvVP != null && player != null) {
            //update adapter
            int indexO = videoMedia.indexOf(oldM);
            int playIdx = player.getMediaPlayIdx(oldM);
            if (indexO >= 0 && playIdx >= 0) {
                videoMedia.add(indexO + 1, newM);
                rvVP.scrollToPosition(0);
                preScrollXSet(preScrollX);
                rvVP.setAdapter(vpAdapter = new VPAdapter(videoMedia).setListener(this));
                rvVP.post(new Runnable() {
                    @Override
                    public void run() {
                        player.notifyItemInsertBehindIndex(newM, playIdx);
                    }
                });
                updateNewOpWidth();
            }
        }
    }

    /**
     * Removes a clip from the list and then from the player, refusing when it is the only clip
     * left. The strip is rebuilt from the start, and the lanes are resized to the shorter
     * duration.
     */
    @Override
    public void deleteMediaItem(BaseMedia media) {
        if (media == null) {
            return;
        }
        if (videoMedia.size() == 1) {
            Toast.makeText(this, "can not delete media any more", Toast.LENGTH_SHORT).show();
            return;
        }
        int indexO = videoMedia.indexOf(media);
        int playIdx = player.getMediaPlayIdx(media);
        if (indexO >= 0 && playIdx >= 0) {
            videoMedia.remove(media);
            rvVP.scrollToPosition(0);
            preScrollXSet(preScrollX);
            rvVP.setAdapter(vpAdapter = new VPAdapter(videoMedia).setListener(this));
            rvVP.post(new Runnable() {
                @Override
                public void run() {
                    player.notifyItemDelete(media);
                }
            });
            updateNewOpWidth();
        }
    }

    /**
     * Swaps two clips after a bounds check on both indexes. Example: from 0 and to 2 exchange the
     * first and third clips. The clip set itself stays the same, and the player swaps them in a
     * post after the adapter rebuild.
     */
    @Override
    public void onSingleMove(final int from, final int to) {
        if (from >= 0 && to >= 0 && from < videoMedia.size() && to < videoMedia.size() && player != null) {

            BaseMedia m = videoMedia.set(from, videoMedia.get(to));
            videoMedia.set(to, m);
            rvVP.scrollToPosition(0);
            preScrollXSet(preScrollX);
            rvVP.setAdapter(vpAdapter = new VPAdapter(videoMedia).setListener(this));
            rvVP.post(new Runnable() {
                @Override
                public void run() {
                    player.notifyItemMove(from, to);
                }
            });
        }
    }

    @Override
    public void singleGone() {
        singleView = null;
        if (pewViewP != null) {
            pewViewP.setVisibility(View.VISIBLE);
        }
        updateSurfaceWidth();
        configRenderComponet(player);
        if (playPause instanceof SingleView) {
            playPause = null;
        }
    }

    @Override
    public void onVPItem(BaseMedia st, int currentIndex) {
        onSingle(currentIndex);
    }

    @Override
    public void volumeGone() {
        volumeView = null;
        if (pewViewP != null) {
            pewViewP.setVisibility(View.VISIBLE);
        }
        updateSurfaceWidth();
        configRenderComponet(player);
        if (playPause instanceof VolumeView) {
            playPause = null;
        }
    }

    @Override
    public void musicViewGone() {
        musicView = null;
        if (pewViewP != null) {
            pewViewP.setVisibility(View.VISIBLE);
        }
        updateSurfaceWidth();
        configRenderComponet(player);
        if (playPause instanceof MusicView) {
            playPause = null;
        }
    }

    /**
     * Music picked on another screen arrives on the main thread as a MusicMsg.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicMsg(MusicMsg musicMsg) {
        if (musicMsg != null && musicMsg.musicMedia != null) {
            onMusicInsert(musicMsg.musicMedia);
        }
    }

    /**
     * Last clip from the record panel; saveMethod appends it to the saved music.
     */
    private MusicMedia recordedMusic = null;

    @Override
    public void onRecorded(MusicMedia recordedMusic) {
        this.recordedMusic = recordedMusic;
    }

    /**
     * Adds a copy of a track to the player and the music lane, making the lane visible and opening
     * it. A new track starts at the current play time; a draft track keeps its saved start and
     * row. The lane x is pd plus the start in pixels minus preScrollX, so a start of 2 DPP ms with
     * no scroll gives pd plus 2 widthPerDPP.
     */
    @Override
    public void onMusicInsert(MusicMedia musicMedia) {
        if (player == null || musicLayout == null || musicMedia == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        }
        if (musicLayout.getVisibility() == View.GONE) {
            musicLayout.setVisibility(View.VISIBLE);
        }
        if (!musicLayout.isOpen()) {
            openOneOp(1);
            updateSurfaceWidth();
            musicLayout.loadDragHint();
        }

        MusicMedia copy = musicMedia.copy();
        if (!copy.draftNeed) {
            copy.setTotalStart(player.getCurrentPosition());
        }
        if (copy.getType() != 35) {
            copy.setPath(new MusicStore(this).getStorePath(copy));
        }
        player.addMusic(copy);
        long startMs = copy.getTotalStart();
        long endMs = copy.getTotalStart() + copy.getCutDuration();
        float x = pd + (float) copy.getTotalStart() / VPAdapter.DPP * VPAdapter.widthPerDPP - preScrollX;
        float y = -1;
        if (copy.draftNeed) {
            y = copy.draftY;
        }
        MusicItem item = new MusicItem(copy, startMs, endMs, x, y);
        // Draft items are added at their saved place. New ones go through addItemWithCheck with
        // their length in pixels.
        if (copy.draftNeed) {
            musicLayout.addItem(item);
        } else
            musicLayout.addItemWithCheck(item, item.getX(), VPAdapter.timeToDistance(item.getEndMs() - item.getStartMs()));
    }

    /**
     * Shows the local music picker over the whole screen once full has a height.
     */
    @Override
    public void onMusicLocal() {
        if (musicLocalView != null && musicLocalView.getParent() != null) {
            return;
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        } else {
            return;
        }
        musicLocalView = new MusicLocal(this, this);
        musicLocalView.setListener(this);
        //全屏显示
        if (full != null) {
            full.post(new Runnable() {
                @Override
                public void run() {
                    if (full.getHeight() > 0) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        lp.gravity = Gravity.BOTTOM;
                        full.addView(musicLocalView, lp);
                    }
                }
            });
        }
    }

    @Override
    public void onMusicLocalGone() {
        musicLocalView = null;
    }

    /**
     * Redraws the lane and seeks to the current time, so playback continues from the same point
     * with the changed items.
     */
    @Override
    public void updateMusicLayout() {
        if (musicLayout != null) {
            musicLayout.invalidate();
        }
        if (player != null) {
            player.seekTo(player.getCurrentPosition());
        }
    }

    /**
     * The lane item is removed only when the player reports that it removed the track.
     * updateLayout then hides the lane if it is now empty.
     */
    @Override
    public void musicLayoutDeleteItem(MusicItem item) {
        if (player != null && player.removeMusicItem(item)) {
            if (musicLayout != null) {
                musicLayout.removeItem(item);
                musicLayout.invalidate();
                updateLayout();
            }
        }
    }

    @Override
    public void filterGone() {
        filterView = null;
        if (pewViewP != null) {
            pewViewP.setVisibility(View.VISIBLE);
        }
        updateSurfaceWidth();
        configRenderComponet(player);
        if (playPause instanceof FilterView) {
            playPause = null;
        }
    }

    /**
     * Applies a filter to the preview, redraws it when paused, and logs the filter name.
     */
    @Override
    public void filterItem(FilterRes res) {
        if (res != null && render != null) {
            render.updateFilterColor(res.getFilterType());
            if (player != null && !player.isPlaying() && glSurfaceView != null) {
                glSurfaceView.requestRender();
            }
            PointEventUtil.pointItemEvent(this, "MainFunc", "FILTER", res.getName());
        }
    }

    /**
     * Closing effects restores the strip and scrolls it to toX, the offset the panel ended on. The
     * post lets the layout change settle first.
     */
    @Override
    public void effectGone(final int toX) {
        if (pewViewP != null) {
            pewViewP.setVisibility(View.VISIBLE);
        }
        updateSurfaceWidth();
        rvVP.post(new Runnable() {
            @Override
            public void run() {
                rvVP.scrollBy(toX - preScrollX, 0);
            }
        });
        if (effectOp != null) {
            effectOp.setVisibility(View.GONE);
        }
    }

    /**
     * Adds an effect to the shared manager and hands the manager to the renderer. A null res only
     * hands it over again, which doDraft uses after loading saved effects. With a non-null res,
     * effectShowManager must already exist.
     */
    @Override
    public void effectItem(MvSpecialEffectRes res) {
        if (res != null) {
            effectShowManager.add(res);
            PointEventUtil.pointItemEvent(this, "MainFunc", "EFFECT", res.getName());
        }
        if (render != null) {
            render.addEffect(effectShowManager);
        }
    }

    /**
     * Places a chosen image sticker on the canvas. The image comes from the app assets or from a
     * file, depending on its location type, and missing or recycled images are skipped. A draft
     * image (img not null) is placed with its saved surface size and the res's transform;
     * otherwise the current surface size is used. Only a sticker with a positive id is registered
     * and given a lane item. The usage event is logged when posFromFrequent is not -1.
     */
    @Override
    public void onStickerItemClicked(MvBaseRes res, int posFromFrequent, MvVideoImage img) {
        if (!(res instanceof MvStickerRes)) {
            return;
        }
        MvStickerRes mvSticker = (MvStickerRes) res;
        Bitmap newstickerBmp;
        if (mvSticker.getImageType() == MvBaseRes.LocationType.ASSERT) {
            newstickerBmp = BitmapUtils.getImageFromAssetsFile(getResources(), mvSticker.getImageFileName());
        } else {
            newstickerBmp = BitmapUtils.getImageFromSDFile(this, mvSticker.getImageFileName());
        }
        if (newstickerBmp == null || newstickerBmp.isRecycled()) {
            return;
        }
        if (stickerControl == null || videoStickerManager == null) {
            return;
        }
        MvSticker sticker = null;
        if (img != null) {
            sticker = stickerControl.addSticker(newstickerBmp, (int) img.storeSurfaceW, (int) img.storeSurfaceH, mvSticker.trans, mvSticker.rotate, mvSticker.scale);
        } else {
            sticker = stickerControl.addSticker(newstickerBmp, glSurfaceView.getWidth(), glSurfaceView.getHeight());
        }
        if (sticker != null && videoStickerManager != null && sticker.stickerId > 0) {
            MvVideoSticker txt = new MvVideoSticker();
            txt.StickerID = sticker.stickerId;
            txt.stickerRes = mvSticker;
            txt.sticker = sticker;
            videoStickerManager.add(txt);
            stickerControl.setCurSelSticker(sticker);
            onStickerDone(txt, img);
        }
        if (posFromFrequent != -1) {
            try {
                PointEventUtil.pointItemEvent(this, "MainFunc", "STICKER", mvSticker.getGroup_name());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GIFMsg event) {
        if (event != null && !TextUtils.isEmpty(event.path)) {
            onGIfItem(event.path, null);
        }
    }

    /**
     * Adds a GIF sticker, either from a GIFMsg path or from a saved VideoGif, then registers it as
     * Type_Gif and places its lane item. backCheck afterwards closes the topmost open tool panel.
     */
    private void onGIfItem(String gifPath, VideoGif gif) {
        MvSticker sticker;
        if (gif != null) {
            sticker = stickerControl.addGifSticker(this, 1, gifPath, (int) gif.storeSurfaceW, (int) gif.storeSurfaceH, gif.trans, gif.rotate, gif.scale);
        } else {
            sticker = stickerControl.addGifSticker(this, 1, gifPath, glSurfaceView.getWidth(), glSurfaceView.getHeight());
        }
        if (sticker != null && videoStickerManager != null && sticker.stickerId > 0) {
            MvVideoSticker txt = new MvVideoSticker();
            txt.StickerID = sticker.stickerId;
            txt.stickerRes = null;
            txt.sticker = sticker;
            txt.stickerType = MvVideoSticker.Type_Gif;
            videoStickerManager.add(txt);
            stickerControl.setCurSelSticker(sticker);
            onStickerDone(txt, gif);
            backCheck();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StickerMsg event) {
        // Only MODE_ADD opens the sticker bar.
        if (event != null && event.mode == StickerMsg.MODE_ADD) {
            onSticker();
        }
    }

    /**
     * The sticker bar is gone, so the preview strip is shown again.
     */
    @Override
    public void onStickerGone() {
        stickerView = null;
        if (pewViewP != null) {
            pewViewP.setVisibility(View.VISIBLE);
        }
        updateSurfaceWidth();
    }

    @Override
    public void onMusic() {
    }

    /**
     * Sticker material is browsed on MaterialActivity page 0; GIFs use page 1.
     */
    @Override
    public void onStickerStore() {
        startActivity(new Intent(this, MaterialActivity.class).putExtra("material_page", 0));
    }

    /**
     * The home play button shows only while playback is paused.
     */
    @Override
    public void playStart() {
        if (homePlayBtn != null) {
            homePlayBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void playPause() {
        if (homePlayBtn != null) {
            homePlayBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaving the screen pauses the main player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Like effectGone: the strip comes back and scrolls to the offset the record panel reports.
     */
    @Override
    public void recordGone(final int args) {
        if (pewViewP != null) {
            pewViewP.setVisibility(View.VISIBLE);
        }
        updateSurfaceWidth();
        rvVP.post(new Runnable() {
            @Override
            public void run() {
                rvVP.scrollBy(args - preScrollX, 0);
            }
        });
    }

    @Override
    public void onStickerSoreClick() {
    }

    /**
     * Releases the main player and leaves EventBus when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        EventBus.getDefault().unregister(this);
        LogVideo.logE("onDestroy", "Main onDestroy");
    }

    /**
     * Back first closes the topmost tool panel. Only when none is open does the exit dialog
     * appear, and both paths consume the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backCheck()) {
                return true;
            }
            new ExitDialog(new ExitDialog.IOP() {
                @Override
                public void sure() {
                    try {
                        if (backAd != null && backAd.isLoaded()) {
                            backAd.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }

                @Override
                public void cancel() {
                }
            }, this).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes at most one open panel per call, checked in a fixed order from crop to record, and
     * reports whether it closed one. A panel counts as open only while it is attached to a parent.
     */
    private boolean backCheck() {
        if (cropView != null && cropView.getParent() != null) {
            cropView.dispose();
            cropView = null;
            return true;
        }
        if (bgView != null && bgView.getParent() != null) {
            bgView.dispose();
            bgView = null;
            return true;
        }
        if (clipView != null && clipView.getParent() != null) {
            clipView.dispose();
            clipView = null;
            return true;
        }
        if (singleView != null && singleView.getParent() != null) {
            singleView.dispose();
            singleView = null;
            return true;
        }
        if (volumeView != null && volumeView.getParent() != null) {
            volumeView.dispose();
            volumeView = null;
            return true;
        }
        if (musicView != null && musicView.getParent() != null) {
            musicView.dispose();
            musicView = null;
            return true;
        }
        if (musicLocalView != null && musicLocalView.getParent() != null) {
            musicLocalView.dispose();
            musicLocalView = null;
            return true;
        }
        if (filterView != null && filterView.getParent() != null) {
            filterView.dispose();
            filterView = null;
            return true;
        }
        if (effctView != null && effctView.getParent() != null) {
            effctView.dispose();
            effctView = null;
            return true;
        }
        if (recordView != null && recordView.getParent() != null) {
            recordView.dispose();
            recordView = null;
            return true;
        }
        return false;
    }

    /**
     * Fits the GL surface's parent to the ratio inside the height left after subtracting 282 dp,
     * the status bar and, when shown, the ad. When the ratio is wider than that room, the surface
     * takes the full width; otherwise it takes the full room height. Example with a 1080 x 1200
     * room (threshold 0.9): 16:9 gives 1080 x 607, and 9:16 gives 675 x 1200. Params are set only
     * when the size changes.
     */
    private void updateRatio() {
        ViewGroup.LayoutParams lp = glParent.getLayoutParams();
        if (lp instanceof ConstraintLayout.LayoutParams) {
            int screenWidth = ScreenInfoUtil.screenWidth(this);
            int screenHeight = ScreenInfoUtil.screenHeight(this);
            int glWidth;
            int glHeight;
            int activityHeight = screenHeight - SizeUtils.dp2px(282) - BarUtils.getStatusBarHeight();
            if (adIsShow) {
                activityHeight -= adContainer.getHeight();
            }
            if (currentRadio > ((float) screenWidth / activityHeight)) {
                glWidth = screenWidth;
                glHeight = (int) (screenWidth / currentRadio);
            } else {
                glWidth = (int) (activityHeight * currentRadio);
                glHeight = activityHeight;
            }
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) lp;
            if (glWidth == params.width && glHeight == params.height) {

            } else {
                params.width = glWidth;
                params.height = glHeight;
                glParent.setLayoutParams(params);
            }
        }
    }

    /**
     * Places a text item on the text lane, showing and opening the lane first. A draft image
     * supplies the saved start, end and row. New text spans from the current time to the end of
     * the media at row -1, and addItemWithCheck gets its length in pixels.
     */
    private void onTextDone(MvVideoSticker txt, MvVideoImage img) {
        if (txt == null) {
            return;
        }
        if (player != null && videoTxt != null) {
            if (videoTxt.getVisibility() == View.GONE) {
                videoTxt.setVisibility(View.VISIBLE);
            }
            if (!videoTxt.isOpen()) {
                openOneOp(2);
                updateSurfaceWidth();
            }
            if (img != null) {
                TxtItem item = new TxtItem(txt, (long) img.i_startMSec, (long) img.i_endMSec, pd + img.i_startMSec / VPAdapter.DPP * VPAdapter.widthPerDPP - preScrollX, img.itemY);
                videoTxt.addItem(item);
            } else {
                TxtItem item = new TxtItem(txt, player.getCurrentPosition(), player.getDuration(), pd + ((float) player.getCurrentPosition() / VPAdapter.DPP * VPAdapter.widthPerDPP) - preScrollX, -1);
                videoTxt.addItemWithCheck(item, item.getX(), VPAdapter.timeToDistance(item.getEndMs() - item.getStartMs()));
            }
        }
    }

    /**
     * Places a sticker item on the sticker lane in the same way. A draft passes the saved
     * MvVideoImage or VideoGif timing and row.
     */
    private void onStickerDone(MvVideoSticker txt, MvVideoImage img) {
        if (txt == null) {
            return;
        }
        if (player != null && videoTxt != null) {
            if (videoSticker.getVisibility() == View.GONE) {
                videoSticker.setVisibility(View.VISIBLE);
            }
            if (!videoSticker.isOpen()) {
                openOneOp(3);
                updateSurfaceWidth();
            }
            if (img != null) {
                StickerItem item = new StickerItem(txt, (long) img.i_startMSec, (long) img.i_endMSec, pd + img.i_startMSec / VPAdapter.DPP * VPAdapter.widthPerDPP - preScrollX, img.itemY);
                videoSticker.addItem(item);
            } else {
                StickerItem item = new StickerItem(txt, player.getCurrentPosition(), player.getDuration(), pd + ((float) player.getCurrentPosition() / VPAdapter.DPP * VPAdapter.widthPerDPP) - preScrollX, -1);
                videoSticker.addItemWithCheck(item, item.getX(), VPAdapter.timeToDistance(item.getEndMs() - item.getStartMs()));
            }
        }
    }

    /**
     * Opens the music panel for an existing lane item, or for a new track when item is null. A new
     * track is refused once 3 music items cover the current time.
     */
    public void onMusic(MusicItem item) {
        if (musicView != null && musicView.getParent() != null) {
            return;
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            if (item == null) {
                if (musicLayout != null && musicLayout.getCountThisTime(player.getCurrentPosition()) >= 3) {
                    Toast.makeText(this, "can not add item in this position", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {
            return;
        }
        musicView = new MusicView(this);
        playPause = musicView;
        musicView.setListener(this);
        musicView.setShow(item);
        musicView.setId(View.generateViewId());
        ConstraintSet set = new ConstraintSet();
        bottomParent.addView(musicView, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        set.clone(bottomParent);
        set.connect(musicView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(musicView.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
        set.applyTo(bottomParent);
        if (pewViewP != null) {
            pewViewP.setVisibility(View.GONE);
        }
        updateSurfaceWidth();
    }

    private void updateSurfaceWidth() {
    }

}
