/*
 * Supplies texture-coordinate arrays; VideoRender reads getCurMediaTextureCoor on each frame.
 */
package com.bradalio.newvideo.creator.gl2;

public interface IGLTextureBuffer {
    float[] getCurBgCube(int w, int h);

    float[] getCurMediaTextureCoor();

    float[] getCropModeMediaTextureCoor();
}
