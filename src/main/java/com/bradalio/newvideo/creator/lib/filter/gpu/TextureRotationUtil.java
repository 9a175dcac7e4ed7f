package com.bradalio.newvideo.creator.lib.filter.gpu;

/**
 * Texture coordinates that pair with the clip-space quad {-1,-1, 1,-1, -1,1, 1,1}.
 */
public final class TextureRotationUtil {

    /**
     * Bottom-left vertex reads t = 1: a bitmap uploaded with its top row at t = 0 shows upright.
     */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private TextureRotationUtil() {
    }
}
