/*
 * Stand-in for androidx.media3:media3-transformer, which no registry serves here: only the
 * members this project calls.
 */
package androidx.media3.transformer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import androidx.media3.common.MediaItem;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports an EditedMediaItem to an MP4 file. This stand-in copies the samples inside the clipping
 * range on a background thread through the host's MediaExtractor and MediaMuxer, re-timed from the
 * clip start, and reports completion or error to its listeners on the main looper.
 */
public final class Transformer {
    public static final int PROGRESS_STATE_NOT_STARTED = 0;
    public static final int PROGRESS_STATE_AVAILABLE = 2;

    public interface Listener {
        default void onCompleted(Composition composition, ExportResult exportResult) {}

        default void onError(Composition composition, ExportResult exportResult, ExportException exportException) {}
    }

    public static final class Builder {
        private final Context context;
        private final List<Listener> listeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder addListener(Listener listener) {
            listeners.add(listener);
            return this;
        }

        public Transformer build() {
            return new Transformer(context, listeners);
        }
    }

    private final Context context;
    private final List<Listener> listeners;
    /**
     * Listeners are always called on the main looper here, where media3 calls them on the looper
     * of the thread that built the Transformer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    private volatile boolean cancelled;
    private volatile int progress;

    private Transformer(Context context, List<Listener> listeners) {
        this.context = context;
        this.listeners = listeners;
    }

    public void start(EditedMediaItem item, String path) {
        // Here a second start is not refused, where media3 throws IllegalStateException while an
        // export is under way.
        running = true;
        new Thread(() -> export(item, path)).start();
    }

    public int getProgress(ProgressHolder holder) {
        if (!running) return PROGRESS_STATE_NOT_STARTED;
        holder.progress = progress;
        return PROGRESS_STATE_AVAILABLE;
    }

    /** Stops the export; the listeners hear nothing more. */
    public void cancel() {
        cancelled = true;
        running = false;
    }

    private void export(EditedMediaItem item, String path) {
        Composition composition = new Composition(item);
        ExportResult result = new ExportResult();
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            MediaItem.ClippingConfiguration clip = item.mediaItem.clippingConfiguration;
            long startUs = clip.startPositionMs * 1000;
            // The end is used as the time it holds, where media3 reads the default end,
            // C.TIME_END_OF_SOURCE, as the end of the file.
            long endUs = clip.endPositionMs * 1000;
            extractor.setDataSource(context, item.mediaItem.localConfiguration.uri, null);
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] outTrack = new int[extractor.getTrackCount()];
            int bufferSize = 1 << 20;
            for (int i = 0; i < outTrack.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (item.removeAudio && format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) continue;
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                outTrack[i] = muxer.addTrack(format);
                extractor.selectTrack(i);
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // Samples come in time order, so the first one at or past the end closes the clip.
            for (long t; !cancelled && (t = extractor.getSampleTime()) >= 0 && t < endUs; extractor.advance()) {
                if (t < startUs) continue;
                info.set(0, extractor.readSampleData(buffer, 0), t - startUs, extractor.getSampleFlags());
                muxer.writeSampleData(outTrack[extractor.getSampleTrackIndex()], buffer, info);
                progress = (int) ((t - startUs) * 100 / (endUs - startUs));
            }
            if (cancelled) return;
            muxer.stop();
            post(() -> {
                for (Listener l : listeners) l.onCompleted(composition, result);
            });
        } catch (Exception e) {
            ExportException error = new ExportException("Export failed", e);
            post(() -> {
                for (Listener l : listeners) l.onError(composition, result, error);
            });
        } finally {
            extractor.release();
            if (muxer != null) muxer.release();
        }
    }

    /** Runs r on the main looper unless the export was cancelled meanwhile. */
    private void post(Runnable r) {
        handler.post(() -> {
            if (cancelled) return;
            running = false;
            r.run();
        });
    }
}
