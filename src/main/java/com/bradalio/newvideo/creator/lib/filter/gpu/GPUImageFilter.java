/*
 * Wraps one GL shader program that draws a textured four-vertex triangle strip, and serves as the
 * base for the colour filters and wrappers. A filter is built off the GL thread; init then
 * compiles it on the GL thread, draw renders each frame and destroy deletes the program. Uniform
 * values go through a queue shared between threads. Setters add tasks from any thread, and draw
 * runs them in order right after making the program current, so each glUniform call targets this
 * program.
 */
package com.bradalio.newvideo.creator.lib.filter.gpu;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Base GL filter: one shader program drawing a textured quad. The default shaders pass the
 * texture through; the vertex shader multiplies by transformMatrix, set to the identity at init.
 * Uniform setters are queued and run on the GL thread at the next draw.
 */
public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "uniform mat4 transformMatrix;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * FIFO of uniform tasks guarded by its own monitor; runOnDraw fills it and
     * runPendingOnDrawTasks empties it.
     */
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<>();
    private final String mVertexShader;
    private final String mFragmentShader;

    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLUniformTexture;
    protected int mGLAttribTextureCoordinate;
    /**
     * Stays -1 until onInit; GL ignores uniform calls at location -1, so shaders without
     * transformMatrix or mixturePercent are left unchanged by those setters.
     */
    protected int mGLUniformTransformMatrix = -1;
    protected int mGLUniformMix = -1;
    protected int mOutputWidth;
    protected int mOutputHeight;
    protected boolean mIsInitialized;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /**
     * Builds the program on the current GL context.
     */
    public void init() {
        // onInit compiles first, and the flag is set before onInitialized so that subclass hooks
        // see an initialised filter.
        onInit();
        mIsInitialized = true;
        onInitialized();
    }

    /**
     * Compiles and links the program and looks up the standard locations. It marks the filter
     * initialised too, since wrappers such as GPUFilterColor call it directly on inner filters.
     */
    public void onInit() {
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mGLUniformTransformMatrix = GLES20.glGetUniformLocation(mGLProgId, "transformMatrix");
        mGLUniformMix = GLES20.glGetUniformLocation(mGLProgId, "mixturePercent");
        mIsInitialized = true;
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        // Queued rather than set now: it takes effect at the first draw, once glUseProgram has
        // made this program current.
        setUniformMatrix4f(mGLUniformTransformMatrix, identity);
    }

    public void onInitialized() {
    }

    public final void destroy() {
        // Cleared first so that a draw after destroy returns before drawing with the deleted
        // program.
        mIsInitialized = false;
        GLES20.glDeleteProgram(mGLProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(final int width, final int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * Draws textureId through this program into the bound framebuffer. A textureId of -1 binds
     * no texture.
     */
    public void draw(final int textureId, final FloatBuffer cubeBuffer,
                     final FloatBuffer textureBuffer) {
        // Must come before the drained tasks, because their glUniform calls act on the current
        // program; the tasks run even when the filter is not initialised, before the early return.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        // An attribute the shader does not use has location -1 and is left alone.
        if (mGLAttribPosition >= 0) {
            // glVertexAttribPointer reads from the buffer's current position, so the buffer is
            // rewound; each vertex is two packed floats, and the four-vertex strip needs at least
            // eight floats.
            cubeBuffer.position(0);
            GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
            GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        }
        if (mGLAttribTextureCoordinate >= 0) {
            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        }
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        // Hook for subclasses to set extra state after the texture is bound and just before the
        // quad is drawn.
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (mGLAttribPosition >= 0) {
            GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        }
        if (mGLAttribTextureCoordinate >= 0) {
            GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        }
        // Leaves GL_TEXTURE_2D unbound on the active unit for the next user.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void onDrawArraysPre() {
    }

    protected void runPendingOnDrawTasks() {
        // The lock is held while tasks run, so a setter on another thread waits for the drain to
        // finish; a task queued by a task on this thread runs in the same drain.
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public int getProgram() {
        return mGLProgId;
    }

    /**
     * Effect progress 0..1 for shaders that read uniform mixturePercent.
     */
    public void setMix(float mix) {
        // The location is read when setMix is called, so before init it is -1 and the value is
        // dropped.
        setFloat(mGLUniformMix, mix);
    }

    protected void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    /**
     * The array is captured, not copied, here and in setUniformMatrix4f, so changes made to it
     * before the next draw are what GL receives.
     */
    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, arrayValue, 0);
            }
        });
    }

    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        });
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }
}
