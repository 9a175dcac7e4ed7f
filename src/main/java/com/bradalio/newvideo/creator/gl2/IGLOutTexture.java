/*
 * Exposes the source texture VideoRender draws, with its type and active state.
 */
package com.bradalio.newvideo.creator.gl2;

import android.graphics.SurfaceTexture;

public interface IGLOutTexture {
    SurfaceTexture getPlayerTexture();

    int getTextureId();

    int playerTextureType();

    boolean isTextureActive();
}
