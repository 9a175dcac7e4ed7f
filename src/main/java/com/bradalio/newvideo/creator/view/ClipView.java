/*
 * A full-screen editing panel for one media item. For a video it shows a thumbnail strip, a range
 * control and trim/cut/split tabs; for an image it shows a 0–10 s duration slider. The range
 * control reports handle positions as fractions of the uncut length through the RangeListener
 * methods, which store them in the trim/cut/split fields and refresh the time labels. createPlayer
 * builds a Player over a full-length copy of the video, and updateTime and start keep playback
 * inside the chosen region. On confirm, videoSure or the image branch checks the 1 s minimum,
 * calls dispose, then writes the new start, end or duration into the media and reports it to the
 * listener.
 */
package com.bradalio.newvideo.creator.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.ImageMedia;
import com.bradalio.newvideo.creator.play.Player;
import com.bradalio.newvideo.creator.play.VideoMedia;
import com.bradalio.newvideo.creator.utils.GlidePeriewIconModel;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 裁剪
 */

public class ClipView extends FrameLayout implements ClipViewRange.RangeListener, Player.IPlayer, IPlayPause {

    /**
     * The modes differ in what videoSure keeps: trim keeps the span between the handles, cut drops
     * the span between them, and split divides the clip at one point.
     */
    public static final int MODE_TRIM = 0;
    public static final int MODE_CUT = 1;
    public static final int MODE_SPLIT = 2;

    /**
     * In milliseconds; videoSure compares it with player.getDuration() multiplied by a piece's
     * fraction.
     */
    public static final long MIN_PIECE_DURATION = 1000; // 1s
    private int clipMode = MODE_TRIM;
    private ClipViewRange clipViewRange;

    private Player player;

    private ClipViewListener listener;

    private BaseMedia media;

    private BaseMedia mediaCopy;

    /**
     * Live trim handle positions as fractions 0..1 of the uncut duration, written by trimRange.
     */
    private float trimL = 0;
    private float trimR = 1;

    /**
     * Trim fractions taken from the media's existing start and end; the trim tab restores these,
     * not the last dragged handles.
     */
    private float trimLD = 0;
    private float trimRD = 1;


    /**
     * Cut fractions; the cut tab resets them to 0.25 and 0.75 each time it is entered.
     */
    private float cutL = 0.25f;
    private float cutR = 0.75f;

    /**
     * Split point as a fraction of the uncut duration, written by clipPos.
     */
    private float clipP = 0.5f;

    @Override
    public void onCurMediaChange(BaseMedia curMedia) {
    }


    @interface ClipMode {
    }


    /**
     * media is assigned before init because init picks the video or image branch by its type.
     */
    public ClipView(Context context, BaseMedia media) {
        super(context);
        this.media = media;
        init(context);
    }


    /**
     * media stays null here, so init wires only the cancel and confirm buttons and neither panel
     * branch runs.
     */
    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Mode tabs; they are only assigned for video media, so setstate null-checks them.
     */
    TextView trim;
    TextView cut;
    TextView split;
    /**
     * indicatorW (30 dp) is subtracted at half width so the indicator is centred under the
     * selected tab.
     */
    private View indicator;
    private int indicatorW;

    /**
     * Left time, total, right time labels, filled by the RangeListener methods once a player
     * exists.
     */
    private TextView showTxt1;
    private TextView showTxt2;
    private TextView showTxt3;

    private void init(Context context) {

        // Making the panel clickable lets it consume touches instead of passing them to views
        // beneath it.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_clip_view, this, true);


        indicatorW = (int) ScreenInfoUtil.dp2px(context, 30);

        // Cancel discards the panel without touching the media.
        findViewById(R.id.clip_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispose();
            }
        });

        findViewById(R.id.clip_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (media instanceof VideoMedia) {
                    videoSure();
                }
                if (media instanceof ImageMedia) {
                    // The slider can yield 0 s (progress below 10), which is rejected here and the
                    // panel stays open.
                    if (durationProgress <= 0) {
                        Toast.makeText(getContext(), "image duration is at least 1s", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    dispose();
                    // Seconds become milliseconds, so a slider value of 4 sets a duration of 4000.
                    media.setDuration(durationProgress * 1000L);
                    if (listener != null)
                        listener.clipItemTrim(media);
                }
            }
        });


        View videoPanel = findViewById(R.id.video_panel);
        View imagePanel = findViewById(R.id.image_panel);

        if (media instanceof VideoMedia) {
            videoPanel.setVisibility(VISIBLE);
            imagePanel.setVisibility(GONE);
            clipViewRange = findViewById(R.id.clip_range);
            VideoMedia videoEditItem = (VideoMedia) media;
            // An end of -1 is replaced with the full length so the fractions are valid; start 2000
            // and end 8000 of 10000 give trim defaults 0.2 and 0.8.
            if (videoEditItem.getEnd() == -1) {
                videoEditItem.setEnd(videoEditItem.getNoCutDuration());
            }
            setTrimDefault(videoEditItem.getStart() / (float) videoEditItem.getNoCutDuration(), videoEditItem.getEnd() / (float) videoEditItem.getNoCutDuration());
            clipViewRange.setListener(this);
            clipViewRange.setClipMode(ClipView.MODE_TRIM);

            ImageView image_1 = findViewById(R.id.s_i_1);
            ImageView image_2 = findViewById(R.id.s_i_2);
            ImageView image_3 = findViewById(R.id.s_i_3);
            ImageView image_4 = findViewById(R.id.s_i_4);
            ImageView image_5 = findViewById(R.id.s_i_5);
            ImageView image_6 = findViewById(R.id.s_i_6);
            ImageView image_7 = findViewById(R.id.s_i_7);
            ImageView image_8 = findViewById(R.id.s_i_8);

            // Strip width is the screen minus 40 dp; each of the eight thumbnails gets one eighth
            // of it.
            final int screenWidth = (int) (ScreenInfoUtil.screenWidth(context) - ScreenInfoUtil.dp2px(context, 40));
            // The copy is reset to the full range so the thumbnails cover the whole source, while
            // the edited media keeps its own start and end.
            final VideoMedia videoEditItemCopy = (VideoMedia) media.copy();
            videoEditItemCopy.setStart(0);
            videoEditItemCopy.setEnd(videoEditItemCopy.getNoCutDuration());

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.icon_load_d)
                    .error(R.mipmap.icon_load_d);

            // The eight requests differ only in the index argument 0 to 7; the shared count 8 and
            // width screenWidth / 8 tile the strip.
            Glide.with(context).load(new GlidePeriewIconModel(videoEditItemCopy, 0, 8, screenWidth / 8,-1)).apply(requestOptions).into(image_1);
            Glide.with(context).load(new GlidePeriewIconModel(videoEditItemCopy, 1, 8, screenWidth / 8,-1)).apply(requestOptions).into(image_2);
            Glide.with(context).load(new GlidePeriewIconModel(videoEditItemCopy, 2, 8, screenWidth / 8,-1)).apply(requestOptions).into(image_3);
            Glide.with(context).load(new GlidePeriewIconModel(videoEditItemCopy, 3, 8, screenWidth / 8,-1)).apply(requestOptions).into(image_4);
            Glide.with(context).load(new GlidePeriewIconModel(videoEditItemCopy, 4, 8, screenWidth / 8,-1)).apply(requestOptions).into(image_5);
            Glide.with(context).load(new GlidePeriewIconModel(videoEditItemCopy, 5, 8, screenWidth / 8,-1)).apply(requestOptions).into(image_6);
            Glide.with(context).load(new GlidePeriewIconModel(videoEditItemCopy, 6, 8, screenWidth / 8,-1)).apply(requestOptions).into(image_7);
            Glide.with(context).load(new GlidePeriewIconModel(videoEditItemCopy, 7, 8, screenWidth / 8,-1)).apply(requestOptions).into(image_8);

            trim = findViewById(R.id.tv_trim);
            cut = findViewById(R.id.tv_cut);
            split = findViewById(R.id.tv_split);

            setstate(MODE_TRIM);
            indicator = findViewById(R.id.clip_idi);
            // Posted so it runs after layout, when getLeft/getRight hold real values; only the
            // trim centre also places the indicator, since trim is the starting mode.
            trim.post(new Runnable() {
                @Override
                public void run() {
                    tcx = (trim.getLeft() + trim.getRight()) / 2;
                    if (indicator != null) {
                        indicator.setX(tcx - indicatorW / 2.0f);
                    }
                }
            });

            // The cut and split centres are only stored for later indicator animations.
            cut.post(new Runnable() {
                @Override
                public void run() {
                    ccx = (cut.getLeft() + cut.getRight()) / 2;
                }
            });

            split.post(new Runnable() {
                @Override
                public void run() {
                    scx = (split.getLeft() + split.getRight()) / 2;
                }
            });

            // Each tab acts only when the mode changes, moves the indicator, tells the range
            // control and resets that mode's fractions and labels.
            trim.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clipMode != MODE_TRIM) {
                        setstate(MODE_TRIM);
                        ani(tcx - indicatorW / 2.0f);
                        clipMode = MODE_TRIM;
                        clipViewRange.setClipMode(MODE_TRIM);
                        trimRange(trimLD, trimRD);
                    }
                }
            });

            cut.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clipMode != MODE_CUT) {
                        setstate(MODE_CUT);
                        ani(ccx - indicatorW / 2.0f);
                        clipMode = MODE_CUT;
                        clipViewRange.setClipMode(MODE_CUT);
                        cutTwoPos(0.25f, 0.75f);
                    }
                }
            });

            split.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clipMode != MODE_SPLIT) {
                        setstate(MODE_SPLIT);
                        ani(scx - indicatorW / 2.0f);
                        clipMode = MODE_SPLIT;
                        clipViewRange.setClipMode(MODE_SPLIT);
                        clipPos(0.5f);
                    }
                }
            });

            showTxt1 = findViewById(R.id.show_txt_1);
            showTxt2 = findViewById(R.id.show_txt_2);
            showTxt3 = findViewById(R.id.show_txt_3);
        }

        if (media instanceof ImageMedia) {
            videoPanel.setVisibility(GONE);
            imagePanel.setVisibility(VISIBLE);
            final TextView sn = findViewById(R.id.c_n_i);
            final SeekBar seekBar = findViewById(R.id.clip_seekbar);

            // Progress 0–100 maps to 0–10 s, so a 4000 ms duration gives progress 40.
            seekBar.setProgress((int) (media.getDuration() / 10000f * 100));

            // Deferred until after layout, when the slider and label widths are known and the
            // label can be positioned.
            seekBar.post(new Runnable() {
                @Override
                public void run() {
                    // The division truncates: progress 45 gives 4 s, and anything below 10 gives
                    // 0.
                    durationProgress = (int) (seekBar.getProgress() / 100f * 10);
                    sn.setText(durationProgress + "s");
                    // Centres the label over the thumb: slider left edge plus padding, plus the
                    // track width times the progress fraction, minus half the label width.
                    float x = seekBar.getLeft() + seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd())
                            * (seekBar.getProgress() / 100f) - sn.getWidth() / 2f;
                    sn.setX(x);
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Same computation as the posted runnable, repeated on every progress change
                    // so the label follows the thumb.
                    durationProgress = (int) (progress / 100f * 10);
                    sn.setText(durationProgress + "s");
                    float x = seekBar.getLeft() + seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd())
                            * (seekBar.getProgress() / 100f) - sn.getWidth() / 2f;
                    sn.setX(x);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        }

    }

    /**
     * Defaults to 4 s until the posted runnable reads the slider.
     */
    private int durationProgress = 4;
    /**
     * Horizontal centres of the three tabs in parent coordinates, filled by the posted runnables.
     */
    private int tcx;
    private int ccx;
    private int scx;

    /**
     * Marks exactly one tab as selected so its selected-state styling shows.
     */
    private void setstate(int mode) {
        if (trim != null) {
            if (mode == MODE_TRIM)
                trim.setSelected(true);
            else
                trim.setSelected(false);
        }
        if (cut != null) {
            if (mode == MODE_CUT)
                cut.setSelected(true);
            else
                cut.setSelected(false);
        }

        if (split != null) {
            if (mode == MODE_SPLIT)
                split.setSelected(true);
            else
                split.setSelected(false);
        }

    }

    /**
     * Each branch rejects a piece shorter than 1 s, and disposes before mutating the media so the
     * player is released first; with no player the length checks are skipped.
     */
    private void videoSure() {
        if (clipMode == MODE_TRIM) {
            // The kept span must be at least 1 s: duration 10000 with 0.3–0.35 gives 500 and is
            // rejected.
            if (player != null && player.getDuration() * (trimR - trimL) < MIN_PIECE_DURATION) {
                Toast.makeText(getContext(), "video duration is at least 1s", Toast.LENGTH_SHORT).show();
                return;
            }
            dispose();
            if (media instanceof VideoMedia) {
                ((VideoMedia) media).setStart((long) (media.getNoCutDuration() * trimL));
                ((VideoMedia) media).setEnd((long) (media.getNoCutDuration() * trimR));
            }
            if (listener != null)
                listener.clipItemTrim(media);
        }

        // Both kept parts must be at least 1 s: the head before cutL and the tail after cutR.
        if (clipMode == MODE_CUT) {
            if (player != null &&
                    (player.getDuration() * cutL < MIN_PIECE_DURATION || player.getDuration() * (1 - cutR) < MIN_PIECE_DURATION)) {
                Toast.makeText(getContext(), "video duration is at least 1s", Toast.LENGTH_SHORT).show();
                return;
            }
            dispose();
            // The original becomes the head and a copy becomes the tail: length 10000 with
            // 0.25/0.75 gives 0–2500 and 7500–10000.
            if (media instanceof VideoMedia) {
                ((VideoMedia) media).setStart(0);
                ((VideoMedia) media).setEnd((long) (cutL * media.getNoCutDuration()));

                // The copy is taken after the original's end is set, but its start and end are
                // both overwritten, so that carries nothing over.
                VideoMedia videoEditItemNew = (VideoMedia) media.copy();
                videoEditItemNew.setStart((long) (cutR * media.getNoCutDuration()));
                videoEditItemNew.setEnd(videoEditItemNew.getNoCutDuration());

                if (listener != null)
                    listener.clipOldWithNewItem(media, videoEditItemNew);
            }
        }

        if (clipMode == MODE_SPLIT) {
            // Both halves around the split point must be at least 1 s long.
            if (player != null &&
                    (player.getDuration() * clipP < MIN_PIECE_DURATION || player.getDuration() * (1 - clipP) < MIN_PIECE_DURATION)) {
                Toast.makeText(getContext(), "video duration is at least 1s", Toast.LENGTH_SHORT).show();
                return;
            }
            dispose();
            // Same as cut, except both pieces meet at clipP: 0.4 of 10000 gives 0–4000 and
            // 4000–10000.
            if (media instanceof VideoMedia) {
                ((VideoMedia) media).setStart(0);
                ((VideoMedia) media).setEnd((long) (clipP * media.getNoCutDuration()));

                VideoMedia videoEditItemNew = (VideoMedia) media.copy();
                videoEditItemNew.setStart((long) (clipP * media.getNoCutDuration()));
                videoEditItemNew.setEnd(videoEditItemNew.getNoCutDuration());

                if (listener != null)
                    listener.clipOldWithNewItem(media, videoEditItemNew);
            }
        }
    }

    private void ani(float x) {
        if (indicator == null) {
            return;
        }
        // Slides the indicator from its current x to the target over 150 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(indicator, "x", indicator.getX(), x);
        animator.setDuration(150);
        animator.start();
    }

    /**
     * Pushes the defaults to the range control, stores them for the trim tab, and sets the live
     * trim fields; no labels yet because the player does not exist during init.
     */
    private void setTrimDefault(float trimL, float trimR) {
        if (clipViewRange != null)
            clipViewRange.setTrimLeftRight(trimL, trimR);
        this.trimLD = trimL;
        this.trimRD = trimR;

        trimRange(trimLD, trimRD);
    }

    //createPlayer> call listener.clipPlayer(player);
    public void createPlayer() {
        // With no listener nothing is created, so setListener must come before this call.
        if (listener == null)
            return;

        if (media instanceof VideoMedia) {
            player = new Player(this);
            listener.clipPlayer(player);
            // The player plays a full-range copy, so its positions and duration cover the whole
            // source and match the fractions from the range control.
            List<BaseMedia> baseMedias = new ArrayList<>();
            VideoMedia videoEditItemCopy = (VideoMedia) media.copy();
            videoEditItemCopy.setStart(0);
            videoEditItemCopy.setEnd(videoEditItemCopy.getNoCutDuration());
            baseMedias.add(videoEditItemCopy);
            player.setDataSource(baseMedias);
            // Refills the trim labels now that a player duration exists.
            if (clipMode == MODE_TRIM)
                trimRange(trimLD, trimRD);
        }
    }

    @Override
    public void updateTime(long currentPosition, long duration) {
        // Playback position as a fraction of the full duration, used both for the seek line and
        // for the mode limits.
        final float rp = currentPosition / (float) duration;
        if (clipViewRange != null)
            clipViewRange.seteekLinePosition(rp);

        // In trim mode playback stops at the right handle and jumps to the left handle if it is
        // before it.
        if (clipMode == MODE_TRIM) {
            if (rp >= trimR) {
                if (player != null)
                    player.pause();
            }
            if (rp < trimL) {
                if (player != null)
                    player.seekTo((long) (trimL * player.getDuration()));
            }
        }

        // In cut mode the removed middle is skipped: duration 10000, cut 0.25/0.75, position 3000
        // gives 0.3 and seeks to 7500.
        if (clipMode == MODE_CUT) {
            if (player != null && rp >= cutL && rp < cutR) {
                player.seekTo((long) (cutR * player.getDuration()));
            }
        }
    }

    @Override
    public void playerRequestRender(boolean force) {
        // Forwards the player's render request to the listener.
        if (listener != null)
            listener.clipRequestRender(force);
    }

    @Override
    public void start() {

        if (player == null || player.isPlaying()) return;

        // Restarting at or within 1% of the right handle, or before the left one, begins again
        // from the left handle.
        if (clipMode == MODE_TRIM) {
            float crp = (float) this.player.getCurrentPosition() / this.player.getDuration();
            if (Math.abs(crp - trimR) <= 0.01f || crp >= trimR) {
                this.player.seekTo((long) (trimL * this.player.getDuration()));
            } else if (crp < trimL) {
                this.player.seekTo((long) (trimL * this.player.getDuration()));
            }
        }

        // Starting inside the removed part, more than 1% before cutR, restarts from the beginning.
        if (clipMode == MODE_CUT) {
            float crp = (float) this.player.getCurrentPosition() / this.player.getDuration();
            if (crp >= cutL && cutR - crp >= 0.01f) {
                this.player.seekTo(0);
            }
        }

        player.start();

    }

    @Override
    public void pause() {
        // Pauses only an existing, playing player; otherwise nothing happens.
        if (player == null || !player.isPlaying()) return;
        player.pause();
    }

    @Override
    public boolean isPlaying() {
        if (player != null && player.isPlaying()) {
            return true;
        }
        return false;
    }

    @Override
    public void seekVideo(float progress, boolean last) {
        // Called while the range control is dragged; playback is paused first, and the final
        // position of a drag goes through lastSeek instead of seekTo.
        if (player != null) {
            if (player.isPlaying())
                player.pause();
            if (!last)
                player.seekTo((long) (progress * player.getDuration()));
            else
                player.lastSeek((long) (progress * player.getDuration()));
        }
    }


    /*********************************************clipRange listener*******************************************************/

    @Override
    public void trimRange(float left, float right) {

        // The fractions are stored before the player check so they persist even before
        // createPlayer; the labels wait for a duration.
        this.trimL = left;
        this.trimR = right;

        if (player == null)
            return;
        if (showTxt1 != null)
            showTxt1.setText(getTimeString((long) (player.getDuration() * left)));
        if (showTxt3 != null)
            showTxt3.setText(getTimeString((long) (player.getDuration() * right)));
        if (showTxt2 != null)
            showTxt2.setText("Total:" + getTimeString((long) (player.getDuration() * (right - left))));
    }

    @Override
    public void cutTwoPos(float pl, float pr) {
        this.cutL = pl;
        this.cutR = pr;

        if (player == null)
            return;
        if (showTxt1 != null)
            showTxt1.setText(getTimeString((long) (player.getDuration() * pl)));
        if (showTxt3 != null)
            showTxt3.setText(getTimeString((long) (player.getDuration() * pr)));
        // The total is the two kept parts: 10000 with 0.25/0.75 gives 2500 + 2500, shown as
        // "Total:0:5.0".
        if (showTxt2 != null)
            showTxt2.setText("Total:" + getTimeString((long) (player.getDuration() * (pl + (1 - pr)))));
    }

    @Override
    public void clipPos(float pos) {
        this.clipP = pos;

        if (player == null)
            return;
        // Split labels show the clip bounds 0 and full duration, with the split time in the middle
        // label and no "Total:" prefix.
        if (showTxt1 != null)
            showTxt1.setText(getTimeString(0));
        if (showTxt3 != null)
            showTxt3.setText(getTimeString(player.getDuration()));
        if (showTxt2 != null)
            showTxt2.setText(getTimeString((int) (pos * player.getDuration())));

    }

    /******************************************************************************************************/

    private String getTimeString(long t) {
        // Formats milliseconds as minutes:seconds.tenths with no zero padding, so 65432 gives
        // "1:5.4".
        return t / 60000 + ":" + (t % 60000) / 1000 + "." + (t % 1000) / 100;
    }


    /**
     * Removes the panel, notifies the listener, then pauses and releases the player; nulling it
     * turns later player-dependent calls into no-ops.
     */
    public void dispose() {
        if (getParent() instanceof ViewGroup)
            ((ViewGroup) getParent()).removeView(this);

        if (listener != null)
            listener.clipViewGone();

        if (player != null) {
            player.pause();
            player.release();
        }
        player = null;
    }


    /**
     * clipPlayer receives each new player, clipViewGone fires on dispose, clipOldWithNewItem gets
     * the shortened original and the new tail after cut or split, clipItemTrim gets media after a
     * trim or image duration change, and clipRequestRender relays render requests.
     */
    public interface ClipViewListener {
        void clipPlayer(Player player);

        void clipViewGone();

        void clipOldWithNewItem(BaseMedia oldBaseMedia, BaseMedia newBaseMedia);

        void clipRequestRender(boolean force);

        void clipItemTrim(BaseMedia media);
    }

    /**
     * Must be set before createPlayer, which creates no player without a listener.
     */
    public void setListener(ClipViewListener listener) {
        this.listener = listener;
    }
}
