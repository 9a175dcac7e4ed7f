/*
 * Draws a source texture through a GPUVideoGroup filter chain as a GLSurfaceView renderer. One
 * constructor wraps an existing group at a given output size; the other sets up a GLSurfaceView
 * and builds its own chain. Changes that touch GL state are queued as Runnables in mRunOnDraw and
 * run on the GL thread at the start of onDrawFrame, so they take effect before that frame is
 * drawn. Each frame then runs the GL op, refreshes the vertex and texture buffers from the media
 * providers, lazily initializes the filters and draws the outer texture. Index 0 of the merged
 * filters is set to the camera drawer filter for video textures and to a plain filter for images.
 */
package com.bradalio.newvideo.creator.gl2;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.blankj.utilcode.util.ScreenUtils;
import com.bradalio.newvideo.creator.effect.EffectShowManager;
import com.bradalio.newvideo.creator.effect.MvIEffectFilter;
import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;
import com.bradalio.newvideo.creator.filter.GPUFilterColor;
import com.bradalio.newvideo.creator.filter.GPUImageBackgroundFilter;
import com.bradalio.newvideo.creator.filter.GPUShowFilter;
import com.bradalio.newvideo.creator.filter.GPUVideoGroup;
import com.bradalio.newvideo.creator.filter.VideoEffectFilter;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageCameraDrawerFilter;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilter;
import com.bradalio.newvideo.creator.lib.filter.gpu.TextureRotationUtil;
import com.bradalio.newvideo.creator.utils.BlurConfig;
import com.bradalio.newvideo.creator.utils.LogVideo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRender implements GLSurfaceView.Renderer {

    /**
     * Set only through the queue; onDrawFrame clears it after skipping, so true skips exactly one
     * frame's drawing.
     */
    private boolean withoutDraw = false;

    /**
     * Guarded by synchronizing on the list itself; only onDrawFrame removes entries.
     */
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<>();
    private GPUVideoGroup fg;
    /**
     * Placed at index 0 of the merged filters for video textures (type 0).
     */
    private GPUImageCameraDrawerFilter filter;
    /**
     * Placed at index 0 of the merged filters for image textures (type 1).
     */
    private GPUImageFilter picFilter;
    private VideoEffectFilter videoEffectFilter;
    private GLSurfaceView glSurfaceView;

    /**
     * Four (x, y) corners covering clip space from -1 to 1: bottom-left, bottom-right, top-left,
     * top-right.
     */
    public static final float CUBE[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Keeps the fixed full-screen quad; it is passed to fg.draw on every frame and never rewritten
     * here.
     */
    private FloatBuffer mGLCubeBuffer;
    private FloatBuffer mGLTextureBuffer;

    private IGLThreadOp iglThreadOps;
    /**
     * Vertex buffers for the media and its background, refreshed each frame from mediaCube and
     * handed to showFilter.
     */
    private FloatBuffer mUserCubeBuffer;
    private FloatBuffer mUserBgCubeBuffer;

    public VideoRender(int outWidth, int outHeight, GPUVideoGroup group) {

        //创建渲染的顶点属性和纹理属性内存空间
        mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4 * 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        // CUBE.length * 4 * 2 bytes is 64 bytes, room for 16 floats, so per-frame arrays of up to
        // 16 values fit. Resetting the position to 0 makes readers start at the first vertex.
        mGLCubeBuffer.put(CUBE).position(0);

        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4 * 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        mGLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);

        //创建渲染的顶点属性和纹理属性内存空间
        mUserCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4 * 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        mUserCubeBuffer.put(CUBE).position(0);

        //创建渲染的顶点属性和纹理属性内存空间
        mUserBgCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4 * 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        mUserBgCubeBuffer.put(CUBE).position(0);

        fg = group;
        filter = new GPUImageCameraDrawerFilter();
        picFilter = new GPUImageFilter();
        this.outWidth = outWidth;
        this.outHeight = outHeight;

        // If the group holds several GPUShowFilter instances, the last one wins. If it holds none,
        // showFilter stays null and per-frame cube updates are not applied. backgroundFilter is
        // never set by this constructor, so setBgColor only changes the scale and getBgColor
        // returns 0.
        List<GPUImageFilter> filters = group.getFilters();

        for (GPUImageFilter filter : filters) {
            if (filter instanceof GPUShowFilter) {
                showFilter = (GPUShowFilter) filter;
            }
        }

        fg.setScale(BlurConfig.getScaleConfig(outWidth, outHeight));

        // Output-size setup is deferred to the GL thread. It reads VideoRender.this.outWidth when
        // it runs, so a size set by onSurfaceChanged first is the one used.
        mRunOnDraw.add(new Runnable() {
            public void run() {
                fg.onOutputSizeChanged(VideoRender.this.outWidth, VideoRender.this.outHeight);
            }
        });
    }

    public VideoRender(GLSurfaceView glSurfaceView) {
        fg = new GPUVideoGroup();
        filter = new GPUImageCameraDrawerFilter();
        picFilter = new GPUImageFilter();
        // A null view is accepted; then this renderer is not attached to anything and only the
        // filter chain is built.
        if (glSurfaceView != null) {
            this.glSurfaceView = glSurfaceView;
            glSurfaceView.setEGLContextClientVersion(2);
            // 8-bit red, green, blue and alpha, a 16-bit depth buffer and no stencil.
            glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            // A translucent surface lets the transparent clear in onDrawFrame show what lies
            // behind the view.
            glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            glSurfaceView.setRenderer(this);
            // Frames are drawn only when a render is requested, not continuously.
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        //创建渲染的顶点属性和纹理属性内存空间
        mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4 * 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        mGLCubeBuffer.put(CUBE).position(0);

        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4 * 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        mGLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);

        //创建渲染的顶点属性和纹理属性内存空间
        mUserCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4 * 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        mUserCubeBuffer.put(CUBE).position(0);

        mUserBgCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4 * 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        mUserBgCubeBuffer.put(CUBE).position(0);

        // Chain order is drawer, plain filter, background, show filter, then the color filter that
        // updateFilterColor replaces.
        fg.addFilter(filter);
        fg.addFilter(new GPUImageFilter());
        // The blur setting comes from the screen size, not the output size.
        backgroundFilter = new GPUImageBackgroundFilter(BlurConfig.getBlurConfig(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()));
        fg.addFilter(backgroundFilter);
        showFilter = new GPUShowFilter();
        fg.addFilter(showFilter);
        fg.addFilter(new GPUFilterColor(GPUFilterType.NOFILTER));
    }

    public void updateFilterColor(final GPUFilterType type) {

        // On the GL thread, the replacement color filter is initialized, then the whole group is
        // resized to the current output, even when no filter is returned.
        runOnDraw(new Runnable() {
            public void run() {
                GPUImageFilter filter = fg.updateFilterColor(type);
                if (null != filter) {
                    filter.init();
                }
                fg.onOutputSizeChanged(outWidth, outHeight);
            }
        });
    }

    /**
     * Runs on the caller's thread, not through the queue. A nonzero color switches the group to
     * its blur scale and zero restores it. In onDrawFrame, a nonzero background also replaces the
     * background vertices with a 0..1 square.
     */
    public void setBgColor(int bgColor) {
        if (null != backgroundFilter) {
            backgroundFilter.setBackground(bgColor);
        }

        if (bgColor != 0) {
            fg.setBlurScale();
        } else {
            fg.resetScale();
        }
    }

    public int getBgColor() {
        if (null != backgroundFilter) {
            return backgroundFilter.getBackground();
        }
        // Also returned when no background filter exists, as with the group constructor.
        return 0;
    }

    public void addEffect(final EffectShowManager effectShowManager) {
        if (effectShowManager == null) {
            return;
        }
        // Each call builds a new VideoEffectFilter, stores it back on the manager, adds each
        // non-null effect instance, then installs it in the group and resizes. A manager with no
        // effects still installs an empty effect filter.
        runOnDraw(new Runnable() {
            public void run() {
                videoEffectFilter = new VideoEffectFilter();
                effectShowManager.videoEffectFilter = videoEffectFilter;
                int count = effectShowManager.getCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        MvSpecialEffectRes effectRes = effectShowManager.get(i);
                        if (null != effectRes) {
                            MvIEffectFilter createInstance = effectRes.createInstance();
                            if (null != createInstance) {
                                videoEffectFilter.addEffectFilter(createInstance, false);
                            }
                        }
                    }
                }
                videoEffectFilter.init();
                fg.updateEffect(videoEffectFilter);
                fg.onOutputSizeChanged(outWidth, outHeight);
            }
        });

    }

    /**
     * Only one op is kept: a non-null argument replaces the previous one and null is ignored.
     */
    public void addGLOP(IGLThreadOp glOp) {
        if (glOp != null) {
            this.iglThreadOps = glOp;
        }
    }

    public void setOuterTexture(IGLOutTexture outTexture) {
        this.outTexture = outTexture;
    }

    private IGLOutTexture outTexture;
    private IGLCubeBuffer mediaCube;
    private IGLTextureBuffer mediaTexture;

    public void setMediaCube(IGLCubeBuffer mediaCube) {
        this.mediaCube = mediaCube;

    }

    public void setMediaTexture(IGLTextureBuffer mediaTexture) {
        this.mediaTexture = mediaTexture;
    }

    private int outWidth;
    private int outHeight;
    private GPUShowFilter showFilter;
    private GPUImageBackgroundFilter backgroundFilter;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport, stored output size, blur scale and group size all follow the new surface
        // size.
        GLES20.glViewport(0, 0, width, height);
        outWidth = width;
        outHeight = height;
        fg.setScale(BlurConfig.getScaleConfig(outWidth, outHeight));
        fg.onOutputSizeChanged(width, height);
    }

    public void setWithoutDraw(final boolean withoutDraw) {

        // Queued, so the flag is set at the next frame's drain, and that same frame is then
        // skipped.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                VideoRender.this.withoutDraw = withoutDraw;
            }
        });
    }

    private void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // If a queued Runnable throws, it has already been polled and is dropped. The loop exits,
        // so any Runnables still queued wait for the next frame.
        try {
            synchronized (mRunOnDraw) {
                while (mRunOnDraw.size() > 0) {
                    Runnable poll = mRunOnDraw.poll();
                    if (null != poll) {
                        poll.run();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on every frame, including frames skipped by withoutDraw or by an inactive texture.
        if (iglThreadOps != null) {
            iglThreadOps.doGLThreadOp();
        }


        LogVideo.logE("Player","onDrawFrame withoutDraw 1:"+this.withoutDraw);

        if (withoutDraw) {
            withoutDraw = false;
            return;
        }

        LogVideo.logE("Player","onDrawFrame withoutDraw 2:"+this.withoutDraw);

        // A null outTexture does not stop here, but nothing is drawn later because drawing
        // requires it.
        if (null != outTexture && !outTexture.isTextureActive()) {
            return;
        }

        LogVideo.logE("Player","onDrawFrame outTexture isTextureActive");

        // If the provider returns null, the buffer keeps its previous contents.
        if (mediaCube != null) {
            float[] curMediaCube = mediaCube.getCurMediaCube(outWidth, outHeight);
            if (null != curMediaCube) {
                mUserCubeBuffer.clear();
                mUserCubeBuffer.put(curMediaCube).position(0);
            }
        }

        if (mediaCube != null) {
            float[] curMediaCube = mediaCube.getCurMediaBgCube(outWidth, outHeight);
            if (null != curMediaCube) {
                mUserBgCubeBuffer.clear();
                // When a background color is set, the provider's background vertices are replaced
                // by a square spanning 0 to 1 on both axes.
                if (backgroundFilter != null && backgroundFilter.getBackground() != 0) {
                    float CUBE2[] = {
                            0.0f, 0.0f,
                            1.0f, 0.0f,
                            0.0f, 1.0f,
                            1.0f, 1.0f,
                    };
                    curMediaCube = CUBE2;
                }
                mUserBgCubeBuffer.put(curMediaCube).position(0);
            }
        }

        if (showFilter != null) {
            showFilter.setShowCubeBuffer(mUserCubeBuffer);
            showFilter.setShowTextureBgBuffer(mUserBgCubeBuffer);
        }

        // Read once into a local so the whole block uses one provider.
        IGLTextureBuffer crop = mediaTexture;
        if (crop != null) {
            float[] curMediaTextureCoor = crop.getCurMediaTextureCoor();
            if (null != curMediaTextureCoor) {
                LogVideo.logE("Player","mediaTexture");
                mGLTextureBuffer.clear();
                mGLTextureBuffer.put(curMediaTextureCoor).position(0);
            }
        }

        // Initialization happens lazily here, on the GL thread, and is checked on every frame, so
        // filters are ready before the first draw.
        if (!fg.isInitialized()) {
            fg.init();
        }

        if (!filter.isInitialized()) {
            filter.init();
        }

        if (!picFilter.isInitialized()) {
            picFilter.init();
        }

        if (outTexture != null) {
            int textureId = outTexture.getTextureId();
            // An id of -1 means no texture, so nothing is drawn.
            if (textureId != -1) {
                // 0: video texture, 1: image texture
                if (outTexture.playerTextureType() == 0) {
                    SurfaceTexture pt = outTexture.getPlayerTexture();
                    if (pt != null) {
                        try {
                            // Latches the newest video frame into the texture. Exceptions are
                            // swallowed, and the draw uses whatever the texture already holds.
                            pt.updateTexImage();
                        } catch (Exception e) {
                        }
                    }
                    // The same group draws both kinds of source; only index 0 of its merged
                    // filters is swapped per texture type.
                    fg.getMergedFilters().set(0, filter);

                    // Clears to fully transparent black before drawing.
                    GLES20.glClearColor(0, 0, 0, 0);

                    GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT
                            | GLES11.GL_DEPTH_BUFFER_BIT);
                    fg.draw(textureId, mGLCubeBuffer, mGLTextureBuffer);
                    LogVideo.logE("Player","onDrawFrame video");
                } else if (outTexture.playerTextureType() == 1) {

                    // Image textures use the plain filter at index 0. Any type value other than 0
                    // or 1 draws nothing.
                    fg.getMergedFilters().set(0, picFilter);

                    GLES20.glClearColor(0, 0, 0, 0);

                    GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT
                            | GLES11.GL_DEPTH_BUFFER_BIT);
                    fg.draw(textureId, mGLCubeBuffer, mGLTextureBuffer);
                    LogVideo.logE("Player","onDrawFrame Image");
                }

            }
        }

    }
}
