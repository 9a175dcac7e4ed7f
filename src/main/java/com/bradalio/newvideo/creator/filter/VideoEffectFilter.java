package com.bradalio.newvideo.creator.filter;

import com.bradalio.newvideo.creator.effect.MvIEffectFilter;
import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilter;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the special effects placed on the timeline and, at each frame, draws through the one
 * whose show window holds the play time (the latest added wins); otherwise it passes the frame
 * through. All of it runs on the GL thread except setCurrentPlayMs.
 */
public class VideoEffectFilter extends GPUImageFilter {

    private final List<MvIEffectFilter> effectFilters = new ArrayList<>();
    private volatile int currentPlayMs;

    public VideoEffectFilter() {
        super();
    }

    /**
     * Each effect is also a GPUImageFilter. With initNow on an initialised filter, the
     * effect is initialised and sized at once (GL thread); otherwise init() does it.
     */
    public void addEffectFilter(MvIEffectFilter effectFilter, boolean initNow) {
        effectFilters.add(effectFilter);
        if (initNow && isInitialized()) {
            GPUImageFilter filter = (GPUImageFilter) effectFilter;
            filter.init();
            filter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
        }
    }

    /**
     * The caller passes (total duration, current position), both in ms.
     */
    public void setCurrentPlayMs(int durationMs, int currentPlayMs) {
        this.currentPlayMs = currentPlayMs;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (MvIEffectFilter effectFilter : effectFilters) {
            ((GPUImageFilter) effectFilter).init();
        }
    }

    @Override
    public void onDestroy() {
        for (MvIEffectFilter effectFilter : effectFilters) {
            ((GPUImageFilter) effectFilter).destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (MvIEffectFilter effectFilter : effectFilters) {
            ((GPUImageFilter) effectFilter).onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        int playMs = currentPlayMs;
        MvIEffectFilter active = findActive(playMs);
        if (active == null) {
            super.draw(textureId, cubeBuffer, textureBuffer);
            return;
        }
        GPUImageFilter filter = (GPUImageFilter) active;
        filter.setMix(progress(active.filterRes(), playMs));
        active.runningArgs(Boolean.TRUE, playMs);
        filter.draw(textureId, cubeBuffer, textureBuffer);
    }

    /**
     * The last effect whose window [start, end] holds playMs; an end of -1 (still pressed) leaves
     * the window open.
     */
    MvIEffectFilter findActive(int playMs) {
        for (int i = effectFilters.size() - 1; i >= 0; i--) {
            MvIEffectFilter effectFilter = effectFilters.get(i);
            MvSpecialEffectRes res = effectFilter.filterRes();
            if (res == null) {
                continue;
            }
            long start = res.getStartShowPosition();
            long end = res.getEndShowPosition();
            if (playMs >= start && (end == -1 || playMs <= end)) {
                return effectFilter;
            }
        }
        return null;
    }

    /**
     * 0..1 through the effect's cycle when it has one, else through its window.
     */
    static float progress(MvSpecialEffectRes res, int playMs) {
        long elapsed = playMs - res.getStartShowPosition();
        int cycleMs = res.getCycleMs();
        if (cycleMs > 0) {
            return (elapsed % cycleMs) / (float) cycleMs;
        }
        long length = res.getEndShowPosition() - res.getStartShowPosition();
        if (length > 0) {
            return Math.min(1f, elapsed / (float) length);
        }
        return 0f;
    }
}
