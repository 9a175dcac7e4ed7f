/*
 * Chains filters so that each pass reads the texture the previous pass wrote. updateMergedFilters
 * flattens nested groups into mMergedFilters. onOutputSizeChanged makes one offscreen framebuffer
 * for every merged filter except the last. draw walks the merged list, giving the first pass the
 * caller's texture and buffers and each later pass the previous framebuffer texture. The
 * framebuffer count follows the merged list as it was at the last size change.
 */
package com.bradalio.newvideo.creator.lib.filter.gpu;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another. Nested groups are flattened into the merged list; each
 * merged filter but the last draws into a framebuffer of the output size, and the last draws into
 * the framebuffer that was bound when draw was called.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    /**
     * Full quad in clip space, in triangle-strip order.
     */
    protected static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Texture coordinates for reading a framebuffer texture upright: its row 0 is the bottom.
     */
    protected static final float[] FRAMEBUFFER_TEXTURE = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * The list passed to the constructor, kept by reference; addFilter and getFilters use this
     * same list, and init, destroy and size changes go to these direct children.
     */
    protected List<GPUImageFilter> mFilters;
    /**
     * Flattened filters in drawing order, e.g. [A, group(B, C), D] gives [A, B, C, D].
     */
    protected List<GPUImageFilter> mMergedFilters;
    /**
     * Framebuffer i receives the output of merged filter i; null before a size change with two or
     * more merged filters, and after destroyFramebuffers.
     */
    protected int[] mFrameBuffers;
    protected int[] mFrameBufferTextures;

    protected final FloatBuffer mGLCubeBuffer;
    protected final FloatBuffer mGLTextureBuffer;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters;
        updateMergedFilters();
        mGLCubeBuffer = floatBuffer(CUBE);
        mGLTextureBuffer = floatBuffer(FRAMEBUFFER_TEXTURE);
    }

    protected static FloatBuffer floatBuffer(float[] values) {
        // 4 bytes per float, e.g. CUBE's 8 values take 32 bytes; direct and native-ordered so GL
        // can read the memory as it is.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Rewind after put, or a reader starting at the current position finds nothing left.
        buffer.put(values).position(0);
        return buffer;
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        mFilters.add(filter);
        // Framebuffers are not added here, only at the next size change.
        updateMergedFilters();
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Old framebuffers have the previous size and count, so they are dropped before new ones
        // are made.
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
        // One fewer than the merged filters, since the last pass draws into the caller's target: 3
        // filters give 2 framebuffers, and 1 filter gives none.
        int count = mMergedFilters.size() - 1;
        if (count > 0) {
            mFrameBuffers = new int[count];
            mFrameBufferTextures = new int[count];
            for (int i = 0; i < count; i++) {
                OpenGlUtils.createFrameBuffer(width, height, mFrameBuffers, mFrameBufferTextures, i);
            }
        }
    }

    protected void destroyFramebuffers() {
        OpenGlUtils.deleteFrameBuffers(mFrameBuffers, mFrameBufferTextures);
        mFrameBuffers = null;
        mFrameBufferTextures = null;
    }

    @Override
    public void draw(final int textureId, final FloatBuffer cubeBuffer,
                     final FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        int size = mMergedFilters.size();
        // Several merged filters without framebuffers would have nowhere to write, so nothing is
        // drawn.
        if (!isInitialized() || size == 0 || (size > 1 && mFrameBuffers == null)) {
            return;
        }
        int[] target = new int[1];
        // Save the caller's framebuffer and viewport; the intermediate passes change both, and the
        // last pass restores them.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);

        int previousTexture = textureId;
        for (int i = 0; i < size; i++) {
            GPUImageFilter filter = mMergedFilters.get(i);
            boolean isLast = i == size - 1;
            if (isLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
                GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
                // Clear to transparent so that areas a pass leaves untouched do not keep an
                // earlier frame.
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            // The caller's buffers place and crop the source; later passes read whole framebuffers.
            if (i == 0) {
                filter.draw(previousTexture, cubeBuffer, textureBuffer);
            } else {
                filter.draw(previousTexture, mGLCubeBuffer, mGLTextureBuffer);
            }
            if (!isLast) {
                // The next pass reads what this one wrote: with 3 filters, filter 1 reads texture
                // 0 and filter 2 reads texture 1 into the caller's target.
                previousTexture = mFrameBufferTextures[i];
            }
        }
    }

    public List<GPUImageFilter> getFilters() {
        return mFilters;
    }

    public List<GPUImageFilter> getMergedFilters() {
        return mMergedFilters;
    }

    public void updateMergedFilters() {
        List<GPUImageFilter> merged = new ArrayList<>();
        for (GPUImageFilter filter : mFilters) {
            if (filter instanceof GPUImageFilterGroup) {
                GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
                // Rebuild the nested group first so that its list is current; the recursion
                // flattens any depth, and a filter listed twice is kept twice.
                group.updateMergedFilters();
                merged.addAll(group.getMergedFilters());
            } else {
                merged.add(filter);
            }
        }
        mMergedFilters = merged;
    }
}
