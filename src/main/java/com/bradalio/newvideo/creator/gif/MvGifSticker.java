/*
 * A sticker whose bitmap is one frame of a GIF decoded from an asset or a file. A set...Res call
 * builds the decoder and one canvas-sized buffer, decodes frame 0 into it and hands that buffer to
 * the base sticker. Later, setTime maps a time to a frame and decodes it into the same buffer, so
 * the base sticker always shows the buffer's current contents. setStartTime shifts which time
 * counts as the GIF's start. dispos releases the decoder and buffer, after which setTime does
 * nothing.
 */
package com.bradalio.newvideo.creator.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;

import java.io.IOException;

import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.InputSource;

public final class MvGifSticker extends MvSticker {
    /**
     * Index of the frame currently decoded into mBuffer; setTime compares against it so an
     * unchanged frame is not decoded again.
     */
    private int mCurrentFrameCount = 0;
    private GifDecoder mGifDecoder;
    private Bitmap mBuffer;
    /**
     * Subtracted from every time passed to setTime; defaults to 0.
     */
    private int mStartTime = 0;
    private int mFileType;
    private String mFilePath;

    public MvGifSticker(int res) {
        super(res);
    }

    public MvGifSticker(int res, int flag, int type) {
        super(res, flag, type);
    }

    public MvGifSticker(int bitmap, int flag, boolean type, int phone) {
        super(bitmap, flag, type, phone);
    }

    public MvGifSticker(boolean flag, int type) {
        super(flag, type);
    }


    /**
     * 设置Gif文件路径
     *
     * @param assetManager assetManager
     * @param fileName     文件路径
     * @throws IOException 异常
     */
    public void setAssetsRes(AssetManager assetManager, String fileName) throws IOException {
        // File type and path are only recorded here, for getFileType and getFilePath; they do not
        // affect decoding.
        mFileType = MvGifConstants.TYPE_ASSETS_FILE;
        mFilePath = fileName;
        initDrawable(new InputSource.AssetSource(assetManager, fileName));
    }

    /**
     * 设置Gif文件路径
     *
     * @param filePath 文件路径
     * @throws IOException 异常
     */

    public void setExternalRes(String filePath) throws IOException {
        mFileType = MvGifConstants.TYPE_EXTERNAL_FILE;
        mFilePath = filePath;
        initDrawable(new InputSource.FileSource(filePath));
    }

    // 初始化
    private void initDrawable(InputSource inputSource) throws IOException {
        // Releases any earlier decoder so a second set...Res call does not keep the old one alive.
        // If the new GifDecoder constructor throws, the field stays null and the size getters fall
        // back to the base sticker.
        if (mGifDecoder != null) {
            mGifDecoder.recycle();
            mGifDecoder = null;
        }
        mGifDecoder = new GifDecoder(inputSource);

        // Resets to frame 0 and decodes it at once so the sticker shows the first frame before any
        // setTime call.
        mCurrentFrameCount = 0;

        if (mBuffer != null && !mBuffer.isRecycled()) {
            mBuffer.recycle();
        }

        // The buffer is sized to the GIF canvas. ARGB_8888 is the only config the decoder
        // accepts.
        mBuffer = Bitmap.createBitmap(mGifDecoder.getWidth(), mGifDecoder.getHeight(),
                Bitmap.Config.ARGB_8888);
        mGifDecoder.seekToFrame(mCurrentFrameCount, mBuffer);
        // The same bitmap object is passed again on every frame change; only its pixels are
        // rewritten.
        setBitmap(mBuffer);
    }

    /**
     * 设置显示时间
     *
     * @param time 时间
     * @return 是否切换帧
     */
    public boolean setTime(int time) {

        if (mGifDecoder != null) {
            // The time is taken relative to mStartTime and wraps at the total duration. Example:
            // duration 1000, start 200, time 2450 gives 2250 % 1000 = 250. A time before the start
            // gives a negative offset, so nothing changes. A total duration of 0 also changes
            // nothing.
            int gifDuration = mGifDecoder.getDuration();
            if (gifDuration <= 0) return false;
            int duration = (time - mStartTime) % gifDuration;
            if (duration < 0) return false;
            int totalDuration = 0;
            // Walks cumulative frame durations to find the frame containing the offset. Example:
            // frames of 100, 100 and 100 with offset 150 give totals 100 (150 > 100, go on) then
            // 200 (150 <= 200), so frame 1. An offset exactly on a boundary, such as 100, picks
            // the earlier frame. Returns true only when the frame changes.
            for (int i = 0; i < mGifDecoder.getNumberOfFrames(); i++) {
                if (duration >= totalDuration) {
                    totalDuration += mGifDecoder.getFrameDuration(i);
                    if (duration <= totalDuration) {
                        if (mCurrentFrameCount != i) {
                            mCurrentFrameCount = i;
                            // Reallocates the canvas-sized buffer if it is missing or recycled, so
                            // seekToFrame always has a target.
                            if (mBuffer == null || mBuffer.isRecycled()) {
                                mBuffer = Bitmap.createBitmap(mGifDecoder.getWidth(), mGifDecoder.getHeight(),
                                        Bitmap.Config.ARGB_8888);
                            }

                            mGifDecoder.seekToFrame(mCurrentFrameCount, mBuffer);
                            setBitmap(mBuffer);
                            return true;
                        }
                        return false;
                    }
                }
            }

        }

        return false;
    }

    @Override
    public int getWidth() {
        // Once a GIF is loaded, the GIF canvas size replaces the base sticker's size.
        if (mGifDecoder != null) {
            return mGifDecoder.getWidth();
        }
        return super.getWidth();

    }

    @Override
    public int getHeight() {
        if (mGifDecoder != null) {
            return mGifDecoder.getHeight();
        }
        return super.getHeight();

    }

    /**
     * 设置开始显示时间
     *
     * @param startTime 开始显示时间
     */
    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }

    @Override
    public void dispos() {
        // Both the decoder and buffer are nulled, so later setTime calls return false and the size
        // getters fall back to the base sticker.
        super.dispos();

        if (mGifDecoder != null) {
            mGifDecoder.recycle();
        }
        mGifDecoder = null;
        if (mBuffer != null && !mBuffer.isRecycled()) {
            mBuffer.recycle();
        }
        mBuffer = null;
    }

    public int getFileType() {
        return mFileType;
    }

    public String getFilePath() {
        return mFilePath;
    }
}
