/*
 * A drawing overlay that lets the user paint strokes over an image and either confirm or discard
 * them. It inflates a layout with a PaintView stacked over an ImageView, plus a horizontal color
 * palette, an eraser toggle, undo and redo buttons, a stroke-width seek bar, and confirm and close
 * buttons. setBitmap must run before confirm, because confirm composites the painted strokes onto
 * the copy it stores. Eraser mode and the palette share selection state: turning the eraser on
 * hides the color highlight, and turning it off restores the earlier highlight.
 */
package com.bradalio.newvideo.creator.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

/**
 * 画板
 */

public class ScrawlView extends FrameLayout {
    /**
     * Palette order matches adapter positions; index 0 is both the starting paint color and the
     * item the adapter highlights first.
     */
    int[] colors = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#AFAFAF"), Color.parseColor("#000000"),
            Color.parseColor("#D32121"), Color.parseColor("#FF3B00"), Color.parseColor("#F96400"),
            Color.parseColor("#FFD62C"), Color.parseColor("#6DD400"), Color.parseColor("#33C5FF"),
            Color.parseColor("#0091FE"), Color.parseColor("#6236FF"), Color.parseColor("#E000FF"),
            Color.parseColor("#FE9695"), Color.parseColor("#81D321"), Color.parseColor("#00FFE4"),
            Color.parseColor("#F9C100"), Color.parseColor("#DAFF2C"), Color.parseColor("#00D455"),
            Color.parseColor("#3376FF"), Color.parseColor("#A100FE")};
    private PaintView scrawlView;
    private ImageView eraserView;
    private ImageView imageView;
    private ColorAdapter adapter;
    ScrawlOnClickListener listener;
    /**
     * Palette position that was highlighted when the eraser was switched on, so it can be restored
     * when the eraser is switched off.
     */
    private int oldSelectPos;

    public ScrawlView(@NonNull Context context) {
        this(context, null);
    }

    public ScrawlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.scrawl_view, this, true);
        view.setOnClickListener(null);
        imageView = view.findViewById(R.id.imageView);
        eraserView = view.findViewById(R.id.eraser_view);
        eraserView.setOnClickListener(v -> {
            eraserView.setSelected(!eraserView.isSelected());
            scrawlView.setEraserModel(eraserView.isSelected());
            if (eraserView.isSelected()) {
                oldSelectPos = adapter.getSelectPos();
                adapter.setSelectPos(-1);
            } else {
                adapter.setSelectPos(oldSelectPos);
            }
        });
        scrawlView = view.findViewById(R.id.scrawlView);
        scrawlView.setEraserModel(true);
        scrawlView.setEraserModel(false);
        // Starts with the first palette color so the pen matches the adapter's initial selectPos
        // of 0.
        scrawlView.setPaintColor(colors[0]);
        ImageView back = view.findViewById(R.id.back);
        ImageView join = view.findViewById(R.id.join);
        back.setOnClickListener(v -> scrawlView.undo());
        join.setOnClickListener(v -> scrawlView.redo());
        ImageView imgEntry = view.findViewById(R.id.entry);
        ImageView imgClose = view.findViewById(R.id.close);
        imgEntry.setOnClickListener(v -> {
            if (listener != null) {
                Bitmap bitmap = scrawlView.getBitmap();
                // The strokes bitmap is at view size, so this ratio scales it back up to the
                // stored image. For example, a 2000x1000 image on a 1000px-wide screen gives a
                // 1000x500 view, and min(2000/1000, 1000/500) = 2.
                float scale = Math.min(this.bitmap.getWidth() * 1F / bitmap.getWidth(), this.bitmap.getHeight() * 1F / bitmap.getHeight());
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                Canvas canvas = new Canvas(this.bitmap);
                canvas.drawBitmap(bitmap, matrix, new Paint());
                // The listener receives its own copy because this.bitmap and the strokes bitmap
                // are both recycled right after.
                listener.onEntry(this.bitmap.copy(Bitmap.Config.ARGB_8888, true));
                this.bitmap.recycle();
                bitmap.recycle();
                clearScrawlView();
            }
            // Runs whether or not a listener is set, so confirm always removes the overlay;
            // strokes are only cleared and handed off when a listener exists.
            dispose();
        });
        imgClose.setOnClickListener(v -> {
            clearScrawlView();
            dispose();
            if (listener != null) {
                listener.onClose();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 3.75dp on each side gives 7.5dp of space between neighbouring swatches.
                int val = (int) ScreenInfoUtil.dp2px(getContext(), 3.75F);
                outRect.set(val, 0, val, 0);
            }
        });
        adapter = new ColorAdapter();
        recyclerView.setAdapter(adapter);
        ((SeekBar) view.findViewById(R.id.seekBlur)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as the stroke width for both the pen and the eraser,
                // so the two always stay the same width.
                scrawlView.mPaint.setStrokeWidth(seekBar.getProgress());
                scrawlView.eraserPaint.setStrokeWidth(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {
        private int selectPos = 0;

        /**
         * Notifies both the old and the new position, so the old highlight is cleared and the new
         * one is drawn.
         */
        public void setSelectPos(int selectPos) {
            int oldSelectPos = this.selectPos;
            this.selectPos = selectPos;
            notifyItemChanged(oldSelectPos);
            notifyItemChanged(this.selectPos);
        }

        public int getSelectPos() {
            return selectPos;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scrawl_color_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.colorView.setBackgroundColor(colors[position]);
            holder.selectView.setVisibility(selectPos == position ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View colorView;
            View selectView;

            public ViewHolder(View itemView) {
                super(itemView);
                colorView = itemView.findViewById(R.id.color_view);
                selectView = itemView.findViewById(R.id.select_view);
                // Tapping a swatch first leaves eraser mode, so picking a color always switches
                // back to drawing with that color.
                itemView.setOnClickListener(v -> {
                    if (eraserView.isSelected()) {
                        eraserView.setSelected(false);
                        scrawlView.setEraserModel(false);
                    }
                    scrawlView.setPaintColor(colors[getAdapterPosition()]);
                    setSelectPos(getAdapterPosition());
                });
            }
        }
    }

    Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        // A mutable ARGB_8888 copy is kept because confirm draws onto it through a Canvas; the
        // caller's bitmap is only used for the preview.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        float base = ScreenInfoUtil.screenWidth(getContext()) * 1F;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Fits the image inside a square with sides equal to the screen width. A 2000x1000 image
        // on a 1000px screen gives a scale of min(0.5, 1) = 0.5, so the view becomes 1000x500.
        float scale = Math.min(base / bitmapWidth, base / bitmapHeight);
        ViewGroup.LayoutParams params = scrawlView.getLayoutParams();
        params.width = (int) (bitmapWidth * scale);
        params.height = (int) (bitmapHeight * scale);
        scrawlView.setLayoutParams(params);
        // The same params object sizes both the paint surface and the preview, so the strokes line
        // up with the image underneath.
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(bitmap);
    }

    private void clearScrawlView() {
        scrawlView.clearAll();
    }

    /**
     * Removes this overlay from its parent if it is attached and does nothing otherwise; the
     * confirm and close handlers both end here.
     */
    public void dispose() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * onEntry receives the image with the strokes drawn on it; onClose is called after the strokes
     * are cleared and the overlay is removed.
     */
    public interface ScrawlOnClickListener {
        void onEntry(Bitmap bitmap);

        void onClose();
    }

    public void setListener(ScrawlOnClickListener listener) {
        this.listener = listener;
    }
}
