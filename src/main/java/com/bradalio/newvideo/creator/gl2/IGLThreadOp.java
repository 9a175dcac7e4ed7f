/*
 * A single callback that VideoRender runs on the GL thread on every frame.
 */
package com.bradalio.newvideo.creator.gl2;

public interface IGLThreadOp {
    void doGLThreadOp();
}
