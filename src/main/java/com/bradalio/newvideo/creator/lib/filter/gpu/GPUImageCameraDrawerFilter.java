/*
 * Samples an external OES texture, such as one a SurfaceTexture fills, and draws it through the
 * default vertex shader. It repeats the base draw but binds the GL_TEXTURE_EXTERNAL_OES target,
 * which a sampler2D program cannot read.
 */
package com.bradalio.newvideo.creator.lib.filter.gpu;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a video frame from an external (SurfaceTexture) texture as an ordinary 2D image.
 */
public class GPUImageCameraDrawerFilter extends GPUImageFilter {

    /**
     * The extension directive must come before any other code, and samplerExternalOES is the only
     * sampler type that can read an external texture.
     */
    private static final String EXTERNAL_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    public GPUImageCameraDrawerFilter() {
        super(NO_FILTER_VERTEX_SHADER, EXTERNAL_FRAGMENT_SHADER);
    }

    /**
     * Same steps as the base draw, with the texture bound to the external target.
     */
    @Override
    public void draw(final int textureId, final FloatBuffer cubeBuffer,
                     final FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mGLProgId);
        // Queued uniform setters run only after glUseProgram, since glUniform calls act on the
        // program in use.
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // Texture unit 0 matches the value given to inputImageTexture; binding to
            // GL_TEXTURE_2D here would leave the sampler without its texture.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        // Unbinds the external target, not the 2D one that the base draw clears.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
