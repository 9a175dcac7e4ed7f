/*
 * Chains two blur passes built from the same blur size into one group and keeps a background
 * colour that both passes share. The first pass steps along the height, the second along the
 * width. setBackground and onOutputSizeChanged forward to both passes, and a colour set before
 * initialisation is stored and applied in onInit.
 */
package com.bradalio.newvideo.creator.filter;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilterGroup;

import java.util.ArrayList;

public class GPUImageBackgroundFilter extends GPUImageFilterGroup {

    private int background;

    private final GPUImageBackgroundItemFilter filter1;
    private final GPUImageBackgroundItemFilter filter2;

    public GPUImageBackgroundFilter(int blurSize) {
        super(new ArrayList<>());
        // isWidth false comes first, so the vertical pass is added before the horizontal one.
        filter1 = GPUImageBackgroundItemFilter.getInstance(blurSize, false);
        filter2 = GPUImageBackgroundItemFilter.getInstance(blurSize, true);
        addFilter(filter1);
        addFilter(filter2);
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
        // Before initialisation the passes have no uniform locations, so the value is only stored
        // and onInit pushes it later.
        if (isInitialized()) {
            filter1.setBackground(background);
            filter2.setBackground(background);
        }
    }


    @Override
    public void onInit() {
        super.onInit();
        // Runs after super.onInit, so the colour stored by setBackground reaches both passes once
        // they are set up.
        filter1.setBackground(background);
        filter2.setBackground(background);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Forwarded to both passes so each recomputes its texel step for the new size.
        filter1.onOutputSizeChanged(width, height);
        filter2.onOutputSizeChanged(width, height);
    }

}
