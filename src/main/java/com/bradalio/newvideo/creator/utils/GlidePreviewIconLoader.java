/*
 * Turns a GlidePeriewIconModel into a Bitmap for Glide, and a PreviewFetcher does the work on
 * Glide's thread. For a VideoMedia it picks a time with frameTimeMs and grabs the nearest sync
 * frame. For other media it decodes the file at a reduced sample size. scaleAndCrop then sizes the
 * result to the model, and the bitmap or the failure goes back through the callback.
 */
package com.bradalio.newvideo.creator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.VideoMedia;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;

/**
 * Loads timeline thumbnails: a video frame taken with MediaMetadataRetriever inside the media's
 * cut, or the decoded image, scaled to the model's width.
 */
public class GlidePreviewIconLoader implements ModelLoader<GlidePeriewIconModel, Bitmap> {

    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull GlidePeriewIconModel model, int width, int height,
                                          @NonNull Options options) {
        // The ObjectKey relies on the model's equals and hashCode. The width and height Glide
        // passes are ignored, because the model's own size decides the output.
        return new LoadData<>(new ObjectKey(model), new PreviewFetcher(model));
    }

    @Override
    public boolean handles(@NonNull GlidePeriewIconModel model) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlidePeriewIconModel, Bitmap> {

        public Factory(Context context) {
        }

        @NonNull
        @Override
        public ModelLoader<GlidePeriewIconModel, Bitmap> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new GlidePreviewIconLoader();
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Time of the thumbnail in ms: slots split the cut evenly, the last one counting only
     * widthFraction of a slot. Example: a 7000 ms cut in 3 slots with fraction 1/3 gives slots of
     * 3000 ms, so index 2 starts at 6000 ms.
     */
    static long frameTimeMs(long startMs, long durationMs, int index, int count, float widthFraction) {
        // With count 1 and fraction 0 there are no slots, so the start is returned instead of
        // dividing by zero. Example: startMs 500, duration 4000, count 5 and fraction 1 give 4
        // slots, so index 3 is 500 + 3000 = 3500.
        float slots = (count - 1) + widthFraction;
        if (slots <= 0) {
            return startMs;
        }
        return startMs + (long) (durationMs * index / slots);
    }

    private static class PreviewFetcher implements DataFetcher<Bitmap> {

        private final GlidePeriewIconModel model;

        PreviewFetcher(GlidePeriewIconModel model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
            try {
                BaseMedia media = model.getMedia();
                Bitmap frame;
                if (media instanceof VideoMedia) {
                    frame = videoFrame((VideoMedia) media);
                } else {
                    frame = imageFrame(media.getPath());
                }
                // decodeFile and getFrameAtTime return null rather than throwing when they get no
                // picture, so that case is turned into an exception here.
                if (frame == null) {
                    throw new IOException("no frame for " + model);
                }
                callback.onDataReady(scaleAndCrop(frame));
            } catch (Exception e) {
                // Any exception, including one from scaling, is reported as onLoadFailed instead
                // of escaping the fetcher.
                callback.onLoadFailed(e);
            }
        }

        private Bitmap videoFrame(VideoMedia media) throws IOException {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(media.getPath());
                // An open end (-1) means the full length.
                long endMs = media.getEnd() == -1 ? media.getNoCutDuration() : media.getEnd();
                long durationMs = endMs - media.getStart();
                long timeMs = frameTimeMs(media.getStart(), durationMs, model.getIndex(),
                        model.getCount(), model.getWidthFraction());
                // getFrameAtTime takes microseconds, hence the factor 1000. OPTION_CLOSEST_SYNC
                // returns the sync frame nearest that time, which may lie a little before or after
                // it.
                return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } finally {
                // Released in finally, so the retriever is freed even when setDataSource or the
                // frame grab fails.
                retriever.release();
            }
        }

        private Bitmap imageFrame(String path) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // This first pass reads only the size into outWidth, without allocating pixels.
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while one more halving still leaves the width at or above
            // the target. Example: outWidth 4000 with target 300 goes 2, 4, 8 (500 px) and stops
            // before 16 (250 px). A model width of 0 or less skips the loop.
            while (model.getWidth() > 0 && bounds.outWidth / (options.inSampleSize * 2) >= model.getWidth()) {
                options.inSampleSize *= 2;
            }
            return BitmapFactory.decodeFile(path, options);
        }

        /**
         * To the model's width (height -1 keeps the aspect), then only the left widthFraction of it.
         */
        private Bitmap scaleAndCrop(Bitmap frame) {
            int width = model.getWidth();
            // A height of 0 or less keeps the aspect, with at least 1 px: a 1920x1080 frame at
            // width 160 gets height 90.
            int height = model.getHeight() > 0 ? model.getHeight()
                    : Math.max(1, Math.round(frame.getHeight() * (float) width / frame.getWidth()));
            Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
            float fraction = model.getWidthFraction();
            // Fraction 0.5 at width 160 keeps the left 80 px. Values outside (0, 1) leave the full
            // scaled bitmap.
            if (fraction > 0 && fraction < 1) {
                int cropWidth = Math.max(1, Math.round(width * fraction));
                return Bitmap.createBitmap(scaled, 0, 0, cropWidth, height);
            }
            return scaled;
        }

        /**
         * Nothing is held between calls, so there is nothing to release, and cancel does not stop
         * a load already started.
         */
        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
