/*
 * Mixes several audio clips into one output file by first turning each clip into a cached WAV file
 * and then handing the whole parameter set to native mixing code. startDeal cleans the clip list
 * (drops missing files, clamps cut ranges, drops clips of 120 ms or less) and fills in the total
 * duration. It then decodes every clip that is not already an uncut raw-PCM file through
 * MediaExtractor and MediaCodec into a .data file, and converts that file to WAV. composeAudio
 * then checks each WAV with AudioNativeUtils, re-decoding where needed, and runs the native mix.
 * Progress from the decode, WAV-save and mix stages is merged into one rising 0–1 value by
 * procStep. stopDeal flips isStop and isRunning, which the loops poll, and stops the native mixer
 * if it exists.
 */
package com.video.editor.effect.cut.save.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.video.editor.effect.cut.save.audio.guard.AudioComposeItem;
import com.video.editor.effect.cut.save.audio.guard.AudioConvertParam;
import com.video.editor.effect.cut.save.audio.guard.AudioNativeUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import lombok.SneakyThrows;

/**
 * AudioCompose
 * <p>
 * 使用native的音频合成（只支持wave格式音频合成，如果有其他格式的，会先转成wav，再进行合成操作）
 */
public class AudioCompose {
    private static final String TAG="AudioCompose";
    private static final boolean isShowDebugInfo=false;
    private static final boolean isShowDebugInfo2=false;


    /**
     * Callbacks run on the thread that called startDeal or on whatever thread the native listener
     * uses; onAudioComposeProcStep gets a value from 0 to 1 and is only called when that value
     * rises by at least one thousandth.
     */
    public interface AudioComposeListener{
        public void onAudioComposeStartProc();
        public void onAudioComposeProcStep(float process);
        public void onAudioComposeStopProc();   //终止工作
        public void onAudioComposeProcFinish(String outFileName);   //合成完成
    }

    private Context mContext;
    private AudioComposeListener mListener;
    /**
     * Set by stopDeal and read by the clip loops in startDeal and by composeAudio; isRunning is
     * the flag the codec loop in getDecodeData polls, so both must be cleared to stop every stage.
     */
    private boolean isStop=false;
    private boolean isRunning=false;
    /**
     * Set when composeAudio has already sent onAudioComposeStopProc, so startDeal does not send it
     * a second time.
     */
    private boolean isStopNotified=false;
    /**
     * Directory for the .data and Tmp_*.wav files; when null, startDeal fills it with the app
     * cache directory plus "tmp".
     */
    private String tmpPath=null;
    /**
     * Each codec dequeue waits up to 10 ms, so the idle limits in getDecodeData (50 output polls,
     * 100 input polls) stop a stalled decode after about 0.5 s and 1 s.
     */
    private static final int TIMEOUT_USEC = 10000;
    /**
     * Split of the progress bar between decoding and mixing; the two values always sum to 1, and
     * startDeal sets them to 0 and 1 when nothing needs decoding.
     */
    private float Time_Decode_To_Wav_Percent=0.6f;
    private float Time_Compose_Percent=0.4f;
    /**
     * Within one clip's share, decoding takes 80% and writing the WAV takes the remaining 20%.
     */
    private float Time_Decode_Percent=0.8f;
    private float Time_Save_Wav_Percent=0.2f;
    /**
     * One weight per position in param.audioList: the clip's part of the total decode time, or 0
     * when the clip is not decoded.
     */
    private float[] DecodePercent=null;


    /**
     * param is kept by reference, and startDeal changes its list and its duration and cut fields
     * in place.
     */
    public AudioCompose(Context context, AudioConvertParam param, String tmpDir)
    {
        mContext=context;
        this.param=param;
        this.tmpPath=tmpDir;
    }

    public void setAudioComposeListener(AudioComposeListener mListener)
    {
        this.mListener=mListener;
    }

    /**
     * Does not wait; the running work sees the flags at its next check, and the native mixer is
     * asked to stop only if composeAudio has already created it.
     */
    public void stopDeal()
    {
        isStop=true;
        isRunning=false;
        if(mAudioUtils!=null)
        {
            mAudioUtils.stopRun(0);
        }
    }

    AudioConvertParam param=null;
    AudioNativeUtils mAudioUtils=null;
    /**
     * Runs the whole job on the calling thread and returns only after the listener gets either a
     * finish or a stop callback.
     */
    public void startDeal()
    {
        if(param==null || param.audioList==null || param.audioList.size()==0)
        {
            if(mListener!=null)
            {
                mListener.onAudioComposeStopProc();
            }
            return;
        }
        int totalGroupLen=0;
        int maxDuration=0;
        isStop=false;
        isRunning=true;
        isStopNotified=false;
        // Falls back to the app cache directory when the constructor got no temp directory.
        if(tmpPath==null)
        {
            tmpPath=mContext.getCacheDir()+File.separator+"tmp";
        }

        // Clips are removed while iterating, so i is stepped back after each removal so that the
        // next clip, now at the same index, is not skipped.
        for(int i=0;i<param.audioList.size();i++)
        {
            AudioComposeItem item=param.audioList.get(i);
            if(!isFileExist(item.fileName))
            {
                param.audioList.remove(item);
                i--;
                continue;
            }

            // Starts from the requested cut length; the checks below replace it when the cut end
            // is unset or past the end of the file.
            int duration=item.mCutEndMs-item.mCutStartMs;
            if(item.mAudioDurationMs<=0)
            {
                // Duration is probed only when the caller did not supply it; a failed probe leaves
                // 0.
                item.mAudioDurationMs=getDurationTimeMs(item.fileName);
            }
            // A cut end of zero or less means "to the end of the file"; if the file length is also
            // unknown, duration becomes 0 and the clip is dropped below.
            if(item.mCutEndMs<=0)
            {
                if(item.mAudioDurationMs<=0)
                {
                    duration=0;
                }
                else
                {
                    item.mCutEndMs=item.mAudioDurationMs;
                    duration=item.mAudioDurationMs-item.mCutStartMs;
                }
            }
            // Clamps the cut to the file, e.g. a 5000 ms file cut from 1000 to 8000 becomes 1000
            // to 5000, with duration 4000.
            if(item.mCutEndMs>item.mAudioDurationMs)
            {
                item.mCutEndMs=item.mAudioDurationMs;
                duration=item.mAudioDurationMs-item.mCutStartMs;
            }

            // Only clips longer than 120 ms are kept; maxDuration tracks the furthest end on the
            // output timeline, e.g. a clip placed at 2000 ms with 4000 ms of audio gives 6000.
            if(duration>120)
            {
                if (maxDuration < item.composeStartMs + duration) {
                    maxDuration = item.composeStartMs + duration;
                }
            }
            else
            {
                //音频时长小于120ms，剔除出去
                param.audioList.remove(item);
                i--;
            }
        }
        if(param.audioList.size()<=0)
        {
            if(mListener!=null)
            {
                mListener.onAudioComposeStopProc();
            }
            return;
        }
        // Without an explicit output length, the mix runs to the end of the last-ending clip.
        if(param.durationMs<=0)
        {
            param.durationMs=maxDuration;
        }

        //检查wav文件是否存在了，存在了，就不要解码了
        ArrayList<AudioComposeItem> arrayList=new ArrayList<>();
        // Second pass: decides which clips need decoding and adds up their lengths for progress
        // weighting; it stops early once isStop is set.
        for(int i=0;i<param.audioList.size() && !isStop;i++)
        {
            AudioComposeItem item=param.audioList.get(i);
            // The name depends only on the source name, cut range and repeat flag, so an existing
            // file from an earlier run with the same settings is reused as is.
            item.wavFileName=getTmpWavFileName(item);
            if(isFileExist(item.wavFileName))
            {
                //tmp_文件存在，如果格式不对也没有关系，不会影响最终结果，最终还是要提取音频数据，来生成wav，所以是否存在都没有太大影响
                continue;
            }

            // An uncut raw-PCM source is passed to the mixer directly, with no temp copy.
            if(isWavFormatFile(item.fileName)
                    && item.mCutStartMs==0
                    && (item.mCutEndMs==-1 || item.mCutEndMs==item.mAudioDurationMs))
            {
                item.wavFileName=item.fileName;
            }
            else
            {
                arrayList.add(item);

                // A repeating clip is decoded for the full output length, so it counts
                // param.durationMs rather than its cut length.
                if(item.isRepeat)
                {
                    totalGroupLen+=param.durationMs;
                }
                else
                {
                    totalGroupLen+=item.mCutEndMs-item.mCutStartMs;
                }
            }
        }
        resetProcStep();
        // Weights are indexed by position in param.audioList so that getDecodeData can look them
        // up by the item's index.
        DecodePercent=new float[param.audioList.size()];
        for(int i=0;i<param.audioList.size();i++)
        {
            AudioComposeItem item=param.audioList.get(i);
            if(item!=null && arrayList.contains(item))
            {
                if(item.isRepeat)
                {
                    // Example: a repeating clip over a 30000 ms output and a plain 10000 ms cut
                    // give a total of 40000, so the weights are 0.75 and 0.25.
                    DecodePercent[i]=param.durationMs*1.0f/totalGroupLen;
                }
                else
                {
                    DecodePercent[i]=(item.mCutEndMs-item.mCutStartMs)*1.0f/totalGroupLen;
                }
            }
            else
            {
                DecodePercent[i]=0;
            }
        }
        if(arrayList.size()>0)
        {
            Time_Decode_To_Wav_Percent=0.6f;
            Time_Compose_Percent=0.4f;
            //开始执行任务
            for(AudioComposeItem audioComposeItem:arrayList)
            {
                // Clips decode one at a time in list order; any clip whose WAV is still unusable
                // is decoded again or dropped in composeAudio.
                decodeAudio(audioComposeItem);
            }
        }
        else
        {
            // Nothing to decode, so the mix stage takes the full progress range.
            Time_Decode_To_Wav_Percent=0;
            Time_Compose_Percent=1.0f;
        }
        arrayList.clear();

        if(param.audioList.size()<=0)
        {
            if(mListener!=null)
            {
                mListener.onAudioComposeStopProc();
                return;
            }
        }
        if(param.audioList.get(0)==null)
        {
            mListener.onAudioComposeStopProc();
            return;
        }
        // Returns the native result, or -1 when it stopped early or no clip was usable.
        int resultCompose=composeAudio();
        if(mListener!=null)
        {
            // Success also requires an output file larger than 100 KB (102400 bytes); a smaller
            // file is deleted and counted as a failure.
            boolean isOutputFileFinish=true;
            try
            {
                File file=new File(param.outputFileName);
                if(file.exists())
                {
                    FileInputStream fileInputStream=new FileInputStream(param.outputFileName);
                    if(fileInputStream.available()>1024*100)    //大于100K的文件，才算合成成功
                    {
                        try
                        {
                            fileInputStream.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        //不大于100K的文件，当作合成失败
                        isOutputFileFinish=false;
                        fileInputStream.close();
                        file.delete();
                    }
                }
                else
                {
                    isOutputFileFinish=false;
                }
            }
            catch (Exception e)
            {
                isOutputFileFinish=false;
                e.printStackTrace();
            }
            // A negative result, a stop request or a bad output file all end with one stop
            // callback, unless composeAudio already sent it.
            if(resultCompose<0 || isStop || !isOutputFileFinish)
            {
                if(!isStopNotified)
                {
                    mListener.onAudioComposeStopProc();
                }
            }
            else
            {
                mListener.onAudioComposeProcFinish(param.outputFileName);
            }
        }
    }


    /**
     * 判断文件是否存在
     *
     * @param addre
     * @return
     */
    private boolean isFileExist(String addre) {
        // Returns false for null or empty paths and for any exception while checking.
        if (addre == null || TextUtils.isEmpty(addre)) {
            return false;
        }

        try {
            File file = new File(addre);
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getTmpWavFileName
     * 生成临时的wav文件路径，用来保存音频解码数据
     * 如果相同的配置执行多次，会产生同样的文件，比如//XXX/Tmp_41abc24ef908393ce470f4b2d861c67f.wav
     * 如果值不同，会产生不同的临时文件
     * @return
     */
    private String getTmpWavFileName(AudioComposeItem item)
    {
        // With no item, falls back to a time-based name in a "tmp" subfolder.
        if(item==null)
        {
            return tmpPath+"/tmp/tmp_"+ System.currentTimeMillis()+".wav";
        }
        // The name is built from the base file name plus extension, e.g. "/sdcard/a/song.mp3"
        // gives "song_mp3"; a path whose only separator is at index 0 keeps "temp".
        int slashIndex=item.fileName.lastIndexOf(File.separator);
        int dotIndex=item.fileName.lastIndexOf(".");
        String nameStr="temp";
        if(slashIndex>0 && dotIndex>0 && dotIndex>slashIndex)
        {
            nameStr=item.fileName.substring(slashIndex+1,dotIndex);
            if((dotIndex+1)<item.fileName.length())
            {
                nameStr+="_"+item.fileName.substring(dotIndex+1);
            }
        }
        else if(slashIndex>0)
        {
            nameStr=item.fileName.substring(slashIndex+1);
        }
        // Example: a cut of 1000 to 5000 without repeat gives "song_mp3_s1000_e5000_nc", which is
        // then hashed by MD5Util.getMD5Str into "Tmp_<hash>.wav".
        String newName=nameStr+"_s"+item.mCutStartMs+"_e";
        if(item.mCutEndMs==-1)
        {
            newName+="n";
        }
        else
        {
            newName+=item.mCutEndMs;
        }
        if(item.isRepeat)
        {
            newName+="_rc";
        }
        else
        {
            newName+="_nc";
        }
        String retVal=tmpPath+File.separator+"Tmp_"+ MD5Util.getMD5Str(newName);
        return retVal+".wav";
    }


    /**
     * 判断是否是wav文件（只看第一条音频轨道）
     *
     * @param fileName
     * @return
     */
    private boolean isWavFormatFile(String fileName) {
        if (fileName == null || TextUtils.isEmpty(fileName)) {
            return false;
        } else {
            boolean isWave = false;
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(fileName);
            } catch (Exception e) {
                return false;
            }
            // Stops at the first audio track found; a file with no audio track, or whose source
            // cannot be opened, gives false.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio")) {
                    // audio/raw is the MIME type MediaExtractor uses for uncompressed PCM data.
                    if (mime.equals("audio/raw")) {
                        isWave = true;
                    }
                    break;
                }
            }
            try {
                extractor.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isWave;
        }
    }

    /**
     * 解码音频数据写入data文件，再转成wav文件
     *
     * @param extractor
     * @param decoder
     * @param format
     * @param targetFileName
     * @return
     */
    private boolean getDecodeData(MediaExtractor extractor, MediaCodec decoder, MediaFormat format, String targetFileName, AudioComposeItem item) {
        if(item==null)return false;
        if (extractor == null || decoder == null || format == null)
            return false;

        // The position in param.audioList selects this clip's progress weight; a clip no longer in
        // the list is not decoded.
        int index=param.audioList.indexOf(item);
        if(index==-1)return false;

        String wavFile=item.wavFileName;
        int mCutStartMs=item.mCutStartMs;
        int mCutEndMs=item.mCutEndMs;
        int mAudioDurationMs=item.mAudioDurationMs;
        boolean isRepeat=item.isRepeat;
        // A repeating clip is looped until it fills the whole output length; any other clip is
        // decoded for its cut length only.
        int realDurationMs=param.durationMs;
        int cutLenMs=mCutEndMs-mCutStartMs;
        int repeatCount=0;
        if(!isRepeat)
        {
            realDurationMs=cutLenMs;
        }

        long startTimeUs;
        long cutStartUs;
        long toTimeUs;
        try
        {
            //先seekTo到裁剪起点之前的关键帧，再逐帧前进到离裁剪起点500ms以内
            startTimeUs = extractor.getSampleTime();
            if (startTimeUs < 0) {
                startTimeUs = 0;
            }
            cutStartUs = mCutStartMs * 1000L;
            toTimeUs = startTimeUs + cutStartUs;
            extractor.seekTo(toTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            if (mCutStartMs > 0) {
                boolean isError = false;
                while (!isError) {
                    long tmpTimeUs = extractor.getSampleTime();
                    // Example: with a cut at 3000 ms and a track starting at 0, a sample at 2400
                    // ms is 600 ms early, so the extractor advances; at 2600 ms the gap is 400 ms
                    // and the loop stops.
                    if (mCutStartMs + startTimeUs / 1000 - tmpTimeUs / 1000 < 500) {
                        break;
                    }
                    // advance returns false at the end of the track, which means the cut start
                    // lies past the data and the clip fails.
                    isError = !extractor.advance();
                }
                if (isError) {
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        try
        {
            // Removes a .data file left by an earlier clip, since decodeAudio builds the .data
            // name from the source name alone.
            File file=new File(targetFileName);
            if(file.exists())
            {
                file.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        FileOutputStream outputStream;
        try
        {
            outputStream = new FileOutputStream(targetFileName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        BufferedOutputStream dest = null;
        boolean isSuccess=false;
        try {
            // A 64 KB buffer gathers the many small PCM chunks before they are written to disk.
            dest = new BufferedOutputStream(outputStream,64*1024);

            ByteBuffer[] codecInputBuffers = decoder.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = decoder.getOutputBuffers();

            // start decoding
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean sawInputEOS = false;
            boolean sawOutputEOS = false;
            int noOutputCounter=0;
            int noInputCounter=0;
            int maxNoOutputCounter=50;
            int maxNoInputCounter=100;
            MediaFormat outFormat=format;
            // The loop ends when output end-of-stream is seen or forced by the idle counter, or
            // when stopDeal clears isRunning.
            while (!sawOutputEOS && isRunning)
            {
                //循环模式下，送入一段数据后直接继续送入下一段
                boolean isFeedAgain;
                // In repeat mode the inner loop keeps feeding samples until no input buffer is
                // free, so the decoder is kept full; plain mode feeds at most one sample per outer
                // pass.
                do
                {
                    isFeedAgain=false;
                    if(!sawInputEOS && isRunning)
                    {
                        int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
                        if (inputIndex != MediaCodec.INFO_TRY_AGAIN_LATER)
                        {
                            int size = extractor.readSampleData(codecInputBuffers[inputIndex],0);
                            long sampleTimeUs = extractor.getSampleTime();
                            if(isRepeat)
                            {
                                // Timestamps keep rising across loops, e.g. cut 1000–5000 (length
                                // 4000), second pass (repeatCount 1), sample at 2500000 µs, start
                                // 0: 4000000 + 2500000 − 1000000 = 5500000 µs, or 5500 ms into the
                                // output.
                                long presentationTimeUs = cutLenMs * repeatCount * 1000L + sampleTimeUs - startTimeUs - cutStartUs;
                                //判断当前循环是否已经结束了
                                if (presentationTimeUs / 1000 <= realDurationMs - 100)
                                {
                                    // A negative size means the extractor has no sample here;
                                    // nothing is queued, but the extractor still moves on.
                                    if (size >= 0)
                                    {
                                        //queue得到buffer, 需要先拷贝原始数据到buffer, 然后填上index, presentationTimeUs和flags属性
                                        decoder.queueInputBuffer(inputIndex, 0,size, presentationTimeUs, extractor.getSampleFlags());
                                    }
                                    extractor.advance();    //跳到下一段数据
                                    long nextTimeUs = extractor.getSampleTime();
                                    int nextTimeMs = (int) (nextTimeUs / 1000);
                                    //判断当前播放时间是不是接近结束了
                                    if(nextTimeMs>mCutEndMs-50 || nextTimeMs>mAudioDurationMs-150)
                                    {
                                        //快播放结束了，重新设置到最初位置，进行循环
                                        repeatCount++;
                                        // When the next sample is within 50 ms of the cut end or
                                        // 150 ms of the file end, playback jumps back to the cut
                                        // start and repeatCount grows, so the next pass is placed
                                        // one cut length later.
                                        extractor.seekTo(toTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                        nextTimeUs = extractor.getSampleTime();
                                    }
                                    // After the jump, skips samples until within 50 ms of the cut
                                    // start; reaching the track end here marks input as finished.
                                    while (!sawInputEOS && nextTimeUs / 1000 < mCutStartMs - 50)
                                    {
                                        nextTimeUs = extractor.getSampleTime();
                                        sawInputEOS = !extractor.advance();
                                    }
                                    noOutputCounter=0;
                                    noInputCounter=0;
                                    isFeedAgain=true;
                                }
                                else
                                {
                                    // The output length minus 100 ms has been reached, so the
                                    // decoder gets an empty end-of-stream buffer.
                                    decoder.queueInputBuffer(inputIndex, 0,0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    noInputCounter=0;
                                    sawInputEOS=true;
                                }
                            }
                            else
                            {
                                // Plain clips compare the sample time, measured from the track
                                // start, with the cut end; a cut end of -1 lets the clip run to
                                // its natural end.
                                if(mCutEndMs==-1 || sampleTimeUs-startTimeUs<mCutEndMs*1000L)
                                {
                                    //判断当前播放时间小于裁剪的结束时间
                                    if(size>0)
                                    {
                                        decoder.queueInputBuffer(inputIndex, 0,size, sampleTimeUs, extractor.getSampleFlags());
                                    }
                                    else
                                    {
                                        // No data left in the track (size 0 or less), so
                                        // end-of-stream is signalled instead.
                                        decoder.queueInputBuffer(inputIndex, 0,0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        sawInputEOS=true;
                                    }
                                    extractor.advance();    //跳到下一段数据
                                    noOutputCounter=0;
                                    noInputCounter=0;
                                }
                                else
                                {
                                    //大于裁剪的播放时间了，直接结束了
                                    decoder.queueInputBuffer(inputIndex, 0,0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    noInputCounter=0;
                                    sawInputEOS=true;
                                }
                            }
                        }
                        else
                        {
                            // Counts consecutive waits for an input buffer; after more than 100
                            // (about 1 s), input is ended.
                            noInputCounter++;
                            if(noInputCounter>maxNoInputCounter)
                            {
                                // One last attempt to deliver the end-of-stream flag; input counts
                                // as finished even if no buffer came free.
                                int eosIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
                                if(eosIndex>=0)
                                {
                                    decoder.queueInputBuffer(eosIndex, 0,0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                }
                                sawInputEOS=true;
                            }
                        }
                    }
                } while (isFeedAgain);

                // Skips output draining once stopped or finished, which lets the outer loop test
                // end.
                if(!isRunning || sawOutputEOS)
                {
                    continue;
                }
                int outputIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
                if(outputIndex==MediaCodec.INFO_TRY_AGAIN_LATER)
                {
                    noOutputCounter++;
                    // After input has ended, more than 50 empty output polls in a row (about 0.5
                    // s) end decoding even without an end-of-stream flag.
                    if(sawInputEOS && noOutputCounter>maxNoOutputCounter)
                    {
                        //输入流结束了，还一直获得没输出，就可以停下来了
                        sawOutputEOS = true;
                    }
                }
                else if(outputIndex==MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                {
                    // The buffer array cached before the loop is stale after this event and must
                    // be fetched again.
                    codecOutputBuffers = decoder.getOutputBuffers();
                    noOutputCounter=0;
                }
                else if(outputIndex==MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                {
                    // The decoder's real output format, not the input format, supplies the rate,
                    // channels and encoding for the WAV.
                    outFormat=decoder.getOutputFormat();
                    noOutputCounter=0;
                }
                else
                {
                    // Codec-config buffers hold setup data, not audio, so they are not written but
                    // are still released below.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)
                    {
                        int outBitsSize = info.size;
                        if(outBitsSize>0)
                        {
                            //获得流数据
                            ByteBuffer outBuf=codecOutputBuffers[outputIndex];
                            outBuf.position(info.offset);
                            outBuf.limit(info.offset + outBitsSize);

                            //写入文件
                            byte[] chunk = new byte[outBitsSize];
                            outBuf.get(chunk, 0, outBitsSize);
                            outBuf.position(info.offset);
                            try {
                                dest.write(chunk, 0, outBitsSize);
                                // Decode progress is the output time since the cut start as a
                                // fraction of this item's output length.
                                procStep(1,(isRepeat ? info.presentationTimeUs : info.presentationTimeUs-startTimeUs-cutStartUs)/1000f/realDurationMs,index);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // The end-of-stream flag can come on a buffer that also holds data, so it
                        // is checked after writing.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            sawOutputEOS = true;
                        }
                    }
                    decoder.releaseOutputBuffer(outputIndex, false);
                    noOutputCounter=0;
                }
            }

            //WAV
            if(isRunning)
            {
                // Defaults used when the output format lacks a key: stereo, 16-bit PCM, 44100 Hz.
                int channelNumber=2;
                int pcmEncoding=2;    //AudioFormat.ENCODING_PCM_16BIT
                int sampleRate=44100;

                try
                {
                    if (outFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    if (outFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channelNumber = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    if (outFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                        pcmEncoding = outFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Only mono is told apart; any other channel count is treated as stereo when
                // sizing the buffer.
                int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                        channelNumber==1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, pcmEncoding);
                // The shared converter gets a new listener for each clip so its progress is
                // reported as stage 2 for this clip's index.
                AudioRecordUtil mAudioRecordUtil = AudioRecordUtil.getInstance();
                mAudioRecordUtil.setAudioUtilListener(new AudioRecordUtil.AudioUtilListener() {
                    @Override
                    public void onAudioUtilProcess(float totalTime) {
                        procStep(2,totalTime,index);
                    }
                });
                // Pushes buffered bytes to disk before the converter opens the .data file by its
                // path.
                dest.flush();
                // Converts the .data file at targetFileName into the clip's wavFileName; the
                // result is the return value of this method.
                isSuccess = mAudioRecordUtil.convertWaveFile(targetFileName,
                        wavFile, sampleRate, minBufferSize, channelNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess=false;
        } finally {
            // Runs on every path, including a stop request, so both streams are closed.
            if(dest!=null)
            {
                try
                {
                    dest.flush();
                    dest.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            try
            {
                outputStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 合成音频（使用native c++）
     * @return 合成结果，小于0表示失败
     */
    private int composeAudio()
    {
        // Reports stop itself and sets isStopNotified so startDeal does not report it again.
        if(param==null || param.audioList==null || param.audioList.size()==0 || isStop)
        {
            if (mListener != null) {
                mListener.onAudioComposeStopProc();
                isStopNotified=true;
            }
            return -1;
        }

        // Native setup with the context has to run before the utility object is created and used.
        AudioNativeUtils.initConfig(mContext);
        mAudioUtils = new AudioNativeUtils();
        // Native progress comes as 0–100 and is scaled to 0–1 for stage 3.
        mAudioUtils.setAudioNativeUtilsListener((event, progress) -> procStep(3,progress*1.0f/100,0));


        // Keeps only clips whose WAV exists, is accepted by the native code (decoding again once
        // if not) and has a known positive duration; any other clip is removed.
        for(int i=0;i<param.audioList.size();i++)
        {
            AudioComposeItem item=param.audioList.get(i);

            try
            {
                File file=new File(item.wavFileName);
                if(!file.exists())
                {
                    param.audioList.remove(item);
                    i--;
                    continue;
                }

                // A return of zero or more from isSupportFileFormat means the native code accepts
                // the file.
                boolean isSupport=mAudioUtils.isSupportFileFormat(file.getPath())>=0;
                if(!isSupport)
                {
                    try
                    {
                        isSupport=decodeAudio(item);
                        if(isSupport)
                        {
                            Log.e("music", file.getPath()+"              true");
                        }
                        else
                        {
                            Log.e("music", file.getPath()+"              false");
                        }
                    }
                    catch (Exception e)
                    {
                        //解码失败时，下面会再检查一次格式
                    }
                }


                // Checked again whatever decodeAudio returned, since the file on disk is what
                // counts.
                isSupport=mAudioUtils.isSupportFileFormat(item.wavFileName)>=0;
                if(isSupport)
                {
                    if(item.mAudioDurationMs>0)
                    {
                        continue;
                    }
                    else
                    {
                        param.audioList.remove(item);
                    }
                }
                else
                {
                    param.audioList.remove(item);
                }
                // Reached only after a removal; kept clips skip this step through the continue
                // above.
                i--;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        int result=-1;
        if(param.audioList.size()>0)
        {
            try {
                // Deletes an old output first so the size check in startDeal only sees the new
                // file.
                File file = new File(param.outputFileName);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The native code gets the whole parameter object, with the list already cleaned up.
            result=mAudioUtils.composeAudio(param);
        }
        else
        {
            if (mListener != null) {
                mListener.onAudioComposeStopProc();
                isStopNotified=true;
            }
        }

        return result;
    }

    /**
     * 依次读入音频流，然后提取数据，并写入到一个临时的data文件中，后面会转成wav文件
     *
     * @param item
     * @return
     */
    private boolean decodeAudio(AudioComposeItem item) {
        MediaExtractor extractor = null;
        MediaCodec decoder = null;

        try {
            // Creates the temp directory on first use.
            File file = new File(tmpPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The .data path uses only the base name, e.g. "/sdcard/a/song.mp3" gives
        // tmpPath/song_mp3.data; clips are decoded one at a time, so reusing the path is fine.
        int slashIndex = item.fileName.lastIndexOf(File.separator);
        int dotIndex = item.fileName.lastIndexOf(".");
        String name = "temp";
        if (slashIndex > 0 && dotIndex > 0 && dotIndex > slashIndex) {
            name = item.fileName.substring(slashIndex + 1, dotIndex);
            if ((dotIndex + 1) < item.fileName.length()) {
                name += "_" + item.fileName.substring(dotIndex + 1);
            }
        } else if (slashIndex > 0) {
            name = item.fileName.substring(slashIndex + 1);
        }
        String targetFileName = tmpPath + File.separator + name + ".data";

        try
        {
            File file=new File(targetFileName);
            if(file.exists())
            {
                file.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        extractor = new MediaExtractor();
        int sampleRate = -1, channels = -1;
        long duration = 0;
        String mime = "";
        boolean isSuccess = true;
        MediaFormat format = null;
        try
        {
            extractor.setDataSource(item.fileName);
            // Selects the first audio track; format stays null if there is none, and a track
            // without a MIME type throws and fails the clip.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                format = extractor.getTrackFormat(i);
                String mimeStr = format.getString(MediaFormat.KEY_MIME);
                if (mimeStr.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    break;
                }
                format = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            format = null;
            isSuccess = false;
        }
        if (isSuccess && format != null) {
            if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }
            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                duration = format.getLong(MediaFormat.KEY_DURATION);  //微秒（us）
            }
            if (duration == 0) {
                getDurationTimeMs(item.fileName);
            }
            if (format.containsKey(MediaFormat.KEY_MIME)) {
                mime = format.getString(MediaFormat.KEY_MIME);
            }
            isSuccess = !TextUtils.isEmpty(mime) && mime.startsWith("audio/");
            if (isSuccess) {
                // Maps "audio/ffmpeg" to "audio/mpeg" on both the MIME string and the format, so
                // createDecoderByType and configure see a type they can handle.
                if ("audio/ffmpeg".equals(mime)) {
                    mime = "audio/mpeg";
                    format.setString(MediaFormat.KEY_MIME, mime);
                }

                boolean isDecoderStarted = false;
                try {
                    // If the decoder cannot be created, configured or started, the clip fails
                    // without decoding, but the cleanup below still runs.
                    decoder = MediaCodec.createDecoderByType(mime);
                    decoder.configure(format, null, null, 0);
                    decoder.start();
                    isDecoderStarted = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isDecoderStarted) {
                    isSuccess = getDecodeData(extractor, decoder, format, targetFileName, item);
                } else {
                    isSuccess = false;
                }
            }
        }

        // The extractor is always released, and stop and release on the decoder each have their
        // own try, so one failure does not skip the other.
        try {
            extractor.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                decoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    /**
     * 重置进度记录
     */
    private void resetProcStep()
    {
        // Must run before any decode progress, since procStep only reports values above
        // backPercent.
        backItemIndex=0;
        backTotalProc=0;
        backPercent=0;
    }

    /**
     * Highest clip index seen, summed weight of the clips before it, and the last reported
     * progress in thousandths.
     */
    int backItemIndex=0;
    float backTotalProc=0;
    int backPercent=0;
    /**
     * stepType 1 is decoding, 2 is wav saving, 3 is the native compose. When a higher item index
     * first appears, the weights of the items before it are added to the base. For example, weights 0.75
     * and 0.25 with item 1 at 50% decode give 0.75 + 0.25 × 0.8 × 0.5 = 0.85.
     */
    private void procStep(int stepType,float process,int itemIndex)
    {
        if(mListener!=null)
        {
            float percent=0;
            if(stepType<3)
            {
                // Weights are added only when the index moves up, so each earlier clip is counted
                // once and clips with weight 0 add nothing.
                if(itemIndex>backItemIndex)
                {
                    for(int k=backItemIndex;k<itemIndex && k<DecodePercent.length;k++)
                    {
                        backTotalProc+=DecodePercent[k];
                    }
                    backItemIndex=itemIndex;
                }
                // Guards against an index beyond the weight array; percent then stays 0 and
                // nothing is reported.
                if(itemIndex<DecodePercent.length)
                {
                    if(stepType==1)
                    {
                        //解码数据
                        percent=backTotalProc+DecodePercent[itemIndex]*Time_Decode_Percent*process;
                    }
                    else
                    {
                        //压缩保存wav
                        percent=backTotalProc+DecodePercent[itemIndex]*(Time_Decode_Percent+Time_Save_Wav_Percent*process);
                    }
                }
            }
            else
            {
                //合成音频
                percent=Time_Decode_To_Wav_Percent+Time_Compose_Percent*process;
                // Stage 3 ignores clip weights, e.g. 0.6 + 0.4 × 0.5 = 0.8 halfway through the
                // mix.
                backTotalProc=percent;
            }

            if(percent<0)
            {
                percent=0;
            }
            else if(percent>1)
            {
                percent=1;
            }
            // Reported in thousandths, and only when the value rises, so callbacks never go
            // backwards and number at most about 1000 per run.
            int value=(int)(percent*1000);
            if(value>backPercent)
            {
                backPercent=value;
                mListener.onAudioComposeProcStep(percent);
            }
        }
    }

    /**
     * 获取音视频时长
     *
     * @param filePath
     * @return ms
     */
    @SneakyThrows
    private int getDurationTimeMs(String filePath) {
        // Returns 0 when the source cannot be read or has no duration metadata, since parsing a
        // missing value throws and is caught; @SneakyThrows lets a checked exception from release
        // pass up unchecked.
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        retriever.release();
        return duration;
    }


}
