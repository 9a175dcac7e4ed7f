package com.bradalio.newvideo.creator.lib.filter.gpu;

import android.opengl.Matrix;

/**
 * Projection matrix helper for the particle filters.
 */
public final class MatrixHelper {

    private MatrixHelper() {
    }

    /**
     * Writes a column-major perspective projection into m (16 floats).
     */
    public static void perspectiveM(float[] m, float yFovInDegrees, float aspect, float n, float f) {
        Matrix.perspectiveM(m, 0, yFovInDegrees, aspect, n, f);
    }
}
