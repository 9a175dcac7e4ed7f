package com.bradalio.newvideo.creator.filter;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilter;
import com.bradalio.newvideo.creator.lib.filter.gpu.OpenGlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Composes the frame: the background texture (blur or colour result, the texture passed to draw)
 * over the whole target, read through the background texture coordinates, then the sharp media
 * texture in the quad given by the show cube.
 */
public class GPUShowFilter extends GPUImageFilter {

    /**
     * Reads a framebuffer texture upright.
     */
    private static final float[] MEDIA_TEXTURE = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private FloatBuffer showCubeBuffer;
    private FloatBuffer showTextureBgBuffer;
    private final FloatBuffer mediaTextureBuffer;
    private int mediaTextureId = OpenGlUtils.NO_TEXTURE;

    public GPUShowFilter() {
        super();
        mediaTextureBuffer = ByteBuffer.allocateDirect(MEDIA_TEXTURE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mediaTextureBuffer.put(MEDIA_TEXTURE).position(0);
    }

    /**
     * Clip-space quad of the media, e.g. a letterboxed rectangle.
     */
    public void setShowCubeBuffer(FloatBuffer showCubeBuffer) {
        this.showCubeBuffer = showCubeBuffer;
    }

    /**
     * Texture coordinates of the background texture for the whole target.
     */
    public void setShowTextureBgBuffer(FloatBuffer showTextureBgBuffer) {
        this.showTextureBgBuffer = showTextureBgBuffer;
    }

    /**
     * The sharp media frame, set by the group before each draw; -1 draws the background only.
     */
    public void setMediaTextureId(int mediaTextureId) {
        this.mediaTextureId = mediaTextureId;
    }

    @Override
    public void draw(final int textureId, final FloatBuffer cubeBuffer,
                     final FloatBuffer textureBuffer) {
        super.draw(textureId, cubeBuffer, showTextureBgBuffer != null ? showTextureBgBuffer : textureBuffer);
        if (mediaTextureId != OpenGlUtils.NO_TEXTURE && mIsInitialized) {
            super.draw(mediaTextureId, showCubeBuffer != null ? showCubeBuffer : cubeBuffer, mediaTextureBuffer);
        }
    }
}
