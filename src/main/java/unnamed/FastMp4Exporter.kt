package unnamed

import android.media.MediaExtractor
import android.media.MediaMuxer
import kotlinx.coroutines.coroutineScope
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Fast MP4 path: copies the compressed samples of the trim span into a new MP4 without
 * re-encoding. Runs blocking extractor and muxer work, so the caller puts it on the IO dispatcher.
 */
class FastMp4Exporter(
    private val exporter: VideoExporter,
    private val session: ExportSession,
    private val outputFile: File,
    private val config: Mp4Config,
    private val onProgress: ProgressCallback,
) {
    suspend fun run() {
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        try {
            try {
                extractor.setDataSource(exporter.app, session.uri, null)
            } catch (e: IOException) {
                throw SourceReadException(e)
            }
            val m = MediaMuxer(outputFile.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            muxer = m
            val tracks = VideoExporter.addTracks(extractor, m, config.includeAudio)
            m.start()
            // Copying starts from the sync sample before the trim start, so the output opens on a
            // key frame.
            extractor.seekTo(session.trim.startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            coroutineScope {
                VideoExporter.copySelectedSamples(extractor, m, tracks, session.trim.endMs * 1000, onProgress, this)
            }
            m.stop()
        } catch (e: BaseException) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            throw with(exporter) { e.handleIoFailure() }
        } catch (e: IllegalStateException) {
            throw ExportException(e)
        } catch (e: IllegalArgumentException) {
            throw ExportException(e)
        } finally {
            // release may itself throw on a muxer that never started, which must not hide the error.
            runCatching { muxer?.release() }
            extractor.release()
        }
    }
}
