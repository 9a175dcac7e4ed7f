/*
 * Encodes two ARGB bitmaps into an in-memory GIF with AnimatedGifEncoder, under Robolectric's
 * native graphics, then decodes it with the JDK's ImageIO GIF reader. The eight-colour noise frame
 * must come back pixel for pixel. The many-colour gradient frame must come back within a
 * per-channel tolerance. The same encoder is then restarted on a stream whose every write throws,
 * and finish must report the failure. Calls run in the order start, settings, addFrame, finish.
 */
package com.quanevex.screen.recorder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** The GIF written for a video clip decodes as a looping animation with the frames' colours; a failed write is reported. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatedGifEncoderTest {

    /**
     * 200 by 150 gives 30000 pixels per frame; both input frames and both decoded images use these
     * sizes, with pixel i at column i % W and row i / W.
     */
    private static final int W = 200;
    private static final int H = 150;

    @Test
    public void framesDecodeWithTheirColoursAndLoop() throws Exception {
        // Frame 1: eight pure colours scattered at random, enough codes to refill the LZW table.
        int[] colours = {0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF};
        int[] noise = new int[W * H];
        // The fixed seed gives the same noise on every run, so a failing pixel can be reproduced.
        Random random = new Random(7);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = colours[random.nextInt(colours.length)];
        }
        // Frame 2: a smooth two-way gradient with far more than 256 colours.
        int[] gradient = new int[W * H];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Red rises with x over 0..255, green with y, and blue stays 0x40. For example, x
                // = 100 gives 25500 / 199 = 128 and y = 75 gives 19125 / 149 = 128, so that pixel
                // is 0xFF808040.
                gradient[y * W + x] = 0xFF000000 | (x * 255 / (W - 1)) << 16 | (y * 255 / (H - 1)) << 8 | 0x40;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(out);
        encoder.setSize(W, H);
        encoder.setQuality(15);
        encoder.addFrame(Bitmap.createBitmap(noise, W, H, Bitmap.Config.ARGB_8888));
        encoder.addFrame(Bitmap.createBitmap(gradient, W, H, Bitmap.Config.ARGB_8888));
        // A repeat count of 0 is expected to put the NETSCAPE2.0 looping extension into the
        // output, which is checked right after.
        encoder.setRepeat(0);
        encoder.finish();

        byte[] gif = out.toByteArray();
        // ISO-8859-1 maps each byte to one char, so the ASCII block identifier can be found inside
        // binary data.
        assertTrue(new String(gif, "ISO-8859-1").contains("NETSCAPE2.0"));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(gif))) {
            reader.setInput(in);
            // Passing true lets the reader scan the whole stream, so every frame is counted rather
            // than just those read so far.
            assertEquals(2, reader.getNumImages(true));
            BufferedImage first = reader.read(0);
            BufferedImage second = reader.read(1);
            assertEquals(W, first.getWidth());
            assertEquals(H, first.getHeight());
            for (int i = 0; i < noise.length; i++) {
                // The colours must match exactly because eight colours fit in a GIF palette
                // without any merging; alpha 0xFF must survive as well.
                assertEquals(noise[i], first.getRGB(i % W, i / W));
            }
            int worst = 0;
            for (int i = 0; i < gradient.length; i++) {
                int a = gradient[i];
                int b = second.getRGB(i % W, i / W);
                // Shifts 0, 8 and 16 compare blue, green and red; alpha is not compared for the
                // gradient.
                for (int shift = 0; shift <= 16; shift += 8) {
                    worst = Math.max(worst, Math.abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF)));
                }
            }
            // Up to 24 levels per channel are allowed for reducing the gradient to a palette; the
            // message shows the actual worst error.
            assertTrue("largest channel error " + worst, worst <= 24);
        } finally {
            reader.dispose();
        }

        // A stream that can't be written, as on a full disk, makes finish throw instead of returning.
        encoder.start(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                // Every byte written fails, as a full disk would.
                throw new IOException("No space left on device");
            }
        });
        encoder.addFrame(Bitmap.createBitmap(gradient, W, H, Bitmap.Config.ARGB_8888));
        // finish must pass the IOException on to its caller.
        assertThrows(IOException.class, encoder::finish);
    }
}
