/*
 * Records microphone audio as raw 16-bit mono PCM at 44100 Hz into a cache file, and can then wrap
 * that PCM in a WAV header. startRecord creates fresh files, starts an AudioRecord and spawns a
 * thread that runs writeData until isRecording is cleared. stopRecord clears the flag, joins that
 * thread and releases the recorder. convertWaveFile copies the PCM file after a 44-byte header and
 * reports progress to an optional listener while isPlaying stays true, so calling stopRecord
 * during a conversion aborts it. The PCM stream is closed only once the writer ends, which
 * stopRecord waits for, so conversion belongs after stopRecord on the one shared instance.
 */
package com.video.editor.effect.cut.save.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AudioRecordUtil {

    /**
     * Lazily created single instance; getInstance is synchronized so two threads cannot each
     * create one.
     */
    private static AudioRecordUtil mInstance;
    /**
     * Created anew on each startRecord and released in stopRecord after the writer thread has
     * finished reading from it.
     */
    private AudioRecord recorder;
    //象征录音源
    private static int audioSource = MediaRecorder.AudioSource.MIC;
    //录音的采样频率
    private static int audioRate = 44100;
    //录音的声道，单声道
    private static int audioChannel = AudioFormat.CHANNEL_IN_MONO;
    //量化的精度
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    //缓存的大小
    private static int bufferSize = AudioRecord.getMinBufferSize(audioRate, audioChannel, audioFormat);

    //数据缓冲区
    private byte[] noteArray;

    //pcm文件
    private File wavFile;
    private File pcmFile;
    /**
     * Opened by writeData on the writer thread and closed by it before that thread ends.
     */
    private OutputStream os;

    //录音状态
    private volatile boolean isRecording = false;

    //写文件线程
    private Thread writeThread;

    /**
     * All files sit under the app cache directory; the trailing slash here plus the extra "/"
     * below gives a double slash, which File treats as one separator.
     */
    private String basePath = Utils.getApp().getCacheDir().getAbsolutePath() + "/.tmp/";
    private String wavFileName = "testRecord.wav";
    private String pcmFileName = "testRecord.pcm";

    /**
     * These paths equal the pcmFile and wavFile locations used by createFile, so the no-argument
     * convertWaveFile converts what the last recording wrote.
     */
    private String outFileName = basePath + "/" + wavFileName;
    private String inFileName = basePath + "/" + pcmFileName;

    private AudioRecordUtil() {
    }

    public static synchronized AudioRecordUtil getInstance() {
        if (mInstance == null) {
            mInstance = new AudioRecordUtil();
        }
        return mInstance;
    }

    //记录播放状态
    private boolean isPlaying = false;

    /**
     * 开始录制
     */
    public void startRecord() {
        // The flag must be true before recordData starts the writer thread, otherwise writeData's
        // loop would exit at once.
        isRecording = true;
        isPlaying = true;
        //创建文件
        createFile();
        //创建AudioRecorder对象
        recorder = new AudioRecord(audioSource, audioRate, audioChannel, audioFormat, bufferSize);
        // Recording starts before the writer thread exists, so its first read finds a running
        // recorder.
        recorder.startRecording();
        recordData();
    }

    /**
     * 停止录制
     */
    public void stopRecord() {
        // stop is called only while a recording is active, so a second stopRecord call does not
        // stop the recorder again.
        if (isRecording)
            recorder.stop();
        // Clearing isRecording ends writeData's loop; clearing isPlaying also makes a running
        // convertWaveFile stop copying and return false.
        isRecording = false;
        isPlaying = false;
        if (writeThread != null) {
            try {
                // Waits for the writer's last read and the close of the PCM stream before the
                // recorder is released, so no read hits a released recorder.
                writeThread.join();
                writeThread = null;
                recorder.release();
            } catch (InterruptedException e) {
                // If interrupted while waiting, the interrupt flag is restored, the recorder stays
                // unreleased and writeThread stays set.
                Thread.currentThread().interrupt();
            }
        }
    }


    class WriteThread implements Runnable {

        @Override
        public void run() {
            writeData();
        }
    }

    /**
     * 将录音数据写入pcm文件
     */
    public void writeData() {
        // Sized to the recorder's minimum buffer, so each read asks for at most that many bytes.
        noteArray = new byte[bufferSize];
        //文件输出流
        try {
            os = new BufferedOutputStream(new FileOutputStream(pcmFile));
            while (isRecording) {
                // read blocks until data arrives and returns a byte count or a negative error
                // code; only positive counts are written, e.g. 3528 bytes read adds 3528 bytes to
                // the file.
                int recordSize = recorder.read(noteArray, 0, bufferSize);
                if (recordSize > 0) {
                    os.write(noteArray, 0, recordSize);
                }
            }
        } catch (IOException e1) {
            // If the stream could not be opened or a write failed, reading continues until
            // isRecording is cleared, so the thread, and stopRecord's join, end only when
            // recording stops; writes are tried only when os is non-null.
            while (isRecording) {
                int recordSize = recorder.read(noteArray, 0, bufferSize);
                if (recordSize > 0 && os != null) {
                    try {
                        os.write(noteArray, 0, recordSize);
                    } catch (IOException e) {
                    }
                }
            }
        }
        // Closing flushes the BufferedOutputStream, so the PCM file holds all recorded bytes only
        // after this runs.
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
            }
        }
    }

    public interface AudioUtilListener {
        void onAudioUtilProcess(float fProc);
    }

    private AudioUtilListener mListener = null;

    public void setAudioUtilListener(AudioUtilListener listener) {
        mListener = listener;
    }

    /**
     * Uses the recording's settings: 44100 Hz, the recorder's minimum buffer as copy chunk, and
     * one channel.
     */
    public boolean convertWaveFile() {
        return convertWaveFile(inFileName, outFileName, audioRate, bufferSize, 1);
    }

    /**
     * 将pcm数据源 装换成wav数据源
     */
    public boolean convertWaveFile(String strInFileName, String strOutFileName, int sampleRate, int bufferSize, int channel) {
        LogUtils.e("tag", "11111");
        // Stays true for the whole copy; stopRecord clearing it ends the loop early and makes the
        // method return false.
        isPlaying = true;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        long totalAudioLen = 0;
        long totalDataLen = totalAudioLen + 36;
        long longSampleRate = sampleRate;
        int channels = channel;
        // Bytes per second for 16-bit samples: at 44100 Hz mono, 16 * 44100 * 1 / 8 = 88200.
        long byteRate = 16 * sampleRate * channels / 8;
        byte[] data = new byte[bufferSize];
        try {

            LogUtils.e("tag", "22222 inputfile:" + strInFileName);

            fis = new FileInputStream(strInFileName);
            fos = new FileOutputStream(strOutFileName);
            // The PCM file's size becomes the data length, and the RIFF length adds the 36 header
            // bytes after the first 8, e.g. 88200 bytes of audio give 88236.
            totalAudioLen = fis.getChannel().size();
            LogUtils.e("tag", "22222 inputfile totalAudioLen:" + totalAudioLen);

            LogUtils.e("tag", "22222  1");

            totalDataLen = totalAudioLen + 36;
            WriteWaveFileHeader(fos, totalAudioLen, totalDataLen,
                    longSampleRate, channels, byteRate);
            LogUtils.e("tag", "22222  2");
            int start = 0;
            while (isPlaying) {
                //从文件流读取数据至缓冲区
                int i = fis.read(data);
                if (i == -1)
                    //如果读取没有数据了，则退出循环
                    break;
                start += i;

                //将数据写入到文件
                fos.write(data, 0, i);
                if (mListener != null) {
                    // Progress divides bytes copied by totalDataLen, which includes the 36, so it
                    // stays just below 1: 44100 of 88200 bytes reports 44100 / 88236, about
                    // 0.4998.
                    mListener.onAudioUtilProcess((start * 1.0f / totalDataLen));
                }
                LogUtils.e("tag", "33333:" + i);

            }
            fis.close();
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtils.e("tag", "44444:" + e.getMessage());
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("tag", "55555:" + e.getMessage());
            return false;
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
        }

        // Reached after every copy that threw no exception; false here means isPlaying was cleared
        // mid-copy, even though a partial file was written and closed.
        if (!isPlaying) {
            LogUtils.e("tag", "6666666:");
            return false;
        }

        return true;

    }

    /**
     * 这里44个字节分别表示文件RIFF开头、长度、wav描述以及PCM相关参数
     */
    private void WriteWaveFileHeader(FileOutputStream fos, long totalAudioLen,
                                     long totalDataLen, long longSampleRate, int channels, long byteRate)
            throws IOException {
        // Writes a little-endian 44-byte header. 16 bits per sample is fixed, so it matches only
        // 16-bit data; block align follows the channel count.
        byte[] bytes = new byte[44];
        bytes[0] = 'R';
        bytes[1] = 'I';// 'R','I','F','F'
        bytes[2] = 'F';
        bytes[3] = 'F';
        // Each 32-bit field is split low byte first: totalDataLen 1036 (0x40C) gives bytes 0x0C,
        // 0x04, 0, 0.
        bytes[4] = (byte) (totalDataLen & 0xff);
        bytes[5] = (byte) ((totalDataLen >> 8) & 0xff);
        bytes[6] = (byte) ((totalDataLen >> 16) & 0xff);
        bytes[7] = (byte) ((totalDataLen >> 24) & 0xff);
        bytes[8] = 'W';//WAV文件标志
        bytes[9] = 'A';
        bytes[10] = 'V';
        bytes[11] = 'E';
        bytes[12] = 'f';// 'fmt '
        bytes[13] = 'm';
        bytes[14] = 't';
        bytes[15] = ' ';
        bytes[16] = 16;// , 4 bytes: 过渡字节（不定）
        bytes[17] = 0;
        bytes[18] = 0;
        bytes[19] = 0;
        bytes[20] = 1;// , 2 bytes: 编码方式 1
        bytes[21] = 0;
        // Only the low byte of the channel count is written, so the count must be below 256.
        bytes[22] = (byte) channels;
        bytes[23] = 0;// , 2 bytes: 声道数目 1
        // 44100 is 0xAC44, so bytes 24 to 27 become 0x44, 0xAC, 0, 0.
        bytes[24] = (byte) (longSampleRate & 0xff);
        bytes[25] = (byte) ((longSampleRate >> 8) & 0xff);
        bytes[26] = (byte) ((longSampleRate >> 16) & 0xff);
        bytes[27] = (byte) ((longSampleRate >> 24) & 0xff);// , 4 bytes: 采样率
        bytes[28] = (byte) (byteRate & 0xff);
        bytes[29] = (byte) ((byteRate >> 8) & 0xff);
        bytes[30] = (byte) ((byteRate >> 16) & 0xff);
        bytes[31] = (byte) ((byteRate >> 24) & 0xff);// , 4 bytes: 每秒所需字节数
        bytes[32] = (byte) (channels * 2);// , 2 bytes: 数据块对齐单位(每个采样点的字节数)
        bytes[33] = 0;
        bytes[34] = 16;// , 2 bytes: 每个采样点的bit位数
        bytes[35] = 0;
        bytes[36] = 'd';
        bytes[37] = 'a';
        bytes[38] = 't';
        bytes[39] = 'a';
        bytes[40] = (byte) (totalAudioLen & 0xff);
        bytes[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        bytes[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        bytes[43] = (byte) ((totalAudioLen >> 24) & 0xff);// 数据大小
        fos.write(bytes, 0, 44);
    }

    /**
     * 创建文件
     */
    public void createFile() {
        // Makes sure the cache folder exists before files are created in it.
        File file = new File(basePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        pcmFile = new File(basePath + "/" + pcmFileName);
        wavFile = new File(basePath + "/" + wavFileName);
        // An earlier recording and WAV are deleted and recreated empty, so each recording starts
        // from zero-length files; creation failures are ignored, and FileOutputStream creates the
        // PCM file when it opens it.
        if (pcmFile.exists()) {
            pcmFile.delete();
        }
        if (wavFile.exists()) {
            wavFile.delete();
        }
        //创建文件
        try {
            pcmFile.createNewFile();
            wavFile.createNewFile();
        } catch (IOException e) {
        }
    }

    /**
     * 录制数据
     */
    public void recordData() {
        // This reference is what stopRecord joins; a new thread replaces any earlier reference.
        writeThread = new Thread(new WriteThread());
        writeThread.start();
    }
}
