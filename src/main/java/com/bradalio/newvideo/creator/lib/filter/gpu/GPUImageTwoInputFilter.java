/*
 * Adds a second sampled texture to a single-input filter. onInit looks up the shader's second
 * coordinate attribute and its sampler. Before each draw, onDrawArraysPre binds
 * mFilterSourceTexture2 to unit 3 with fixed upright coordinates.
 */
package com.bradalio.newvideo.creator.lib.filter.gpu;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Filter with a second texture: attribute inputTextureCoordinate2 and uniform inputImageTexture2,
 * bound on texture unit 3 while mFilterSourceTexture2 holds a texture.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {

    protected int mGLAttribTextureCoordinate2;
    protected int mGLUniformTexture2;
    /**
     * NO_TEXTURE until a texture is set; the filter deletes the texture in onDestroy.
     */
    protected int mFilterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    private final FloatBuffer mTexture2CoordinatesBuffer;

    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        mTexture2CoordinatesBuffer = GPUImageFilterGroup.floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    }

    @Override
    public void onInit() {
        super.onInit();
        mGLAttribTextureCoordinate2 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        mGLUniformTexture2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFilterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture2}, 0);
            mFilterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        // Without a second texture, all of the extra setup is skipped.
        if (mFilterSourceTexture2 == OpenGlUtils.NO_TEXTURE) {
            return;
        }
        // A location of -1 means the shader lacks the attribute, so no pointer is set.
        if (mGLAttribTextureCoordinate2 >= 0) {
            mTexture2CoordinatesBuffer.position(0);
            GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate2, 2, GLES20.GL_FLOAT, false, 0, mTexture2CoordinatesBuffer);
            GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate2);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
        GLES20.glUniform1i(mGLUniformTexture2, 3);
        // Make unit 0 active again so that later glBindTexture calls leave unit 3 alone.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
