/*
 * Crop editor for a still bitmap, sharing CropOpView and the preset ratio list with the video
 * editor. play keeps a mutable ARGB_8888 copy and sizes the ImageView to its width:height ratio,
 * so overlay fractions map straight onto bitmap pixels. Confirming cuts a new bitmap from that
 * fractional rectangle and passes it to onCrop; both buttons then call dispose, which detaches the
 * view and calls cropDispose.
 */
package com.bradalio.newvideo.creator.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.PointEventUtil;

public class ImageCropView extends FrameLayout implements CropAdapter.CropItemListener {
    private CropListener listener;
    private RecyclerView recyclerView;
    private CropOpView cropOpView;
    private ImageView imageView;
    /**
     * Null until play runs; confirming before then throws inside the try, so nothing is delivered
     * but the view still closes.
     */
    private Bitmap cropBitmap;


    public ImageCropView(Context context) {
        super(context);
        init(context);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_image_crop_view, this, true);
        recyclerView = findViewById(R.id.cropListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        CropAdapter cropAdapter = new CropAdapter();
        cropAdapter.setListener(this);
        recyclerView.setAdapter(cropAdapter);

        cropOpView = findViewById(R.id.op_crop);
        imageView = findViewById(R.id.image_view);
        findViewById(R.id.crop_back).setOnClickListener(view -> dispose());
        findViewById(R.id.crop_sure).setOnClickListener(view -> {

            try {
                RectF cropArea = cropOpView.getCropArea();
                // Fractions are scaled to pixels and truncated: for a 1000x800 bitmap and area
                // (0.25, 0, 0.75, 1) this cuts x 250, y 0, width 500, height 800. An out-of-bounds
                // or zero-size rectangle throws and skips onCrop.
                Bitmap bitmap =Bitmap.createBitmap(cropBitmap,
                        (int) (cropArea.left * cropBitmap.getWidth()),
                        (int) (cropArea.top * cropBitmap.getHeight()),
                        (int) (cropArea.width() * cropBitmap.getWidth()),
                        (int) (cropArea.height() * cropBitmap.getHeight()));
                if(listener!=null)
                {
                    listener.onCrop(bitmap);
                }

                // Logged only after the crop has been delivered.
                PointEventUtil.pointItemEvent(getContext(), "MainFunc", "CROP", cropOpView.isFree()?"ori":"w:h = "+cropArea.width()/cropArea.height());
            } catch (Exception e) {
                e.printStackTrace();
            }

            dispose();
        });

    }



    /**
     * bitmap must be non-null; the ratio string such as "1000:800" makes the view, and so the
     * overlay, match the image's shape.
     */
    public void play(Bitmap bitmap) {
        cropBitmap=bitmap.copy(Bitmap.Config.ARGB_8888,true);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.dimensionRatio=""+cropBitmap.getWidth()+":"+cropBitmap.getHeight();
        imageView.requestLayout();
        imageView.setImageBitmap(cropBitmap);
        onCropItem(1);
    }

    @Override
    public void onCropItem(float ratio) {
        // Example for a 600x900 view with ratio 16/9: the ratio exceeds 0.667, so rh becomes
        // (int)337.5 = 337, dh = (900 - 337) / 900 / 2 ≈ 0.3128, giving rect (0, 0.3128, 1,
        // 0.6872).
        cropOpView.post(() -> {
            int w = cropOpView.getWidth();
            int h = cropOpView.getHeight();
            // A ratio of -1 selects free cropping
            if (ratio == -1) {
                cropOpView.setFree(true);
                cropOpView.setCropArea(new RectF(0, 0, 1, 1));
            } else {
                float rw = w;
                float rh = h;
                if (ratio > rw / rh) {
                    rh = (int) (rw / ratio);
                } else {
                    rw = (int) (rh * ratio);
                }
                float dw = (w - rw) / w / 2;
                float dh = (h - rh) / h / 2;
                cropOpView.setFree(false);
                cropOpView.setCropArea(new RectF(dw, dh, rw / w + dw, rh / h + dh));
            }
        });

    }


    /**
     * No player to release here; the listener is notified after the view leaves its parent.
     */
    public void dispose() {

        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.cropDispose();
        }

    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    /**
     * onCrop receives a newly cut bitmap; cropDispose follows on both confirm and back.
     */
    public interface CropListener {
        void onCrop(Bitmap bitmap);
        void cropDispose();
    }
}
