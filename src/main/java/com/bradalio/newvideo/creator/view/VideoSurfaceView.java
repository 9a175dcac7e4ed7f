/*
 * A GLSurfaceView that, after its normal draw, locks the surface holder's canvas, fills it with
 * red and posts it. Any exception from locking or posting is only logged. The constructors and
 * surfaceChanged defer to GLSurfaceView.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class VideoSurfaceView extends GLSurfaceView {
    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        try {
            SurfaceHolder holder = getHolder();
            if(holder != null){
                // lockCanvas returns null when the surface is not available, and in that case
                // nothing is posted.
                Canvas mCanvas = holder.lockCanvas();
                if(mCanvas != null){
                    mCanvas.drawColor(Color.RED);
                    holder.unlockCanvasAndPost(mCanvas);//更新画布
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
    }
}
