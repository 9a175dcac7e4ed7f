/*
 * Draws each effect item as a single horizontal line in the item's main color, with a length that
 * grows with the item's duration.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.VPAdapter;

public class VideoEffect extends EffectLayout<EffectItem> {

    private Paint paint;
    private float lineW;

    public VideoEffect(Context context) {
        super(context);
    }

    public VideoEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEffect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initOp(Context context) {
        // The Paint is reused if it already exists; its stroke width comes from the line-height
        // dimension, which drawItem also uses to position the line.
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setDither(true);

        lineW = context.getResources().getDimension(R.dimen.effect_view_line_height);
        paint.setStrokeWidth(lineW);
    }

    @Override
    protected void drawItem(Canvas canvas, EffectItem item) {
        if (item != null && canvas != null) {
            paint.setColor(item.getMainColor());
            // Length is widthPerDPP pixels per 3000 ms, so a 6000 ms effect spans 2 × widthPerDPP;
            // a zero or negative duration draws nothing.
            float w = (item.getEndMs() - item.getStartMs()) / 3000f * VPAdapter.widthPerDPP;
            if (w <= 0) {
                return;
            }
            // Offsetting y by half the stroke width puts the top edge of the line at the item's y.
            canvas.drawLine(item.getX(), item.getY() + lineW / 2f, item.getX() + w, item.getY() + lineW / 2f, paint);
        }
    }
}
