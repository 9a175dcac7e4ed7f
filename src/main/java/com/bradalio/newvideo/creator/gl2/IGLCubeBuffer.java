/*
 * Supplies per-frame vertex arrays for the media and its background, sized from output width and
 * height.
 */
package com.bradalio.newvideo.creator.gl2;

public interface IGLCubeBuffer {
    float[] getCurMediaCube(int w, int h);

    float[] getCurMediaBgCube(int w, int h);
}
