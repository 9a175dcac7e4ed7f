/*
 * Turns a sequence of Bitmaps into one GIF on the stream given to start. addFrame scales each
 * bitmap to the fixed size, quantises it with Palette, maps each pixel to an index and appends an
 * Lzw-compressed image block to an in-memory buffer. finish then writes the screen header, the
 * optional loop extension, the buffered blocks and the trailer, and closes the stream. The
 * expected order is start, then setters, addFrame for each frame, and finish once.
 */
package com.quanevex.screen.recorder.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes an animated GIF (89a). Each frame gets its own 256-colour table from a median-cut
 * quantiser and is compressed with GIF's LZW. Frames are kept until finish(), which writes the
 * header, the loop setting and the frames, so setRepeat may come after the frames.
 */
public class AnimatedGifEncoder {

    /**
     * Set by start and closed by finish whether or not finish succeeds.
     */
    private OutputStream out;
    /**
     * Logical screen size and size of every frame; if still 0 or negative at the first addFrame,
     * that bitmap's size is taken.
     */
    private int width;
    private int height;
    /**
     * Every sample-th pixel feeds the palette; 1 reads them all.
     */
    private int sample = 10;
    /**
     * -1 plays once; 0 loops forever; n loops n times.
     */
    private int repeat = -1;
    /**
     * Encoded image blocks of all frames so far; both start and finish empty it.
     */
    private final ByteArrayOutputStream frames = new ByteArrayOutputStream();

    public void start(OutputStream os) {
        out = os;
        frames.reset();
    }

    /**
     * Frames already added keep the size they were encoded at, while finish writes whatever size
     * is held at that time.
     */
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setQuality(int quality) {
        // Values below 1 become 1, so every pixel is sampled; larger values skip more pixels.
        sample = Math.max(1, quality);
    }

    /**
     * Only the low 16 bits are written, since writeShort keeps two bytes.
     */
    public void setRepeat(int iter) {
        repeat = iter;
    }

    public void addFrame(Bitmap bitmap) {
        // The first frame fixes the size when setSize was not called with positive values.
        if (width <= 0 || height <= 0) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        Bitmap frame = bitmap;
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            // A scaled copy uses filtering and is recycled right after its pixels are read; the
            // caller's bitmap is not recycled here.
            frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] argb = new int[width * height];
        // Rows are read with stride width, giving width*height ARGB ints in reading order, the
        // order GIF image data uses.
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        if (frame != bitmap) {
            frame.recycle();
        }
        // Each frame gets its own palette, so its colours never depend on earlier frames.
        Palette palette = Palette.build(argb, sample);
        byte[] indexed = palette.map(argb);
        writeFrame(frames, palette.colors, indexed);
    }

    /**
     * A failed write is thrown to the caller, so a truncated file is not taken for a GIF.
     */
    public void finish() throws IOException {
        try {
            writeAscii(out, "GIF89a");
            writeShort(out, width);
            writeShort(out, height);
            out.write(0x70); // no global table, 8-bit colour resolution
            // Background colour index and pixel aspect ratio, both 0.
            out.write(0);
            out.write(0);
            // Written only for repeat 0 or more: block size 11 for the identifier, then a 3-byte
            // sub-block holding 1 and the loop count, then a 0 terminator.
            if (repeat >= 0) {
                out.write(0x21);
                out.write(0xFF);
                out.write(11);
                writeAscii(out, "NETSCAPE2.0");
                out.write(3);
                out.write(1);
                writeShort(out, repeat);
                out.write(0);
            }
            frames.writeTo(out);
            // 0x3B is the GIF trailer that ends the file.
            out.write(0x3B);
            out.flush();
        } finally {
            // Buffered frames are dropped and the stream closed even when a write throws; a failed
            // close is only printed.
            frames.reset();
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void writeFrame(ByteArrayOutputStream os, byte[] colors, byte[] indexed) {
        // 0x2C opens an image descriptor: position (0,0), full width and height.
        os.write(0x2C);
        writeShort(os, 0);
        writeShort(os, 0);
        writeShort(os, width);
        writeShort(os, height);
        // 7 means 2^(7+1) = 256 entries, matching the 768-byte colors array even when fewer boxes
        // were made; entries beyond paletteSize stay 0.
        os.write(0x80 | 7); // local table of 256 entries
        os.write(colors, 0, colors.length);
        // LZW minimum code size 8, for indices 0 to 255.
        os.write(8);
        Lzw.encode(indexed, 8, os);
        // A zero-length sub-block ends the frame's image data.
        os.write(0);
    }

    /**
     * Little-endian 16-bit value; e.g. 300 is written as 44 then 1. An IOException is rethrown
     * unchecked, so callers need no throws clause.
     */
    private static void writeShort(OutputStream os, int v) {
        try {
            os.write(v & 0xFF);
            os.write((v >> 8) & 0xFF);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each char's low 8 bits become one byte, which suits ASCII text only.
     */
    private static void writeAscii(OutputStream os, String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            os.write(s.charAt(i));
        }
    }

    /**
     * Median cut over a 5-5-5 bit colour histogram.
     */
    static final class Palette {
        /**
         * Three bytes (R, G, B) per entry, written out as the local colour table.
         */
        final byte[] colors = new byte[256 * 3];
        /**
         * Memo from 15-bit colour bin to palette index, filled lazily by map; -1 means the bin has
         * not been looked up yet.
         */
        private final int[] binToIndex = new int[32768];

        /**
         * Keeps the top 5 bits of red in bits 10-14, green in 5-9 and blue in 0-4, dropping alpha;
         * e.g. 0xFFFF0000 gives 0x7C00.
         */
        private static int bin(int argb) {
            return ((argb >> 9) & 0x7C00) | ((argb >> 6) & 0x03E0) | ((argb >> 3) & 0x001F);
        }

        static Palette build(int[] argb, int sample) {
            int[] counts = new int[32768];
            // With sample 10 and 1000 pixels, indices 0, 10, ..., 990 are counted, 100 in all.
            for (int i = 0; i < argb.length; i += sample) {
                counts[bin(argb[i])]++;
            }
            List<int[]> boxes = new ArrayList<>();
            int used = 0;
            for (int c : counts) {
                if (c > 0) {
                    used++;
                }
            }
            // The occupied bins in ascending order form the first box.
            int[] all = new int[used];
            for (int b = 0, k = 0; b < counts.length; b++) {
                if (counts[b] > 0) {
                    all[k++] = b;
                }
            }
            boxes.add(all);
            // Repeatedly splits the box holding the most sampled pixels, stopping at 256 boxes or
            // when no box has 2 or more bins.
            while (boxes.size() < 256) {
                int pick = -1;
                long best = 0;
                for (int i = 0; i < boxes.size(); i++) {
                    int[] box = boxes.get(i);
                    if (box.length < 2) {
                        continue;
                    }
                    long weight = 0;
                    for (int b : box) {
                        weight += counts[b];
                    }
                    if (weight > best) {
                        best = weight;
                        pick = i;
                    }
                }
                if (pick < 0) {
                    break;
                }
                int[][] halves = split(boxes.get(pick), counts);
                boxes.set(pick, halves[0]);
                boxes.add(halves[1]);
            }
            Palette p = new Palette();
            int[] rgb = new int[boxes.size() * 3];
            for (int i = 0; i < boxes.size(); i++) {
                long r = 0, g = 0, bl = 0, n = 0;
                for (int b : boxes.get(i)) {
                    int c = counts[b];
                    r += (long) ((b >> 10) & 31) * c;
                    g += (long) ((b >> 5) & 31) * c;
                    bl += (long) (b & 31) * c;
                    n += c;
                }
                if (n > 0) {
                    // Count-weighted mean of the 5-bit channel, scaled to 0-255 with rounding;
                    // e.g. every pixel at 31 gives (31n*255 + 15n)/(31n) = 255.
                    rgb[i * 3] = (int) ((r * 255 + n * 15) / (n * 31));
                    rgb[i * 3 + 1] = (int) ((g * 255 + n * 15) / (n * 31));
                    rgb[i * 3 + 2] = (int) ((bl * 255 + n * 15) / (n * 31));
                }
                // Values above 127 become negative bytes but keep the same bit pattern when
                // written.
                p.colors[i * 3] = (byte) rgb[i * 3];
                p.colors[i * 3 + 1] = (byte) rgb[i * 3 + 1];
                p.colors[i * 3 + 2] = (byte) rgb[i * 3 + 2];
            }
            p.paletteSize = boxes.size();
            p.rgb = rgb;
            // Every bin starts unmapped, and map fills each one on first use.
            java.util.Arrays.fill(p.binToIndex, -1);
            return p;
        }

        private int paletteSize;
        private int[] rgb;

        /**
         * Splits a box along its widest channel at the weighted median.
         */
        private static int[][] split(int[] box, final int[] counts) {
            // Per-channel range of the box's bins, each channel 5 bits.
            int[] min = {31, 31, 31};
            int[] max = {0, 0, 0};
            for (int b : box) {
                for (int ch = 0; ch < 3; ch++) {
                    int v = (b >> (10 - ch * 5)) & 31;
                    min[ch] = Math.min(min[ch], v);
                    max[ch] = Math.max(max[ch], v);
                }
            }
            // The widest channel wins; on a tie the earlier of red, green, blue is kept.
            int ch = 0;
            for (int c = 1; c < 3; c++) {
                if (max[c] - min[c] > max[ch] - min[ch]) {
                    ch = c;
                }
            }
            final int shift = 10 - ch * 5;
            Integer[] sorted = new Integer[box.length];
            for (int i = 0; i < box.length; i++) {
                sorted[i] = box[i];
            }
            java.util.Arrays.sort(sorted, (a, b) -> ((a >> shift) & 31) - ((b >> shift) & 31));
            long total = 0;
            for (int b : box) {
                total += counts[b];
            }
            long acc = 0;
            int cut = 1;
            // cut is the number of bins in the first half; bins are added until they hold at least
            // half the weight, and the loop stops before the last bin, so both halves are
            // non-empty. E.g. counts 5, 1, 1 (total 7): acc 5, 10 ≥ 7, cut 1, giving halves {5}
            // and {1,1}.
            for (int i = 0; i < sorted.length - 1; i++) {
                acc += counts[sorted[i]];
                cut = i + 1;
                if (acc * 2 >= total) {
                    break;
                }
            }
            int[] a = new int[cut];
            int[] b = new int[sorted.length - cut];
            for (int i = 0; i < sorted.length; i++) {
                if (i < cut) {
                    a[i] = sorted[i];
                } else {
                    b[i - cut] = sorted[i];
                }
            }
            return new int[][]{a, b};
        }

        /**
         * One index byte per pixel; pixels sharing a bin reuse the index found for the first of
         * them, even if their low bits differ.
         */
        byte[] map(int[] argb) {
            byte[] out = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                int b = bin(argb[i]);
                int idx = binToIndex[b];
                if (idx < 0) {
                    idx = nearest((argb[i] >> 16) & 0xFF, (argb[i] >> 8) & 0xFF, argb[i] & 0xFF);
                    binToIndex[b] = idx;
                }
                out[i] = (byte) idx;
            }
            return out;
        }

        /**
         * Smallest squared RGB distance over the used entries; on a tie the lower index is kept.
         */
        private int nearest(int r, int g, int b) {
            int best = 0;
            int bestD = Integer.MAX_VALUE;
            for (int i = 0; i < paletteSize; i++) {
                int dr = r - rgb[i * 3];
                int dg = g - rgb[i * 3 + 1];
                int db = b - rgb[i * 3 + 2];
                int d = dr * dr + dg * dg + db * db;
                if (d < bestD) {
                    bestD = d;
                    best = i;
                }
            }
            return best;
        }
    }

    /**
     * GIF's variable-width LZW (up to 12-bit codes), packed into 255-byte sub-blocks.
     */
    static final class Lzw {
        /**
         * 12-bit codes allow at most 4096.
         */
        private static final int MAX_CODES = 4096;
        /**
         * Open-addressed table from (prefix code, next byte) keys to codes, with linear probing;
         * it has room for every code assigned before a reset.
         */
        private static final int TABLE = 5003;

        private final OutputStream os;
        private final byte[] block = new byte[255];
        private int blockLen;
        private int bitBuf;
        private int bitCount;

        private Lzw(OutputStream os) {
            this.os = os;
        }

        static void encode(byte[] pixels, int minCodeSize, OutputStream os) {
            new Lzw(os).run(pixels, minCodeSize);
        }

        private void run(byte[] pixels, int minCodeSize) {
            // With minCodeSize 8, clear is 256 and end-of-information is 257, so the first new
            // string gets 258 and codes start 9 bits wide.
            int clear = 1 << minCodeSize;
            int eoi = clear + 1;
            int[] keys = new int[TABLE];
            int[] codes = new int[TABLE];
            java.util.Arrays.fill(keys, -1);
            int next = clear + 2;
            int width = minCodeSize + 1;
            boolean reset = false;

            put(clear, width);
            if (pixels.length == 0) {
                put(eoi, width);
                flush();
                return;
            }
            // prefix is the code of the current string; a single byte is its own code.
            int prefix = pixels[0] & 0xFF;
            for (int i = 1; i < pixels.length; i++) {
                int k = pixels[i] & 0xFF;
                // The key joins a code of up to 12 bits with the next byte, so it fits in 20 bits.
                int key = (prefix << 8) | k;
                int h = (key * 31 + k) % TABLE;
                if (h < 0) {
                    h += TABLE;
                }
                int found = -1;
                while (keys[h] != -1) {
                    if (keys[h] == key) {
                        found = codes[h];
                        break;
                    }
                    h = (h + 1) % TABLE;
                }
                // The extended string is already known, so it becomes the current string.
                if (found >= 0) {
                    prefix = found;
                    continue;
                }
                // An unknown string emits the code of its known prefix, is added as a new code,
                // and the scan restarts from the new byte alone.
                put(prefix, width);
                // The width grows once the codes already assigned no longer fit it.
                if (next > (1 << width) - 1 && width < 12) {
                    width++;
                }
                // Once all 4096 codes are taken, a clear code is sent and the table, next code and
                // width start over instead of adding the entry.
                if (next < MAX_CODES) {
                    keys[h] = key;
                    codes[h] = next++;
                } else {
                    put(clear, width);
                    java.util.Arrays.fill(keys, -1);
                    next = clear + 2;
                    width = minCodeSize + 1;
                }
                prefix = k;
            }
            // The last string still pending is flushed, then end-of-information closes the stream.
            put(prefix, width);
            if (next > (1 << width) - 1 && width < 12) {
                width++;
            }
            put(eoi, width);
            flush();
        }

        /**
         * Codes are packed least-significant bit first and whole bytes leave the low end of
         * bitBuf; bitCount stays below 8 between calls, so a 12-bit code fits.
         */
        private void put(int code, int bits) {
            bitBuf |= code << bitCount;
            bitCount += bits;
            while (bitCount >= 8) {
                addByte(bitBuf & 0xFF);
                bitBuf >>>= 8;
                bitCount -= 8;
            }
        }

        /**
         * Sub-blocks hold at most 255 bytes, each preceded by its length.
         */
        private void addByte(int b) {
            block[blockLen++] = (byte) b;
            if (blockLen == 255) {
                writeBlock();
            }
        }

        private void writeBlock() {
            if (blockLen > 0) {
                try {
                    os.write(blockLen);
                    os.write(block, 0, blockLen);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                blockLen = 0;
            }
        }

        /**
         * Pads the last partial byte with zero bits and writes the remaining partial block.
         */
        private void flush() {
            if (bitCount > 0) {
                addByte(bitBuf & 0xFF);
                bitBuf = 0;
                bitCount = 0;
            }
            writeBlock();
        }
    }
}
