package com.bradalio.newvideo.creator.filter;

import android.opengl.GLES20;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilter;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilterGroup;
import com.bradalio.newvideo.creator.lib.filter.gpu.OpenGlUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's frame pipeline. Filters in the order added: the media drawer (slot 0 of the merged
 * list, swapped per frame by the renderer), then the background passes, then GPUShowFilter, then
 * the colour filter; the effect filter, when set, runs last. The background passes (between slot 0
 * and the show filter) draw into framebuffers scaled down by the blur scale; the show filter gets
 * the full-size media frame of slot 0 besides the background.
 */
public class GPUVideoGroup extends GPUImageFilterGroup {

    private VideoEffectFilter effectFilter;
    private float scale = 1f;
    private volatile boolean colorBackground;
    /**
     * Scale the framebuffers were made with; -1 before the first sizing.
     */
    private float appliedScale = -1f;

    public GPUVideoGroup() {
        super(new ArrayList<GPUImageFilter>());
    }

    /**
     * Down-scale factor of the background framebuffers (e.g. 120 / shorter side).
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * A colour background needs no down-sampled blur: its passes draw at full size.
     */
    public void setBlurScale() {
        colorBackground = true;
    }

    /**
     * Back to the down-scaled blur background.
     */
    public void resetScale() {
        colorBackground = false;
    }

    private float backgroundScale() {
        return colorBackground ? 1f : scale;
    }

    /**
     * Replaces the GPUFilterColor entry with a new one for type, rebuilds the merged list and
     * returns the new filter, still to be initialised by the caller. GL thread.
     */
    public GPUImageFilter updateFilterColor(GPUFilterType type) {
        GPUFilterColor filterColor = new GPUFilterColor(type);
        for (int i = 0; i < mFilters.size(); i++) {
            GPUImageFilter filter = mFilters.get(i);
            if (filter instanceof GPUFilterColor) {
                mFilters.set(i, filterColor);
                filter.destroy();
                updateMergedFilters();
                return filterColor;
            }
        }
        addFilter(filterColor);
        return filterColor;
    }

    /**
     * Puts the effect filter in the last slot, destroying the one it replaces. GL thread.
     */
    public void updateEffect(VideoEffectFilter videoEffectFilter) {
        if (effectFilter != null && effectFilter != videoEffectFilter) {
            effectFilter.destroy();
        }
        effectFilter = videoEffectFilter;
        updateMergedFilters();
    }

    /**
     * Groups are flattened and a GPUFilterColor is replaced by the filters it wraps.
     */
    @Override
    public void updateMergedFilters() {
        List<GPUImageFilter> merged = new ArrayList<>();
        for (GPUImageFilter filter : mFilters) {
            addMerged(filter, merged);
        }
        if (effectFilter != null) {
            merged.add(effectFilter);
        }
        mMergedFilters = merged;
    }

    private static void addMerged(GPUImageFilter filter, List<GPUImageFilter> merged) {
        if (filter == null) {
            return;
        }
        if (filter instanceof GPUFilterColor) {
            for (GPUImageFilter inner : ((GPUFilterColor) filter).getFilters()) {
                addMerged(inner, merged);
            }
        } else if (filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter inner : ((GPUImageFilterGroup) filter).getFilters()) {
                addMerged(inner, merged);
            }
        } else {
            merged.add(filter);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        if (effectFilter != null && !effectFilter.isInitialized()) {
            effectFilter.init();
        }
    }

    @Override
    public void onDestroy() {
        if (effectFilter != null) {
            effectFilter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        destroyFramebuffers();
        float bgScale = backgroundScale();
        int bgWidth = Math.max(1, Math.round(width * bgScale));
        int bgHeight = Math.max(1, Math.round(height * bgScale));

        int showIndex = indexOfShow(mFilters);
        for (int i = 0; i < mFilters.size(); i++) {
            if (i > 0 && i < showIndex) {
                mFilters.get(i).onOutputSizeChanged(bgWidth, bgHeight);
            } else {
                mFilters.get(i).onOutputSizeChanged(width, height);
            }
        }
        if (effectFilter != null) {
            effectFilter.onOutputSizeChanged(width, height);
        }

        int count = mMergedFilters.size() - 1;
        if (count > 0) {
            int mergedShowIndex = indexOfShow(mMergedFilters);
            mFrameBuffers = new int[count];
            mFrameBufferTextures = new int[count];
            for (int i = 0; i < count; i++) {
                if (i > 0 && i < mergedShowIndex) {
                    OpenGlUtils.createFrameBuffer(bgWidth, bgHeight, mFrameBuffers, mFrameBufferTextures, i);
                } else {
                    OpenGlUtils.createFrameBuffer(width, height, mFrameBuffers, mFrameBufferTextures, i);
                }
            }
        }
        appliedScale = bgScale;
    }

    private static int indexOfShow(List<GPUImageFilter> filters) {
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i) instanceof GPUShowFilter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void draw(final int textureId, final FloatBuffer cubeBuffer,
                     final FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        int size = mMergedFilters.size();
        if (!isInitialized() || size == 0 || appliedScale < 0) {
            return;
        }
        // The background mode changed on another thread, or the list changed since the last
        // sizing: remake the framebuffers here.
        int frameBufferCount = mFrameBuffers == null ? 0 : mFrameBuffers.length;
        if (appliedScale != backgroundScale() || frameBufferCount != size - 1) {
            onOutputSizeChanged(mOutputWidth, mOutputHeight);
        }
        int[] target = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);

        int mergedShowIndex = indexOfShow(mMergedFilters);
        int bgWidth = Math.max(1, Math.round(mOutputWidth * appliedScale));
        int bgHeight = Math.max(1, Math.round(mOutputHeight * appliedScale));
        int previousTexture = textureId;
        for (int i = 0; i < size; i++) {
            GPUImageFilter filter = mMergedFilters.get(i);
            boolean isLast = i == size - 1;
            if (isLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
                GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                if (i > 0 && i < mergedShowIndex) {
                    GLES20.glViewport(0, 0, bgWidth, bgHeight);
                } else {
                    GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
                }
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            if (filter instanceof GPUShowFilter) {
                // The sharp media frame is the output of slot 0.
                ((GPUShowFilter) filter).setMediaTextureId(i > 0 ? mFrameBufferTextures[0] : OpenGlUtils.NO_TEXTURE);
            }
            if (i == 0) {
                filter.draw(previousTexture, cubeBuffer, textureBuffer);
            } else {
                filter.draw(previousTexture, mGLCubeBuffer, mGLTextureBuffer);
            }
            if (!isLast) {
                previousTexture = mFrameBufferTextures[i];
            }
        }
    }
}
