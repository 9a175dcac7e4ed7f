/*
 * libCutfmpeg: the audio side of the export. Reads 16-bit PCM RIFF/WAVE files and mixes them,
 * each placed at its own start time, scaled by its volume and converted to the output rate and
 * channel count, into one 16-bit PCM WAVE file.
 */
#ifndef CUTFMPEG_H
#define CUTFMPEG_H

typedef struct {
    const char *path;
    int start_ms;
    float volume;
} cut_mix_item;

/* Called about once per percent; cur_ms is the output written so far. */
typedef void (*cut_progress_fn)(void *ctx, int cur_ms, int percent);

/* 0 for a 16-bit PCM RIFF/WAVE file that can be read, < 0 otherwise. */
int cut_wav_check(const char *path);

/* Mixes the items into out_path, duration_ms long. Returns 0 on success, -1 on a read or write
 * failure, -2 when *stop became non-zero; out_path is removed unless it succeeds. */
int cut_mix(const cut_mix_item *items, int count, const char *out_path, int duration_ms,
            int out_rate, int out_channels, cut_progress_fn progress, void *ctx,
            volatile int *stop);

#endif
