/*
 * Writes WAV inputs and registers each with Robolectric's MediaExtractor and
 * MediaMetadataRetriever shadows, runs AudioCompose on them, and reads the mixed WAV back as
 * 16-bit samples. The listener stores the outcome in a one-slot array: the output path on finish,
 * or "stopped". One test checks samples at chosen frames against the items' offsets and volumes.
 * The other stops the run from the first progress callback.
 */
package com.video.editor.effect.cut.save.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.video.editor.effect.cut.save.audio.guard.AudioComposeItem;
import com.video.editor.effect.cut.save.audio.guard.AudioConvertParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/** The export's sound: AudioCompose mixes the clips' and the music's WAVs with the native mixer. */
@RunWith(RobolectricTestRunner.class)
public class AudioComposeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * onAudioComposeStopProc asserts the slot is still empty, so reporting a stop after an outcome
     * was already recorded fails the test.
     */
    private final String[] outcome = new String[1];

    @Test
    public void mixesItemsAtTheirOffsetsAndVolumes() throws Exception {
        // a: 44.1 kHz stereo ramp from 0 ms at full volume; b: 22.05 kHz mono 3000 from 500 ms at half
        AudioConvertParam param = param(item(wav("a.wav", 44100, 2, 44100), 0, 1f),
                item(wav("b.wav", 22050, 1, 22050), 500, 0.5f));
        // The outcome is read right after this returns, so the test expects startDeal to finish
        // its work before returning.
        compose(param);

        assertEquals(param.outputFileName, outcome[0]);
        short[] mix = samples(param.outputFileName);
        // 1500 ms at a's 44100 Hz is 66150 frames, times two stereo channels, so the output takes
        // a's rate and channel count.
        assertEquals(66150 * 2, mix.length);
        // Frame 100 is before b starts: the left channel is 100 % 1000 = 100 and the right is 100
        // * -2 = -200.
        assertEquals(100, mix[2 * 100]);
        assertEquals(-200, mix[2 * 100 + 1]);
        // frame 30123 is past b's start (22050): a's ramp plus half of b on both channels
        assertEquals(123 + 1500, mix[2 * 30123]);
        // The right channel is 123 * -2 = -246 from a, plus the same 1500 from b's single channel.
        assertEquals(-246 + 1500, mix[2 * 30123 + 1]);
        // a ends at 44100; b goes on to the end
        assertEquals(1500, mix[2 * 50000]);
    }

    @Test
    public void stopDuringTheMixReportsStopAndLeavesNoFile() throws Exception {
        AudioConvertParam param = param(item(wav("a.wav", 44100, 2, 44100), 0, 1f));
        AudioCompose compose = new AudioCompose(app, param, app.getCacheDir().getPath());
        compose.setAudioComposeListener(listener(compose));
        // The listener stops the run on its first progress step.
        compose.startDeal();

        assertEquals("stopped", outcome[0]);
        // A stopped run must not leave a partial output file behind.
        assertFalse(new File(param.outputFileName).exists());
    }

    private void compose(AudioConvertParam param) {
        AudioCompose compose = new AudioCompose(app, param, app.getCacheDir().getPath());
        compose.setAudioComposeListener(listener(null));
        compose.startDeal();
    }

    /** Records how the run ended; with stopAt set, stops it at the first progress step. */
    private AudioCompose.AudioComposeListener listener(AudioCompose stopAt) {
        return new AudioCompose.AudioComposeListener() {
            @Override
            public void onAudioComposeStartProc() {
            }

            @Override
            public void onAudioComposeProcStep(float process) {
                if (stopAt != null) {
                    // stopDeal is called from inside AudioCompose's own progress callback.
                    stopAt.stopDeal();
                }
            }

            @Override
            public void onAudioComposeStopProc() {
                assertNull(outcome[0]);
                outcome[0] = "stopped";
            }

            @Override
            public void onAudioComposeProcFinish(String outFileName) {
                outcome[0] = outFileName;
            }
        };
    }

    private AudioConvertParam param(AudioComposeItem... items) {
        AudioConvertParam param = new AudioConvertParam();
        param.audioList = new ArrayList<>();
        for (AudioComposeItem item : items) {
            param.audioList.add(item);
        }
        // 1500 ms is longer than a's 1 s, so b's part past a's end is included in the mix.
        param.durationMs = 1500;
        param.outputFileName = new File(app.getCacheDir(), "compose.wav").getPath();
        return param;
    }

    private static AudioComposeItem item(File wav, int startMs, float volume) {
        AudioComposeItem item = new AudioComposeItem();
        item.fileName = wav.getPath();
        item.composeStartMs = startMs;
        item.audioVolume = volume;
        return item;
    }

    /** One second of 16-bit PCM: channel c of frame i is (i % 1000) * -(c + 1), or 3000 when mono. */
    private File wav(String name, int rate, int channels, int frames) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // A 44-byte canonical WAV header followed by frames * channels 16-bit samples; for a that
        // is 44100 * 2 * 2 = 176400 data bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus its first 8 bytes. The fmt chunk is 16 bytes: PCM
        // format 1, byte rate rate * channels * 2, block align channels * 2, 16 bits.
        b.put("RIFF".getBytes()).putInt(36 + frames * channels * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate)
                .putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt(frames * channels * 2);
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < channels; c++) {
                // Mono files hold a constant 3000. In stereo, the left channel is i % 1000 and the
                // right is i % 1000 * -2, so frame 1500 gives 500 and -1000.
                b.putShort((short) (channels == 1 ? 3000 : (i % 1000) * (c == 0 ? 1 : -2)));
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        // what MediaExtractor and MediaMetadataRetriever tell of a WAV on a device
        DataSource source = DataSource.toDataSource(file.getPath());
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/raw");
        ShadowMediaExtractor.addTrack(source, format, new byte[0]);
        // 1000 ms fits both files: 44100 frames at 44.1 kHz and 22050 frames at 22.05 kHz.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        return file;
    }

    private static short[] samples(String path) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            // Skips a 44-byte header, as the output is read as though it used the same plain
            // header as the inputs.
            byte[] bytes = new byte[(int) raf.length() - 44];
            raf.seek(44);
            raf.readFully(bytes);
            short[] s = new short[bytes.length / 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
            return s;
        }
    }
}
