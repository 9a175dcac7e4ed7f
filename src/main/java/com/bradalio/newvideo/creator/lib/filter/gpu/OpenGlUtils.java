/*
 * Compiles and links GL programs, uploads bitmap textures, and makes or deletes render-to-texture
 * framebuffers. Shader and program failures are logged and return 0 instead of throwing. The file
 * also reads text from raw resources and turns packed colours into float arrays for uniforms.
 * loadTexture and createFrameBuffer leave their bindings at 0, so callers rebind what they need.
 */
package com.bradalio.newvideo.creator.lib.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Shader, program and texture helpers for the GL filters.
 */
public final class OpenGlUtils {

    /**
     * Marks an unset texture name; other classes compare against it before binding or deleting.
     */
    public static final int NO_TEXTURE = -1;

    private static final String TAG = "OpenGlUtils";

    private OpenGlUtils() {
    }

    /**
     * Returns the text of a raw resource, or fallback when it cannot be read.
     */
    public static String readRawTextFile(Context context, int rawResId, String fallback) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawResId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1, then decodes all the bytes as
            // UTF-8.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, a missing resource included, gives the fallback.
            return fallback;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * ARGB colour to {r, g, b, a}, each 0..1, for a vec4 uniform.
     */
    public static float[] colorToArray(int color) {
        // Each 0..255 channel is divided by 255, e.g. 0x80FF0000 gives {1, 0, 0, about 0.502}.
        return new float[]{
                Color.red(color) / 255f,
                Color.green(color) / 255f,
                Color.blue(color) / 255f,
                Color.alpha(color) / 255f
        };
    }

    /**
     * Compiles one shader; returns 0 on failure.
     */
    public static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            // The log is read first, then the failed shader is deleted so it does not leak.
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Compiles and links a program; returns 0 on failure.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertex == 0) {
            return 0;
        }
        int fragment = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragment == 0) {
            // The vertex shader was already compiled, so it is deleted here as well.
            GLES20.glDeleteShader(vertex);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        // When glCreateProgram returns 0, nothing is linked and 0 is returned, but both shaders
        // are still deleted below.
        if (program != 0) {
            GLES20.glAttachShader(program, vertex);
            GLES20.glAttachShader(program, fragment);
            GLES20.glLinkProgram(program);
            int[] linked = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
            if (linked[0] == 0) {
                Log.e(TAG, "program link failed: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        // The linked program keeps its own reference to the shaders.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    /**
     * Uploads a bitmap into a new 2D texture with linear filtering and edge clamping.
     */
    public static int loadTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // The parameters apply to the texture bound just above, before the upload.
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        // Fills level 0 only; no mipmaps are made, which matches the non-mipmap filters.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Unbind so that later texture calls on this unit do not change the new texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    /**
     * Linear filtering and edge clamping for the texture bound to target.
     */
    public static void setTextureParameters(int target) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Clamping stops edge samples from wrapping to the opposite side; with linear filters and
        // no mipmaps, it also allows non-power-of-two sizes in OpenGL ES 2.0.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Creates framebuffer index with an RGBA colour texture of width x height attached.
     */
    public static void createFrameBuffer(int width, int height, int[] frameBuffers, int[] textures, int index) {
        // Fills only the index slot of each array, so a caller can build the arrays one entry at a
        // time.
        GLES20.glGenFramebuffers(1, frameBuffers, index);
        GLES20.glGenTextures(1, textures, index);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
        // Null data allocates width x height RGBA storage with no initial content; the passes fill
        // it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[index]);
        // The texture becomes colour attachment 0, so drawing into this framebuffer writes into
        // textures[index].
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textures[index], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Leaves framebuffer 0 bound; callers that draw elsewhere must rebind their own target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Deletes framebuffers and their textures made by createFrameBuffer.
     */
    public static void deleteFrameBuffers(int[] frameBuffers, int[] textures) {
        if (textures != null) {
            // Each array is deleted whole, by its length; a null array is skipped.
            GLES20.glDeleteTextures(textures.length, textures, 0);
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
        }
    }
}
