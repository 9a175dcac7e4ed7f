/*
 * Checks whether this device can decode given video files and can encode H.264 ("video/avc") at a
 * given size, and searches downward for an output size that works. The asynchronous path stores
 * the paths and size and waits for onSurfaceTextureCreated to supply a Surface. It then posts to
 * mHandler so startTest runs on the handler's thread and reports through SupportTestListener. The
 * listener installed by testVideoSupport tries the encoder once decoding passes; on any failure it
 * shrinks the size with getNextWidthHeight and starts over. initVideoCodecInfo must run before
 * getVideoAvcSupportInfo or isSupportBitrateVbrMode, which read the capabilities it caches.
 */
package com.video.editor.effect.cut.save;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Range;
import android.view.Surface;

import com.bradalio.newvideo.creator.gl2.InputSurface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupportTest   {
    private static final boolean isShowDebugInfo = false;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this object, and startTest and the 0x1001 report run there. 0x1000 means a
     * Surface is ready; 0x1001 means none could be made, which is reported as error -3.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0x1000) {
                startTest();
            }else if(msg.what == 0x1001){
                if(mListener != null){
                    mListener.onSupportTestListenerNotSupport(-3);
                }
            }
        };
    };

    private SupportTestListener mListener;
    public void setSupportTestListener(SupportTestListener listener) {
        this.mListener = listener;
    }
    /**
     * Wraps one path in a list. A null path is reported at once as error -2, and nothing else
     * runs.
     */
    public void testVideoDecoder(String videoPath, int outputWidth, int outputheight) {
        if(videoPath == null){
            if(mListener != null){
                mListener.onSupportTestListenerNotSupport(-2);
            }
            return;
        }
        List<String> filePathList = new ArrayList<>();
        filePathList.add(videoPath);
        testVideoDecoder(filePathList,outputWidth,outputheight);
    }

    List<String> mFilePathList = null;
    int mOutputWidth = 0;
    int mOutputHeight = 0;
    /**
     * Rejects an empty list, or any side of 10 or less, with error -2. Otherwise it keeps the
     * paths and size for startTest. The test goes on only once onSurfaceTextureCreated is called,
     * and the result arrives later through the listener rather than as a return value.
     */
    public void testVideoDecoder(List<String> filePathList, int outputWidth, int outputheight) {
        if(filePathList == null || filePathList.size() == 0 || outputWidth <= 10 || outputheight <= 10){
            if(mListener != null){
                mListener.onSupportTestListenerNotSupport(-2);
            }
            return;
        }
        mFilePathList = filePathList;
        mOutputWidth = outputWidth;
        mOutputHeight = outputheight;
        createSurfaceTexture(outputWidth,outputheight);
    }

    private void createSurfaceTexture(int outputWidth, int outputheight) {
    }

    Surface mSurface = null;
    /**
     * Any previous Surface is released first, so only one is held at a time. A non-null texture is
     * wrapped in a new Surface for the decoders to render into, and startTest is triggered through
     * the handler. A null texture leaves mSurface null and reports -3.
     */
    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
        if(mSurface != null){
            mSurface.release();
        }
        if(surfaceTexture != null){
            mSurface = new Surface(surfaceTexture);
            mHandler.sendEmptyMessage(0x1000);
        }else{
            mSurface = null;
            mHandler.sendEmptyMessage(0x1001);
        }
    }

    /**
     * Opens each stored file in turn, selects its video track, tries to create, configure and
     * start a decoder on mSurface, then frees everything. Error codes are: the file's list index
     * when it cannot be opened (the loop stops there), index + 100 when no video track or MIME
     * type is found, and index + 200 when the decoder throws. Later failures overwrite earlier
     * codes, and a later success does not reset one; e.g. file 1 without video and file 3 failing
     * to decode reports 203. Duplicate paths report the first index from indexOf.
     */
    private void startTest() {
        if(mFilePathList == null || mFilePathList.size() == 0){
            if(mListener != null){
                mListener.onSupportTestListenerNotSupport(-2);
            }
            return;
        }
        if(mSurface == null){
            if(mListener != null){
                mListener.onSupportTestListenerNotSupport(-3);
            }
            return;
        }

        // 4132 means every file could be decoded
        int errorCode = 4132;
        for (String videoPath : mFilePathList) {
            MediaExtractor mediaExtractor = new MediaExtractor();
            try {
                mediaExtractor.setDataSource(videoPath);
            } catch (Exception e) {
                errorCode = mFilePathList.indexOf(videoPath);
                try {
                    mediaExtractor.release();
                } catch (Exception e1) {
                }
                break;
            }

            MediaFormat format = null;
            MediaCodec decoder = null;
            // Every video track is selected, so when a file has several, format ends up holding
            // the last one.
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                String mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mimeType.startsWith("video/")) {
                    mediaExtractor.selectTrack(i);
                    format = mediaFormat;
                }
            }

            if(format == null){
                errorCode = mFilePathList.indexOf(videoPath);
                errorCode = errorCode + 100;
            }else{
                if(format.containsKey(MediaFormat.KEY_MIME)){
                    String videoMimeKey = format.getString(MediaFormat.KEY_MIME);
                    if (videoMimeKey != null) {
                        try {
                            decoder = MediaCodec.createDecoderByType(videoMimeKey);
                            // Only creation, configuration and start are attempted and no frames
                            // are fed, so a file passes as soon as its decoder starts.
                            decoder.configure(format, mSurface, null, 0);
                            decoder.start();
                        } catch (Exception e) {
                            errorCode = mFilePathList.indexOf(videoPath);
                            errorCode = errorCode + 200;
                        }

                    } else{
                        errorCode = mFilePathList.indexOf(videoPath);
                        errorCode = errorCode + 100;
                    }
                } else{
                    errorCode = mFilePathList.indexOf(videoPath);
                    errorCode = errorCode + 100;
                }
            }

            // Stop and release each sit in their own try, so a failing stop still lets release
            // run; they are attempted whether or not start succeeded.
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Exception e) {
                }
                try {
                    decoder.release();
                } catch (Exception e) {
                }
            }
            try {
                mediaExtractor.release();
            } catch (Exception e) {
            }
        }

        if(mListener != null){
            if(errorCode == 4132){
                mListener.onSupportTestListenerSupport();
            }else{
                mListener.onSupportTestListenerNotSupport(errorCode);
            }
        }
    }

    /**
     * Returns true only if creation, configuration, optional input-surface creation and start all
     * finish without throwing. With isSurface, the color format is COLOR_FormatSurface and the
     * encoder's input Surface is wrapped in an InputSurface; that Surface can only be requested
     * after configure and before start.
     */
    public boolean testSupportVideoEncoder(String mimeType, int vWidth, int vHeight, int vFrameRate, int vBitRate, int vGopSize,boolean isSurface) {
        boolean isSupportEncoder = true;
        MediaCodec encoder = null;
        InputSurface encoderInputSurface = null;
        MediaFormat outputFormat = MediaFormat.createVideoFormat(MIME_TYPE , vWidth, vHeight);
        if(isSurface){
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        }
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, vBitRate);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, vFrameRate);
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, vGopSize);//gop
        try {
            encoder = MediaCodec.createEncoderByType(mimeType);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            if(isSurface){
                Surface encoderSurface = encoder.createInputSurface();
                encoderInputSurface = new InputSurface(encoderSurface);
            }
            encoder.start();
        } catch (Exception e) {
            isSupportEncoder = false;
        }

        // stop is called only when start was reached without an exception; release runs whenever
        // an encoder was created.
        if (encoder != null) {
            if (isSupportEncoder) {
                try {
                    encoder.stop();
                } catch (Exception e) {
                }
            }
            if (encoderInputSurface != null) {
                encoderInputSurface.release();
            }
            try {
                encoder.release();
            } catch (Exception e) {
            }
        }
        return isSupportEncoder;
    }

    private void _____________________Api_21_______________() {}

    MediaCodecInfo.VideoCapabilities mVideoEncodeCapabilities = null;
    MediaCodecInfo.VideoCapabilities mVideoDecodeCapabilities = null;
    MediaCodecInfo mEnCodecInfo = null;
    MediaCodecInfo mDeCodecInfo = null;
    MediaCodecInfo.EncoderCapabilities mEncoderCapabilities = null;
    /**
     * Scans every codec on the device for one that lists mimeType and caches its capabilities;
     * when several encoders or decoders match, the last in the list wins. All cached values are
     * cleared first, so a failed or empty-MIME call leaves nothing from an earlier call. Returns
     * true only when both an encoder and a decoder were found. The MediaCodecList calls used here
     * need API level 21.
     */
    public boolean initVideoCodecInfo(String mimeType) {
        mVideoEncodeCapabilities = null;
        mVideoDecodeCapabilities = null;
        mEnCodecInfo = null;
        mDeCodecInfo = null;
        mEncoderCapabilities = null;

        if(TextUtils.isEmpty(mimeType)){
            return false;
        }
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] mediaCodecInfoArray = mediaCodecList.getCodecInfos();
        if(mediaCodecInfoArray != null){
            for (MediaCodecInfo mediaCodecInfo : mediaCodecInfoArray) {
                String[] types = mediaCodecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equals(mimeType)) {
                        MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(types[j]);
                        if (mediaCodecInfo.isEncoder()) {
                            mEnCodecInfo = mediaCodecInfo;
                            mVideoEncodeCapabilities = capabilities.getVideoCapabilities();
                            mEncoderCapabilities = capabilities.getEncoderCapabilities();
                        }else{
                            mDeCodecInfo = mediaCodecInfo;
                            mVideoDecodeCapabilities = capabilities.getVideoCapabilities();
                        }
                    }
                }
            }
        }
        return mVideoDecodeCapabilities != null && mVideoEncodeCapabilities != null;
    }



    /**
     * Reads the capabilities cached by initVideoCodecInfo, and returns null before that call or
     * when neither side was found. When both exist, the decoder entries are copied into the
     * encoder map; the En_ and De_ prefixes keep their keys apart.
     */
    public Map<String,String> getVideoAvcSupportInfo() {
        Map<String, String> infoMap = null;

        Map<String, String> enMap = getVideoAvcSupportInfo(mVideoEncodeCapabilities,true);
        Map<String, String> deMap = getVideoAvcSupportInfo(mVideoDecodeCapabilities,false);

        if(enMap == null && deMap == null){
            infoMap = null;
        }else if(enMap == null && deMap != null){
            infoMap = deMap;
        }else if(enMap != null && deMap == null){
            infoMap = enMap;
        }else{
            infoMap = enMap;
            infoMap.putAll(deMap);
        }
        return infoMap;
    }

    /**
     * Turns one side's capabilities into string entries: bitrate, frame-rate, width and height
     * ranges as _L/_U pairs, plus the two alignments. For example, an encoder bitrate lower bound
     * of 64000 becomes En_BitrateRange_L = "64000". Returns null when that side was not found.
     */
    private Map<String, String> getVideoAvcSupportInfo(MediaCodecInfo.VideoCapabilities capabilities,boolean isEnCodec) {
        if(capabilities == null){
            return null;
        }

        Map<String ,String> infoMap = new HashMap<>();

        String sPre = isEnCodec ? "En_" : "De_";
        Range<Integer> vRange = capabilities.getBitrateRange();
        if(vRange != null){
            infoMap.put(sPre+"BitrateRange_L",""+vRange.getLower());
            infoMap.put(sPre+"BitrateRange_U",""+vRange.getUpper());
        }

        int heightAlignment = capabilities.getHeightAlignment();
        infoMap.put(sPre+"HeightAlignment",""+heightAlignment);

        Range<Integer> frameRateRange = capabilities.getSupportedFrameRates();
        if(frameRateRange != null){
            infoMap.put(sPre+"FrameRates_L",""+frameRateRange.getLower());
            infoMap.put(sPre+"FrameRates_U",""+frameRateRange.getUpper());
        }


        Range<Integer> hRange = capabilities.getSupportedHeights();
        if(hRange != null){
            infoMap.put(sPre+"Heights_L",""+hRange.getLower());
            infoMap.put(sPre+"Heights_U",""+hRange.getUpper());
        }

        int widthAlignment = capabilities.getWidthAlignment();
        infoMap.put(sPre+"WidthAlignment",""+widthAlignment);

        Range<Integer> wRange = capabilities.getSupportedWidths();
        if(wRange != null){
            infoMap.put(sPre+"Widths_L",""+wRange.getLower());
            infoMap.put(sPre+"Widths_U",""+wRange.getUpper());
        }


        // Under the "Height_N" keys go the widths supported for height N, and under "Width_N" the
        // heights supported for width N. A value the codec cannot handle makes these calls throw,
        // and that value is skipped.
        int []nArry = new int[]{640,720,1280,1920};
        for(int i=0;i<nArry.length;i++){
            try {
                Range<Integer> hforWRange = capabilities.getSupportedWidthsFor(nArry[i]);
                infoMap.put(sPre+"Height_"+nArry[i]+"_L",""+hforWRange.getLower());
                infoMap.put(sPre+"Height_"+nArry[i]+"_U",""+hforWRange.getUpper());
            } catch (IllegalArgumentException e) {
            }
        }

        for(int i=0;i<nArry.length;i++){
            try {
                Range<Integer> wforHRange = capabilities.getSupportedHeightsFor(nArry[i]);
                infoMap.put(sPre+"Width_"+nArry[i]+"_L",""+wforHRange.getLower());
                infoMap.put(sPre+"Width_"+nArry[i]+"_U",""+wforHRange.getUpper());
            } catch (IllegalArgumentException e) {
            }
        }
        return infoMap;
    }

    /**
     * Returns false until initVideoCodecInfo has found an encoder for the MIME type; after that,
     * it asks that encoder whether variable-bitrate mode is supported.
     */
    public boolean isSupportBitrateVbrMode() {
        if(mEncoderCapabilities != null){
            return mEncoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        }
        return false;
    }

    //自适应获取支持的最优宽高
    public int testVideoSupport(String videoPath, int width, int height, int frameRate, int vBitRate, int vGapIFrameCount,CheckVidoeSupportListener checkListener) {
        // Returns -1 without any callback when the path is empty, a side is under 10, or there is
        // no listener; otherwise it returns 0 and delivers the result later. The ratio stored here
        // stays fixed while getNextWidthHeight shrinks the size, so every retry keeps the source's
        // shape.
        if (!TextUtils.isEmpty(videoPath) && height >= 10 && width >= 10 && checkListener != null) {
            videoWidthHeightRate = (float) width / height ;
            testOutputWidth = width;
            testOutputHeight = height;

            // Chains the steps: a passing decode leads to an encoder test at the same size. Any
            // decode or encode failure shrinks the size and restarts the decode pass on the same
            // path, until the size reaches 0 and NotSupport is reported.
            setSupportTestListener(new SupportTestListener() {
                @Override
                public void onSupportTestListenerSupport() {
                    int vBitRateTemp = 0;
                    // A non-positive vBitRate asks calcBitrate for an estimate from the current
                    // size, so the bitrate drops along with each retry.
                    if(vBitRate <= 0){
                        vBitRateTemp = calcBitrate(testOutputWidth,testOutputHeight,frameRate);
                    }else{
                        vBitRateTemp = vBitRate;
                    }

                    boolean rlt = testSupportVideoEncoder(MIME_TYPE,testOutputWidth,testOutputHeight,frameRate,vBitRateTemp,vGapIFrameCount,true);

                    if(rlt){
                        long end = System.currentTimeMillis();
                        long interval = end - testStart;
                        if(checkListener != null){
                            checkListener.onCheckVidoeSupportSupport(testOutputWidth,testOutputHeight);
                        }
                    }else{
                        getNextWidthHeight();
                        if(testOutputWidth > 0 && testOutputHeight > 0){
                            testVideoDecoder(videoPath,testOutputWidth,testOutputHeight);
                        }else{
                            if(checkListener != null){
                                checkListener.onCheckVidoeSupportNotSupport();
                            }
                        }
                    }
                }

                @Override
                public void onSupportTestListenerNotSupport(int errorCode) {
                    getNextWidthHeight();
                    if(testOutputWidth > 0 && testOutputHeight > 0){
                        testVideoDecoder(videoPath,testOutputWidth,testOutputHeight);
                    }else{
                        if(checkListener != null){
                            checkListener.onCheckVidoeSupportNotSupport();
                        }
                    }
                }
            });

            testStart = System.currentTimeMillis();
            testVideoDecoder(videoPath,testOutputWidth,testOutputHeight);
            return 0;
        }
        return -1;
    }

    //同步测试编码器支持的宽高,结果通过回调返回
    public void testVideoSupport(int width, int height, int frameRate, int vBitRate, int vGapIFrameCount,CheckVidoeSupportListener checkListener) {
        // Runs on the caller's thread and calls back before returning. It tests only the encoder:
        // first the given size, then each smaller size from getNextWidthHeight, recomputing the
        // bitrate per size only when vBitRate is non-positive.
        if (height < 10 || width < 10 || checkListener == null) {
            if (checkListener != null) {
                checkListener.onCheckVidoeSupportNotSupport();
            }
            return;
        }

        videoWidthHeightRate = (float) width / height ;
        testOutputWidth = width;
        testOutputHeight = height;

        int vBitRateTemp = 0;
        if(vBitRate <= 0){
            vBitRateTemp = calcBitrate(testOutputWidth,testOutputHeight,frameRate);
        }else{
            vBitRateTemp = vBitRate;
        }

        boolean rlt = testSupportVideoEncoder(MIME_TYPE,testOutputWidth,testOutputHeight,frameRate,vBitRateTemp,vGapIFrameCount,true);
        if(!rlt){
            // The loop ends because each step lowers the longer side to the next tier (1920, 1280,
            // 720 or 640) and finally to 0, which hits the 10-pixel check. Reaching that check
            // leaves rlt false, so the result is reported as not supported.
            while(true){
                getNextWidthHeight();
                if(vBitRate <= 0){
                    vBitRateTemp = calcBitrate(testOutputWidth,testOutputHeight,frameRate);
                }
                if(testOutputHeight <= 10 || testOutputWidth <= 10){
                    break;
                }
                rlt = testSupportVideoEncoder(MIME_TYPE,testOutputWidth,testOutputHeight,frameRate,vBitRateTemp,vGapIFrameCount,true);
                if(rlt){
                    break;
                }
            }
        }

        if(checkListener != null){
            if(rlt){
                checkListener.onCheckVidoeSupportSupport(testOutputWidth,testOutputHeight);
            }else{
                checkListener.onCheckVidoeSupportNotSupport();
            }
        }
    }

    long testStart = 0;
    /**
     * Search state shared by both testVideoSupport methods and getNextWidthHeight: the current
     * candidate size and the width-to-height ratio fixed at the start.
     */
    int testOutputWidth = 0;
    int testOutputHeight = 0;
    float videoWidthHeightRate = 0;
    //已宽为主,计算高已出
    private void getNextWidthHeight() {
        // Drops the longer side to the highest tier strictly below it (1920, 1280, 720, 640) and
        // derives the other side from videoWidthHeightRate. For portrait shapes the height is
        // capped at the tier instead, and both sides are made even. E.g. 1080x1920 (ratio 0.5625):
        // tier 1280, height 1280/0.5625 ≈ 2275 exceeds 1280, so the result is 720x1280. Likewise
        // 1280x640 (ratio 2) gives 720x360, then 640x320. A longer side of 640 or less leaves the
        // tier at 0, and the size becomes 0x0.
        int orientationWidth = 0;
        int lowOrientationWidth = 0;

        if(testOutputWidth > testOutputHeight){
            orientationWidth = testOutputWidth;//较长边为实际宽度
        }else{
            orientationWidth = testOutputHeight;
        }

        if(orientationWidth > 1920){//跳跃试验
            lowOrientationWidth = 1920;
        }else if(orientationWidth > 1280){
            lowOrientationWidth = 1280;
        }else if(orientationWidth > 720){
            lowOrientationWidth = 720;
        }else if(orientationWidth > 640){
            lowOrientationWidth = 640;
        }

        int lowOrientationHeight = (int) ((lowOrientationWidth*1.0f)/videoWidthHeightRate);///较短的边,
        int lowOrientationWidth2 = lowOrientationWidth;
        if(lowOrientationHeight > lowOrientationWidth){
            lowOrientationHeight = lowOrientationWidth;
            lowOrientationWidth2 = (int) (lowOrientationWidth*videoWidthHeightRate);
        }
        int finalHeight = lowOrientationHeight % 2 == 1 ? lowOrientationHeight - 1 : lowOrientationHeight;
        int finalWidth = lowOrientationWidth2 % 2 == 1 ? lowOrientationWidth2 - 1 : lowOrientationWidth2;

        testOutputWidth = finalWidth;
        testOutputHeight = finalHeight;
    }

    //vCodeBitRate输入为0
    private int calcBitrate(int width, int height, int frameRate) {
        // Estimates a bitrate as width × height × frame rate × 0.07, then multiplies by 3 on API
        // 21 and later or by 4 before. E.g. 1280x720 at 30 fps on API 21+ gives about 5.8 million.
        float f = (width * FRAME_WIDTH_HEIGHT_FACTOR * height * FRAME_WIDTH_HEIGHT_FACTOR)
                * frameRate * DEFAULT_BIT_RATE_RATE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            f *= DEFAULT_BIT_RATE_RATE_FACTOR_21;
        } else {
            f *= DEFAULT_BIT_RATE_RATE_FACTOR;
        }
        int r = ((int) f);
        int remain = r % 64;
        if (remain == 0) {
            r = (int) f;
        } else {
            r = (int) f + remain;
        }
        return r;
    }
    private void _____________checkVideoSupport_____________() {}

    private static final int FRAME_WIDTH_HEIGHT_FACTOR = 1;//现固定为1
    /**
     * Base factor per pixel per frame in calcBitrate, applied before the API-level multiplier.
     */
    private static final float DEFAULT_BIT_RATE_RATE = 0.07f;
    private static final float DEFAULT_BIT_RATE_RATE_FACTOR = 4.0f;
    private static final float DEFAULT_BIT_RATE_RATE_FACTOR_21 = 3.0f;
    /**
     * H.264 MIME type passed to every encoder test started by testVideoSupport.
     */
    private static final String MIME_TYPE = "video/avc";
    /**
     * Result of startTest: success when every file decoded, otherwise one of its error codes, -2
     * for bad input, or -3 when no Surface is available.
     */
    public interface SupportTestListener{
        void onSupportTestListenerSupport();
        void onSupportTestListenerNotSupport(int errorCode);
    }
    /**
     * Frees the Surface handed to the decoders; a later onSurfaceTextureCreated creates a new one.
     */
    public void release(){
        if(mSurface != null){
            mSurface.release();
            mSurface = null;
        }
    }



    /**
     * Final result of the size search: the width and height that passed, or NotSupport when every
     * candidate failed or, in the synchronous search, when the input was rejected.
     */
    public interface CheckVidoeSupportListener{
        void onCheckVidoeSupportSupport(int outputWidth, int outputHeight);
        void onCheckVidoeSupportNotSupport();
    }
}
