/*
 * Runs a drawing overlay with a toolbar that slides in from the right, offering pen, eraser, color
 * palette, undo, screenshot and close. Opening the palette slides the color panel up while pushing
 * the toolbar down, and hiding it reverses both moves. Recorder state and config LiveData are
 * observed forever from initData and released in onDestroy. Close and back first dismiss an open
 * palette; otherwise they toggle the config's brush-float flag. The config observer then runs the
 * exit animation and finishes the activity when a config with that flag off arrives.
 */
package com.quanevex.screen.recorder.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseActivity1;
import com.quanevex.screen.recorder.model.Config;
import com.quanevex.screen.recorder.model.ConfigManager;
import com.quanevex.screen.recorder.recorder.RecorderManager;
import com.quanevex.screen.recorder.utils.FloatBallManagerUtils;
import com.quanevex.screen.recorder.view.floatball.FloatBallManager;
import com.bradalio.newvideo.creator.brush.PaintView;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

public class BrushActivity extends BaseActivity1 {

    PaintView paintView;
    LinearLayout colorLayout;

    ImageView little;
    ImageView eraser;
    ImageView color;
    /**
     * Set inside the posted show/hide runnables, so it changes one frame after the call; close,
     * back and closeAnimation use it to choose between hiding the palette and leaving.
     */
    private boolean colorLayoutShow;
    /**
     * Latest config from configObserver; the close and back handlers read its useBrushFloat to
     * write the opposite value, so they expect a config to have been delivered first.
     */
    private Config oldConfig;
    private LinearLayout layout;

    /**
     * Any recorder-state emission makes the toolbar visible again, undoing the GONE set by the
     * screenshot button.
     */
    private final Observer<Object> recorderStateObserver = i -> layout.setVisibility(View.VISIBLE);
    /**
     * A config with useBrushFloat false runs closeAnimation, which either hides an open palette or
     * slides the toolbar out and finishes.
     */
    private final Observer<Config> configObserver = config -> {
        this.oldConfig = config;
        if (!config.useBrushFloat) {
            closeAnimation();
        }
    };

    /**
     * Starts from the application context, hence FLAG_ACTIVITY_NEW_TASK; the two zeros are the
     * enter and exit transitions passed to ActivityUtils.
     */
    public static void start() {
        Intent intent = new Intent(Utils.getApp(), BrushActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivity(intent, 0, 0);
    }


    /**
     * Twenty palette entries fill two rows of the 10-column grid; index 0 is both the initial
     * paint color and the adapter's initial selection.
     */
    int[] colors = new int[]{
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#AFAFAF"),
            Color.parseColor("#000000"),
            Color.parseColor("#D32121"),
            Color.parseColor("#FF3B00"),
            Color.parseColor("#F96400"),
            Color.parseColor("#FFD62C"),
            Color.parseColor("#6DD400"),
            Color.parseColor("#33C5FF"),
            Color.parseColor("#0091FE"),
            Color.parseColor("#6236FF"),
            Color.parseColor("#E000FF"),
            Color.parseColor("#FE9695"),
            Color.parseColor("#81D321"),
            Color.parseColor("#00FFE4"),
            Color.parseColor("#F9C100"),
            Color.parseColor("#DAFF2C"),
            Color.parseColor("#00D455"),
            Color.parseColor("#3376FF"),
            Color.parseColor("#A100FE")
    };


    @Override
    protected void initView() {

        paintView = findViewById(R.id.paint_view);

        layout = findViewById(R.id.layout);
        // Even a null listener makes the view clickable, so touches on the toolbar are consumed
        // instead of reaching views beneath it.
        layout.setOnClickListener(null);
        // Posted so the width is measured; the toolbar starts offset by its full width and slides
        // to 0, entering from the right.
        layout.post(() -> startAnimation(layout, translationX, null, (float) layout.getWidth(), 0f));

        // Hides the toolbar and float ball before recording starts so they stay out of the
        // capture; recorderStateObserver shows the toolbar again.
        findViewById(R.id.brush_screenshot).setOnClickListener(v -> {
            layout.setVisibility(View.GONE);
            FloatBallManager mFloatBallNormal = FloatBallManagerUtils.getInstance().getmFloatBallNormal();
            if (mFloatBallNormal != null) {
                mFloatBallNormal.hide();
                mFloatBallNormal.hidePIC();
            }
            RecorderManager.getInstance().startRecording(false);
        });

        little = findViewById(R.id.brush_little);
        // Pen mode is the default tool, matching a paint view that starts out of eraser mode.
        little.setSelected(true);
        little.setOnClickListener(v -> {
            clearSelect();
            paintView.setEraserModel(false);
            little.setSelected(true);
        });

        eraser = findViewById(R.id.brush_eraser);
        eraser.setOnClickListener(v -> {
            clearSelect();
            paintView.setEraserModel(true);
            eraser.setSelected(true);
        });

        color = findViewById(R.id.brush_color);
        color.setOnClickListener(v -> {
            clearSelect();
            color.setSelected(true);
            showColorLayout();
        });

        ImageView brushLast = findViewById(R.id.brush_last);
        brushLast.setOnClickListener(v -> {
            paintView.undo();
        });
        // The undo button stays enabled only while the paint view reports something to undo.
        paintView.setListener((canUndo, canRedo) -> brushLast.setEnabled(canUndo));

        // This handler never finishes the activity itself; leaving depends on configObserver
        // receiving a config whose useBrushFloat is false.
        findViewById(R.id.brush_close).setOnClickListener(v -> {
            if (colorLayoutShow) {
                closeAnimation();
                return;
            }
            ConfigManager.getInstance().setBrushUseFloat(!oldConfig.useBrushFloat);
        });

        colorLayout = findViewById(R.id.color_layout);
        colorLayout.setOnClickListener(null);

        SeekBar seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as the stroke width in pixels for the pen, and for the
                // eraser paint only when it exists.
                paintView.mPaint.setStrokeWidth(seekBar.getProgress());
                if (paintView.eraserPaint != null)
                    paintView.eraserPaint.setStrokeWidth(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Confirming a color closes the palette and returns to pen mode, so the new color is drawn
        // at once.
        findViewById(R.id.color_ok_view).setOnClickListener(v -> {
            hideColorLayout();
            clearSelect();
            little.setSelected(true);
            paintView.setEraserModel(false);
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 10));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 3.75dp on each side gives 7.5dp between neighbouring color cells and no vertical
                // gap.
                int v = (int) ScreenInfoUtil.dp2px(BrushActivity.this, 3.75f);
                outRect.set(v, 0, v, 0);
            }
        });

        recyclerView.setAdapter(new ColorAdapter());
        // Matches the adapter's initial selectPos of 0 so the marked cell and the paint color
        // agree.
        paintView.setPaintColor(colors[0]);
    }

    @Override
    protected void initData() {
        // observeForever is not tied to this lifecycle, so both observers must be removed in
        // onDestroy or the singletons keep holding this activity.
        RecorderManager.getInstance().getRecorderState().observeForever(recorderStateObserver);
        ConfigManager.getInstance().getConfigLiveData().observeForever(configObserver);
    }

    @Override
    protected void onDestroy() {
        RecorderManager.getInstance().getRecorderState().removeObserver(recorderStateObserver);
        ConfigManager.getInstance().getConfigLiveData().removeObserver(configObserver);
        super.onDestroy();
    }

    private void clearSelect() {
        little.setSelected(false);
        eraser.setSelected(false);
        color.setSelected(false);
    }

    /**
     * The panel slides up from an offset equal to its height, while the toolbar moves down by 66dp
     * plus its own height; for example, at density 3 with a 150px toolbar, toY = 198 + 150 =
     * 348px.
     */
    private void showColorLayout() {
        colorLayout.post(() -> {
            colorLayoutShow = true;
            startAnimation(colorLayout, translationY, null, (float) colorLayout.getHeight(), 0f);
            int toY = SizeUtils.dp2px(66f) + layout.getHeight();
            startAnimation(layout, translationY, null, 0f, (float) toY);
        });
    }

    /**
     * Exact reverse of showColorLayout, returning the toolbar from the same computed offset to 0.
     */
    private void hideColorLayout() {
        colorLayout.post(() -> {
            colorLayoutShow = false;
            startAnimation(colorLayout, translationY, null, 0f, (float) colorLayout.getHeight());
            int fromY = SizeUtils.dp2px(66f) + layout.getHeight();
            startAnimation(layout, translationY, null, (float) fromY, 0f);
        });

    }

    /**
     * Never calls super, so back never finishes the activity directly and follows the same path as
     * the close button.
     */
    @Override
    public void onBackPressed() {
        if (colorLayoutShow) {
            closeAnimation();
            return;
        }
        ConfigManager.getInstance().setBrushUseFloat(!oldConfig.useBrushFloat);
    }

    /**
     * With the palette open this only hides it and restores pen mode; otherwise it hides the
     * drawing and slides the toolbar out before finishing.
     */
    private void closeAnimation() {
        if (colorLayoutShow) {
            hideColorLayout();
            clearSelect();
            little.setSelected(true);
            paintView.setEraserModel(false);
        } else {
            paintView.setVisibility(View.GONE);
            layout.post(() -> {
                startAnimation(layout, translationX, () -> {
                    layout.setVisibility(View.GONE);
                    // Runs only after the slide-out animation ends, finishing with no transition
                    // animation.
                    ActivityUtils.finishActivity(this, 0, 0);
                }, 0f, (float) layout.getWidth());
            });

        }
    }

    private interface AnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * Property labels compared by equals in startAnimation to pick the translation axis.
     */
    String translationX = "translationX";
    String translationY = "translationY";

    /**
     * Animates a float through the given values over 300ms, writes each value to the chosen
     * translation, and calls listener, which may be null, when the animation ends.
     */
    private void startAnimation(View v, String transctionLabel, AnimationEndListener listener, float
            ...floats) {
        v.clearAnimation();
        ValueAnimator animator = ValueAnimator.ofFloat(floats);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            // A label matching neither field leaves the view unmoved.
            if (transctionLabel.equals(translationX))
                v.setTranslationX(progress);
            if (transctionLabel.equals(translationY))
                v.setTranslationY(progress);
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_brush;
    }

    @Override
    protected boolean stateBar() {
        return false;
    }

    /**
     * Single-selection palette adapter in which the selected cell shows its selection marker.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

        private int selectPos = 0;

        /**
         * Rebinds both the old and new cells so only one marker shows; selecting the current
         * position just rebinds it twice.
         */
        public void setSelectPos(int pos) {
            int del = selectPos;
            selectPos = pos;
            notifyItemChanged(del);
            notifyItemChanged(selectPos);
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            View colorView;
            View selectView;

            public ViewHolder(View itemView) {
                super(itemView);
                colorView = itemView.findViewById(R.id.color_view);
                selectView = itemView.findViewById(R.id.select_view);
                itemView.setOnClickListener(v -> {
                    // A click applies the color first, then moves the marker to the tapped cell.
                    paintView.setPaintColor(colors[getAdapterPosition()]);
                    setSelectPos(getAdapterPosition());
                });
            }
        }

        @Override
        public ColorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.brush_color_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ColorAdapter.ViewHolder holder, int position) {
            holder.colorView.setBackgroundColor(colors[position]);
            // INVISIBLE keeps the marker's space, so selecting a cell does not shift its layout.
            holder.selectView.setVisibility(selectPos == position ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }
    }
}
