/*
 * Full-screen crop editor for the first clip of a media list, combining a preset-ratio list, a GL
 * preview fed by Player through CropRender, and a CropOpView overlay. play sizes the preview to
 * the clip's shape, wires the player into the renderer and applies a default square preset. Player
 * asks for frames through playerRequestRender, which tells the renderer whether to skip the next
 * frame. Confirming writes the overlay's fractional rectangle to the media; both buttons end in
 * dispose, which releases the player, detaches the view and notifies the listener.
 */
package com.bradalio.newvideo.creator.crop;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.Player;
import com.bradalio.newvideo.creator.utils.PointEventUtil;

import java.util.List;

public class CropView extends FrameLayout implements CropAdapter.CropItemListener, Player.IPlayer {
    private CropListener listener;
    private RecyclerView recyclerView;
    private CropOpView cropOpView;
    private GLSurfaceView surfaceView;
    /**
     * First item of the list passed to play; confirm writes the crop result here.
     */
    private BaseMedia media;
    private CropRender render;
    /**
     * Non-null while a session runs; play ignores calls until dispose clears it.
     */
    private Player player;


    public CropView(Context context) {
        super(context);
        init(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_crop_view, this, true);

        recyclerView = findViewById(R.id.cropListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        CropAdapter cropAdapter = new CropAdapter();
        cropAdapter.setListener(this);
        recyclerView.setAdapter(cropAdapter);

        cropOpView = findViewById(R.id.op_crop);
        surfaceView = findViewById(R.id.crop_surface);
        // The renderer attaches itself to surfaceView here, which GLSurfaceView permits only once
        // per view.
        render = new CropRender(surfaceView);
        findViewById(R.id.crop_back).setOnClickListener(view -> dispose());
        findViewById(R.id.crop_sure).setOnClickListener(view -> {

            if (media != null && cropOpView != null) {
                RectF cropArea = cropOpView.getCropArea();
                media.updateArea(cropArea);
                try {
                    // Logs "ori" for free mode, otherwise the width-to-height ratio of the
                    // fractions; inside try so a failure here still reaches dispose.
                    PointEventUtil.pointItemEvent(getContext(), "MainFunc", "CROP", cropOpView.isFree()?"ori":"w:h = "+cropArea.width()/cropArea.height());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            dispose();
        });

    }

    /**
     * A null or empty list, a running player or a null first item returns without starting
     * playback.
     */
    public void play(List<BaseMedia> medias) {
        if (medias == null || medias.size() == 0) {
            return;
        }
        if (player != null) {
            return;
        }
        media = medias.get(0);
        if(media==null){
            return;
        }
        // The surface and op_crop take the clip's shape, so view fractions are clip fractions.
        ((ConstraintLayout.LayoutParams) surfaceView.getLayoutParams()).dimensionRatio = String.valueOf(media.getCropModeShowRadio());
        // The player is registered as output texture, GL-thread operation and crop-coordinate
        // source before setDataSource, so the renderer can use it from the first frame.
        player = new Player(this);
        render.setOuterTexture(player);
        render.addGLOP(player);
        render.setMediaTexture(player);
        player.setDataSource(medias);
        // This show area is only the starting overlay; the preset posted by onCropItem(1) replaces
        // it once layout runs.
        RectF srcRect = medias.get(0).getShowAreaRect();
        if (cropOpView != null) {
            cropOpView.setCropArea(srcRect);
        }
        onCropItem(1);

    }

    @Override
    public void onCurMediaChange(BaseMedia media) {
    }

    @Override
    public void updateTime(long ctp, long total) {
    }

    @Override
    public void onCropItem(float ratio) {
        // Posted so the size is read after layout; before layout both are 0.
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
                // A wider target keeps full width and shrinks height, otherwise full height and
                // shrinks width; the rectangle is then centred. Example: 1000x500 view, ratio 1
                // gives rw 500, dw 0.25, dh 0, rect (0.25, 0, 0.75, 1).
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

    @Override
    public void playerRequestRender(boolean firstRender) {
        if (render != null) {
            // firstRender true draws the next frame; false queues a one-frame skip before the
            // render request.
            render.setWithoutDraw(!firstRender);
        }
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }




    /**
     * Safe to call repeatedly; clearing player lets a later play start a new session, and the
     * listener hears only after the view is removed.
     */
    public void dispose() {
        if (player != null) {
            player.release();
        }
        player = null;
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

    public interface CropListener {

        void cropDispose();
    }
}
