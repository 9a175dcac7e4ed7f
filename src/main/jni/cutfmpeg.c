#include "cutfmpeg.h"

#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define BLOCK_FRAMES 4096

typedef struct {
    FILE *f;
    int rate, channels;
    long data_offset;
    int64_t frames;
    /* frames [buf_start, buf_start + buf_len) of the data chunk, as samples */
    short *buf;
    int64_t buf_start;
    int buf_len;
} wav_in;

static uint32_t le32(const unsigned char *b) {
    return b[0] | (b[1] << 8) | (b[2] << 16) | ((uint32_t) b[3] << 24);
}

static int le16(const unsigned char *b) {
    return b[0] | (b[1] << 8);
}

static void put32(unsigned char *b, uint32_t v) {
    b[0] = v; b[1] = v >> 8; b[2] = v >> 16; b[3] = v >> 24;
}

static void put16(unsigned char *b, int v) {
    b[0] = v; b[1] = v >> 8;
}

/* Reads the fmt and data chunks; 0 when the file is 16-bit PCM with a data chunk. */
static int wav_open(wav_in *w, const char *path) {
    unsigned char h[16];
    long size;
    memset(w, 0, sizeof(*w));
    w->f = fopen(path, "rb");
    if (!w->f) {
        return -1;
    }
    fseek(w->f, 0, SEEK_END);
    size = ftell(w->f);
    fseek(w->f, 0, SEEK_SET);
    if (fread(h, 1, 12, w->f) != 12 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4)) {
        goto fail;
    }
    while (fread(h, 1, 8, w->f) == 8) {
        uint32_t len = le32(h + 4);
        long next = ftell(w->f) + len + (len & 1);
        if (!memcmp(h, "fmt ", 4)) {
            int tag;
            if (len < 16 || fread(h, 1, 16, w->f) != 16) {
                goto fail;
            }
            tag = le16(h);
            w->channels = le16(h + 2);
            w->rate = (int) le32(h + 4);
            /* PCM, or WAVE_FORMAT_EXTENSIBLE as some encoders write it */
            if ((tag != 1 && tag != 0xFFFE) || le16(h + 14) != 16 || w->channels < 1 || w->rate <= 0) {
                goto fail;
            }
        } else if (!memcmp(h, "data", 4)) {
            if (w->channels < 1) {
                goto fail;
            }
            w->data_offset = ftell(w->f);
            /* a streamed header may leave the size unset: take what the file holds */
            if (len == 0 || len > (uint32_t) (size - w->data_offset)) {
                len = (uint32_t) (size - w->data_offset);
            }
            w->frames = len / (2 * w->channels);
            return 0;
        }
        if (fseek(w->f, next, SEEK_SET)) {
            goto fail;
        }
    }
fail:
    fclose(w->f);
    w->f = NULL;
    return -1;
}

static void wav_close(wav_in *w) {
    if (w->f) {
        fclose(w->f);
    }
    free(w->buf);
    memset(w, 0, sizeof(*w));
}

/* Makes frames idx and idx + 1 (where it exists) available in the buffer. */
static int wav_load(wav_in *w, int64_t idx) {
    unsigned char *raw;
    size_t got, i;
    int64_t end = idx + 1 < w->frames ? idx + 1 : idx;
    if (idx >= w->buf_start && end < w->buf_start + w->buf_len) {
        return 0;
    }
    if (!w->buf) {
        w->buf = malloc(sizeof(short) * BLOCK_FRAMES * w->channels);
        if (!w->buf) {
            return -1;
        }
    }
    raw = (unsigned char *) w->buf;
    fseek(w->f, w->data_offset + (long) (idx * 2 * w->channels), SEEK_SET);
    got = fread(raw, 2 * w->channels, BLOCK_FRAMES, w->f);
    if (got == 0) {
        return -1;
    }
    /* little-endian bytes to host samples, in place */
    for (i = 0; i < got * w->channels; i++) {
        w->buf[i] = (short) le16(raw + 2 * i);
    }
    w->buf_start = idx;
    w->buf_len = (int) got;
    return 0;
}

/* One input sample for output channel c: averaged down to mono, copied up from mono, else by index. */
static float wav_sample(const wav_in *w, int64_t idx, int c, int out_channels) {
    const short *s = w->buf + (idx - w->buf_start) * w->channels;
    if (out_channels == 1 && w->channels > 1) {
        float sum = 0;
        int i;
        for (i = 0; i < w->channels; i++) {
            sum += s[i];
        }
        return sum / w->channels;
    }
    return s[c % w->channels];
}

int cut_wav_check(const char *path) {
    wav_in w;
    if (wav_open(&w, path)) {
        return -1;
    }
    wav_close(&w);
    return 0;
}

static int write_header(FILE *f, int rate, int channels, uint32_t data_len) {
    unsigned char h[44];
    memcpy(h, "RIFF", 4);
    put32(h + 4, 36 + data_len);
    memcpy(h + 8, "WAVEfmt ", 8);
    put32(h + 16, 16);
    put16(h + 20, 1);
    put16(h + 22, channels);
    put32(h + 24, rate);
    put32(h + 28, rate * channels * 2);
    put16(h + 32, channels * 2);
    put16(h + 34, 16);
    memcpy(h + 36, "data", 4);
    put32(h + 40, data_len);
    return fwrite(h, 1, 44, f) == 44 ? 0 : -1;
}

int cut_mix(const cut_mix_item *items, int count, const char *out_path, int duration_ms,
            int out_rate, int out_channels, cut_progress_fn progress, void *ctx,
            volatile int *stop) {
    int64_t total = (int64_t) duration_ms * out_rate / 1000;
    int64_t f0;
    wav_in *in = calloc(count > 0 ? count : 1, sizeof(wav_in));
    float *acc = malloc(sizeof(float) * BLOCK_FRAMES * out_channels);
    unsigned char *pcm = malloc(2 * BLOCK_FRAMES * out_channels);
    FILE *out = NULL;
    int result = -1, i, last_percent = -1;

    if (!in || !acc || !pcm || out_rate <= 0 || out_channels < 1 || total <= 0) {
        goto done;
    }
    for (i = 0; i < count; i++) {
        if (wav_open(&in[i], items[i].path)) {
            goto done;
        }
    }
    out = fopen(out_path, "wb");
    if (!out || write_header(out, out_rate, out_channels, (uint32_t) (total * 2 * out_channels))) {
        goto done;
    }
    for (f0 = 0; f0 < total; f0 += BLOCK_FRAMES) {
        int n = (int) (total - f0 < BLOCK_FRAMES ? total - f0 : BLOCK_FRAMES);
        int k, percent;
        if (stop && *stop) {
            result = -2;
            goto done;
        }
        memset(acc, 0, sizeof(float) * n * out_channels);
        for (i = 0; i < count; i++) {
            wav_in *w = &in[i];
            int64_t start = (int64_t) items[i].start_ms * out_rate / 1000;
            for (k = 0; k < n; k++) {
                int64_t f = f0 + k - start;
                /* position in the input: whole frame and fraction, exact when the rates match */
                int64_t num, idx;
                float frac;
                int c;
                if (f < 0) {
                    continue;
                }
                num = f * w->rate;
                idx = num / out_rate;
                if (idx >= w->frames) {
                    break;
                }
                if (wav_load(w, idx)) {
                    goto done;
                }
                frac = (float) (num % out_rate) / out_rate;
                for (c = 0; c < out_channels; c++) {
                    float v = wav_sample(w, idx, c, out_channels);
                    if (frac > 0 && idx + 1 < w->frames) {
                        v += (wav_sample(w, idx + 1, c, out_channels) - v) * frac;
                    }
                    acc[k * out_channels + c] += v * items[i].volume;
                }
            }
        }
        for (k = 0; k < n * out_channels; k++) {
            float v = roundf(acc[k]);
            put16(pcm + 2 * k, v > 32767 ? 32767 : v < -32768 ? -32768 : (int) v);
        }
        if (fwrite(pcm, 2 * out_channels, n, out) != (size_t) n) {
            goto done;
        }
        percent = (int) ((f0 + n) * 100 / total);
        if (progress && percent != last_percent) {
            last_percent = percent;
            progress(ctx, (int) ((f0 + n) * 1000 / out_rate), percent);
        }
    }
    result = 0;
done:
    if (out && fclose(out) && result == 0) {
        result = -1;
    }
    if (result != 0 && out) {
        remove(out_path);
    }
    for (i = 0; in && i < count; i++) {
        wav_close(&in[i]);
    }
    free(in);
    free(acc);
    free(pcm);
    return result;
}
