/*
 * Draws a playback texture into a GLSurfaceView that renders only on request, using a full-screen
 * quad and texture coordinates that the media source can replace each frame to show a cropped
 * region. Other threads change render state by queueing runnables, which onDrawFrame drains on the
 * GL thread; registered GL-thread operations run next, and only then is the frame drawn. Filters
 * are initialized lazily inside onDrawFrame because their GL calls need the context that exists on
 * the render thread. The texture's playerTextureType selects GPUImageCameraDrawerFilter for type 0
 * and GPUImageFilter for type 1.
 */
package com.bradalio.newvideo.creator.crop;

import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.bradalio.newvideo.creator.filter.ColorFilter;
import com.bradalio.newvideo.creator.gl2.IGLOutTexture;
import com.bradalio.newvideo.creator.gl2.IGLTextureBuffer;
import com.bradalio.newvideo.creator.gl2.IGLThreadOp;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageCameraDrawerFilter;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilter;
import com.bradalio.newvideo.creator.lib.filter.gpu.TextureRotationUtil;
import com.bradalio.newvideo.creator.utils.LogVideo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CropRender implements GLSurfaceView.Renderer {

    /**
     * Clip-space corners from -1 to 1, two floats per vertex, ordered bottom-left, bottom-right,
     * top-left, top-right so a triangle strip covers the whole viewport.
     */
    public static final float CUBE[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    private FloatBuffer mGLCubeBuffer;
    /**
     * Shared by every draw; it starts as the unrotated set and is overwritten in place when the
     * media texture supplies crop coordinates, so the last crop stays in effect on frames that
     * supply none.
     */
    private FloatBuffer mGLTextureBuffer;
    private IGLOutTexture outTexture;
    private IGLTextureBuffer mediaTexture;
    /**
     * Read and written only on the GL thread; true makes the next onDrawFrame return before
     * drawing and then resets.
     */
    private boolean withoutDraw = false;
    /**
     * Run in insertion order once per frame on the GL thread; there is no removal, so entries live
     * as long as this renderer.
     */
    private List<IGLThreadOp> iglThreadOps = new ArrayList<>();

    /**
     * Guarded by its own monitor: filled from any thread, drained in onDrawFrame.
     */
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<>();


    private GPUImageCameraDrawerFilter filter = new GPUImageCameraDrawerFilter();
    private GPUImageFilter picFilter=new GPUImageFilter();

    private ColorFilter colorFilter = new ColorFilter();

    /**
     * A null view skips surface setup but still builds the buffers; the EGL version and config
     * must be set before setRenderer, and RENDERMODE_WHEN_DIRTY means frames come only from
     * requestRender.
     */
    public CropRender(GLSurfaceView surfaceView) {

        if (surfaceView != null) {
            surfaceView.setEGLContextClientVersion(2);
            surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            surfaceView.setRenderer(this);
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        // Capacity is twice the float count (8 floats gives 64 bytes, room for 16 floats).
        mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4 * 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLCubeBuffer.put(CUBE).position(0);

        // Crop coordinate arrays written later must fit this capacity, or put throws
        // BufferOverflowException.
        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4 * 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
    }

    public void addGLOP(IGLThreadOp glThreadOp) {
        if (glThreadOp != null) {
            iglThreadOps.add(glThreadOp);
        }
    }

    public void setOuterTexture(IGLOutTexture outTexture) {
        this.outTexture = outTexture;
    }

    public void setMediaTexture(IGLTextureBuffer mediaTexture) {
        this.mediaTexture = mediaTexture;
    }
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Queued rather than assigned so the flag changes on the GL thread between frames; with
     * several calls before a frame, the last one wins.
     */
    public void setWithoutDraw(boolean withoutDraw) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(new Runnable() {
                @Override
                public void run() {
                    CropRender.this.withoutDraw = withoutDraw;
                }
            });
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        if (!colorFilter.isInitialized()) {
            colorFilter.init();
        }
        // Runs on every frame, skipped ones included, before queued tasks run.
        colorFilter.draw(-1, mGLCubeBuffer, mGLTextureBuffer);
        // Runnables execute while the lock is held, so a concurrent setWithoutDraw waits until the
        // drain ends.
        synchronized (mRunOnDraw) {
            while (mRunOnDraw.size() > 0) {
                Runnable poll = mRunOnDraw.poll();
                if (poll != null) {
                    poll.run();
                }
            }
        }
        // These run before the skip check, so they still run on skipped frames.
        for (IGLThreadOp iglThreadOp : iglThreadOps) {
            iglThreadOp.doGLThreadOp();
        }
        LogVideo.logE("Player","onDrawFrame withoutDraw 1:"+withoutDraw);
        // Skip a single frame when requested
        if (withoutDraw) {
            // Reset so each request skips exactly one frame.
            withoutDraw = false;
            return;
        }
        LogVideo.logE("Player","onDrawFrame withoutDraw 2:"+withoutDraw);

        if (mediaTexture != null) {
            float[] cropModeMediaTextureCoor = mediaTexture.getCropModeMediaTextureCoor();
            if (cropModeMediaTextureCoor != null) {
                LogVideo.logE("Player","mediaTexture");
                // clear resets position and limit before the new coordinates are written, and
                // position(0) lets the filter read from the first vertex.
                mGLTextureBuffer.clear();
                mGLTextureBuffer.put(cropModeMediaTextureCoor).position(0);
            }
        }

        if (!filter.isInitialized()) {
            filter.init();
        }
        if(!picFilter.isInitialized())
        {
            picFilter.init();
        }

        if (outTexture != null) {
            int textureId = outTexture.getTextureId();
            // -1 means no texture yet; the frame is then neither cleared nor drawn.
            if (textureId != -1) {
                // Each branch clears to transparent black first; a type other than 0 or 1 draws
                // nothing.
                if(outTexture.playerTextureType()==0){
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    filter.draw(textureId, mGLCubeBuffer, mGLTextureBuffer);
                    LogVideo.logE("Player","onDrawFrame video");
                }else if(outTexture.playerTextureType()==1){
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    picFilter.draw(textureId, mGLCubeBuffer, mGLTextureBuffer);
                    LogVideo.logE("Player","onDrawFrame Image");
                }


            }
        }
    }

}
