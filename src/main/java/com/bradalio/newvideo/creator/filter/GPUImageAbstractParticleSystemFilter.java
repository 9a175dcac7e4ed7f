/*
 * Hands a per-frame time value to a subclass's onBlendParticle after the input quad has been
 * drawn. Time comes from one of two clocks: when startTimeMs is 0 or more, it is curTimeMs minus
 * startTimeMs, both supplied by the caller. Otherwise it is System.nanoTime measured from
 * globalStartTime, less the spans gathered between pause and resume. onOutputSizeChanged builds
 * viewProjectionMatrix, a 45-degree perspective with the scene moved 5 units along -z, for
 * subclasses to place particles. reStart clears the wall-clock state, and setStartTimeMs switches
 * to the caller-driven clock.
 */
package com.bradalio.newvideo.creator.filter;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageTwoInputFilter;
import com.bradalio.newvideo.creator.lib.filter.gpu.MatrixHelper;

import java.nio.FloatBuffer;

/**
 * 先绘制输入纹理，再以加法混合绘制粒子，粒子时间单位为秒
 */
public abstract class GPUImageAbstractParticleSystemFilter extends GPUImageTwoInputFilter {

    protected int mWidth;
    protected int mHeight;

    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    /**
     * Product of projectionMatrix and viewMatrix, rebuilt on every size change; subclasses read it
     * when drawing particles.
     */
    protected final float[] viewProjectionMatrix = new float[16];

    /**
     * Any negative value makes draw use the nanoTime clock instead of curTimeMs.
     */
    protected int startTimeMs = -1;
    protected int curTimeMs = -1;
    protected int showCnt = 0;
    protected boolean isFirstTime = true;
    /**
     * Origin of the nanoTime clock, -1 when not started; resume counts pause spans only while it
     * is above 0.
     */
    protected long globalStartTime = -1;

    /**
     * mPauseTime is the nanoTime of the last pause; mResumeTime is the total paused nanoseconds
     * subtracted from elapsed time.
     */
    private long mPauseTime = 0;
    private long mResumeTime = 0;
    private boolean mPause;

    private final Context mContext;

    public GPUImageAbstractParticleSystemFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nuniform mat4 transformMatrix;\n\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        // With this constructor getContext returns null.
        mContext = null;
    }

    public GPUImageAbstractParticleSystemFilter(final Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nuniform mat4 transformMatrix;\n\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        mContext = context;
    }

    /**
     * Called from draw with ONE, ONE blending already enabled, after the input quad is drawn; time
     * is in seconds from the active clock.
     */
    protected abstract void onBlendParticle(float time);

    public Context getContext() {
        return mContext;
    }

    @Override
    protected void onDrawArraysPre() {

    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Example: a 1280x720 output gives aspect 1.778; a height of 0 makes the float division
        // infinite, or NaN when width is also 0. Near and far planes are 1 and 10, so after the -5
        // z shift, content at z=0 lies 5 units deep, inside the frustum.
        MatrixHelper.perspectiveM(projectionMatrix, 45, (float) width / (float) height, 1f, 10f);
        //将单位矩阵赋给viewMatrix,这就是将viewMatrix变整单位矩阵
        Matrix.setIdentityM(viewMatrix, 0);
        //平移  沿z轴平移-5
        Matrix.translateM(viewMatrix, 0, 0.0F, 0.0F, -5.0F);

        //multiplyMM()用于两个4*4的矩阵相乘，得到的结果放到结果矩阵中。
        Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        // Kept for subclasses; setSize writes the same fields without rebuilding the matrices.
        mWidth = width;
        mHeight = height;
    }

    /**
     * Setting curTimeMs as well makes the next draw report time 0 until setCurTimeMs advances it;
     * a negative value selects the nanoTime clock.
     */
    public void setStartTimeMs(final int mStartTimeMs) {
        this.startTimeMs = mStartTimeMs;
        this.curTimeMs = mStartTimeMs;
    }

    public int getStartTimeMs() {
        return startTimeMs;
    }

    public void setCurTimeMs(final int curTime) {
        this.curTimeMs = curTime;
    }

    @Override
    public void draw(final int textureId, final FloatBuffer quadVertexData,
                     final FloatBuffer quadTextureData) {
        // Pending tasks run after the program is bound, so any glUniform call they make targets
        // this program.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        // Errors are only logged, tagged with a stage number and the concrete class name; drawing
        // continues.
        int err = GLES20.glGetError();
        if (err != GLES20.GL_NO_ERROR)
            Log.e("GLES", "1 glGetError: 0x" + Integer.toHexString(err) + " " + this.getClass().getName());
        // Before initialization nothing is drawn, although the program was already bound and
        // pending tasks already ran.
        if (!mIsInitialized) {
            return;
        }
        // A textureId of -1 skips binding and leaves the current texture binding in place.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        err = GLES20.glGetError();
        if (err != GLES20.GL_NO_ERROR)
            Log.e("GLES", "2 glGetError: 0x" + Integer.toHexString(err) + " " + this.getClass().getName());
        // Each buffer is rewound so GL reads from its start; each holds 2 floats per vertex for
        // the 4-vertex triangle strip.
        quadVertexData.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, quadVertexData);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        quadTextureData.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, quadTextureData);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Both quad arrays are disabled before the particle pass, so neither stays enabled while
        // onBlendParticle draws.
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        // ONE, ONE adds particle colour onto the quad already in the framebuffer, so overlaps
        // brighten rather than cover.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE);
        float time;
        // Example: startTimeMs 2000 and curTimeMs 3500 give 1.5 s; on the other clock, 12e9 ns
        // since globalStartTime with 2e9 ns of pauses gives 10 s.
        if (startTimeMs >= 0) {
            time = ((float) (curTimeMs - startTimeMs)) / 1000.0f;
        } else {
            time = (float) (System.nanoTime() - globalStartTime - mResumeTime) / 1000000000;
        }
        onBlendParticle(time);
        // Blending and the texture binding are reset so later filters do not inherit additive
        // blending.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Returns the wall clock to its unstarted state, with origin -1 and no pauses, and raises
     * isFirstTime; startTimeMs is left unchanged.
     */
    public void reStart() {
        globalStartTime = -1;
        mPauseTime = 0;
        mResumeTime = 0;
        isFirstTime = true;
    }

    /**
     * Only records when the pause began; time reported by draw keeps advancing until resume
     * subtracts the gap.
     */
    public final void pause() {
        mPause = true;
        mPauseTime = System.nanoTime();
    }

    public final void resume() {
        mPause = false;
        // The gap is added only if a pause was recorded and the clock has started; pausing at 10 s
        // and resuming at 12 s adds 2e9 ns.
        if (mPauseTime > 0 && globalStartTime > 0) {
            mResumeTime = mResumeTime + (System.nanoTime() - mPauseTime);
        }
    }
}
