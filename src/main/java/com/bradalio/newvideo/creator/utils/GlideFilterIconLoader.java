/*
 * A Glide model loader that makes filter-panel icons by drawing a model's asset through the
 * model's GPU filter. The Factory builds the loader, and buildLoadData returns an IconFetcher
 * keyed on the model. The fetcher decodes the asset and calls renderFiltered, which sets up an EGL
 * display, a context and a pbuffer the size of the source, and makes them current on the calling
 * thread. It then calls drawAndRead to draw the filter into the pbuffer and read the pixels into a
 * new bitmap, and tears every EGL object down in its finally block. The class lock on
 * renderFiltered runs only one render at a time.
 */
package com.bradalio.newvideo.creator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterFactory;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilter;
import com.bradalio.newvideo.creator.lib.filter.gpu.OpenGlUtils;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Loads a filter-panel icon: decodes the model's asset and draws it through the model's filter
 * in an off-screen GL context.
 */
public class GlideFilterIconLoader implements ModelLoader<GlideFilterIconModel, Bitmap> {

    /**
     * The four corners of clip space, covering the whole viewport in the order bottom-left,
     * bottom-right, top-left, top-right, paired vertex by vertex with READBACK_TEXTURE.
     */
    private static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Puts the bitmap's top row at framebuffer row 0, the first row glReadPixels returns.
     */
    private static final float[] READBACK_TEXTURE = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private final Context context;

    public GlideFilterIconLoader(Context context) {
        this.context = context;
    }

    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull GlideFilterIconModel model, int width, int height,
                                          @NonNull Options options) {
        // The cache key is the model alone, so the requested width and height change neither the
        // key nor the render, which is always done at the source size.
        return new LoadData<>(new ObjectKey(model), new IconFetcher(context, model));
    }

    @Override
    public boolean handles(@NonNull GlideFilterIconModel model) {
        // Every model of this type is accepted.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideFilterIconModel, Bitmap> {

        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ModelLoader<GlideFilterIconModel, Bitmap> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Each build returns a new loader that shares the factory's context.
            return new GlideFilterIconLoader(context);
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Runs the whole load synchronously in loadData on whichever thread Glide calls it from.
     */
    private static class IconFetcher implements DataFetcher<Bitmap> {

        private final Context context;
        private final GlideFilterIconModel model;

        IconFetcher(Context context, GlideFilterIconModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
            try {
                Bitmap source;
                // The inner finally closes the asset stream even when decoding throws.
                InputStream in = context.getAssets().open(model.getAssetPath());
                try {
                    source = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                // A null decode is turned into an IOException so it reaches onLoadFailed like any
                // other failure.
                if (source == null) {
                    throw new IOException("cannot decode " + model.getAssetPath());
                }
                callback.onDataReady(renderFiltered(context, source, model.getFilterType()));
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide that the data was produced on the device.
            return DataSource.LOCAL;
        }
    }

    /**
     * Draws source through the filter of type on a pbuffer of its size and reads the pixels back.
     * One EGL context at a time, made and released per call on the calling thread.
     */
    static synchronized Bitmap renderFiltered(Context context, Bitmap source, GPUFilterType type) {
        int width = source.getWidth();
        int height = source.getHeight();
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor version into
        // version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // Starting from the NO_ values lets the finally block tell which objects were actually
        // created before a failure.
        EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
        EGLSurface surface = EGL14.EGL_NO_SURFACE;
        try {
            // Requests 8 bits for each of R, G, B and A, ES2 rendering and pbuffer support, which
            // matches the 4-byte RGBA readback and the ARGB_8888 result.
            int[] attribList = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                    EGL14.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // At most one matching config is requested, and a call that finds none is treated as a
            // failure.
            if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, 1, numConfigs, 0)
                    || numConfigs[0] <= 0 || configs[0] == null) {
                throw new RuntimeException("no RGBA8888 ES2 pbuffer EGL config");
            }
            // Client version 2 matches the ES2 renderable bit in the config.
            eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
                throw new RuntimeException("unable to create EGL context");
            }
            // The pbuffer has the same width and height as the source, so the viewport and
            // readback line up pixel for pixel with the bitmap.
            surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
            if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
                throw new RuntimeException("unable to create pbuffer surface");
            }
            if (!EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
                throw new RuntimeException("eglMakeCurrent failed");
            }
            // drawAndRead needs the context made current on this thread by the line above.
            return drawAndRead(context, source, type, width, height);
        } finally {
            // The context and surface are unbound before they are destroyed, then the thread's EGL
            // state is released and the display terminated, on success and on failure alike.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(display, surface);
            }
            if (eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, eglContext);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
    }

    private static Bitmap drawAndRead(Context context, Bitmap source, GPUFilterType type, int width, int height) {
        // When the factory returns no filter for the type, the plain GPUImageFilter is used
        // instead.
        GPUImageFilter filter = GPUFilterFactory.createFilterForType(context, type);
        if (filter == null) {
            filter = new GPUImageFilter();
        }
        // init must come before draw, and the output size is set to the pbuffer size.
        filter.init();
        filter.onOutputSizeChanged(width, height);
        // The texture is created in the context current on this thread and deleted in the finally
        // block below.
        int texture = OpenGlUtils.loadTexture(source);
        try {
            GLES20.glViewport(0, 0, width, height);
            // Clearing to transparent black makes any pixel the filter does not write read back as
            // zero.
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            filter.draw(texture, floatBuffer(CUBE), floatBuffer(READBACK_TEXTURE));
            // glFinish makes sure drawing is complete before the pixels are read.
            GLES20.glFinish();
            // Four bytes per pixel: a 120x90 icon needs 43,200 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            // glGetError reports an error raised by the readback or by any earlier GL call that
            // was not checked.
            int error = GLES20.glGetError();
            if (error != GLES20.GL_NO_ERROR) {
                throw new RuntimeException("GL error 0x" + Integer.toHexString(error));
            }
            // The buffer is rewound so that copyPixelsFromBuffer starts reading at byte 0.
            pixels.rewind();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // copyPixelsFromBuffer copies the bytes unchanged, so GL's RGBA byte order goes
            // straight into the ARGB_8888 pixel memory.
            result.copyPixelsFromBuffer(pixels);
            return result;
        } finally {
            // The texture and filter are released here while the context is still current, before
            // renderFiltered tears the context down.
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            filter.destroy();
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // A direct buffer in native byte order with 4 bytes per float: CUBE's 8 floats take 32
        // bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // The position goes back to 0 after the put so the filter reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
