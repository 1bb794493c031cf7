package unnamed

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.ceil
import kotlin.math.min

/**
 * Writes the session's trim span, at most durationUs long, as a looping GIF of width x height
 * at config.fps: encodeFrames decodes it and every decoded picture goes to the encoder with the
 * number of output slots it covers. The blocking decode and file work runs on the IO dispatcher,
 * whatever thread the caller is on.
 */
class GifWriter(
    private val exporter: VideoExporter,
    private val session: ExportSession,
    private val durationUs: Double,
    private val width: Int,
    private val height: Int,
    private val onProgress: ProgressCallback,
    private val outputFile: File,
    private val config: GifConfig,
) {
    suspend fun run() = withContext(Dispatchers.IO) {
        // The stream is closed on every exit, including a failed or cancelled decode.
        BufferedOutputStream(FileOutputStream(outputFile)).use { out ->
            val encoder = GifEncoder(out, width, height, config.fps, true)
            val startUs = session.trim.startMs * 1000
            val endUs = min(session.trim.endMs * 1000, startUs + durationUs.toLong())
            val frameIntervalUs = 1_000_000.0 / config.fps
            exporter.encodeFrames(
                session.uri, startUs, endUs, frameIntervalUs, ceil(durationUs / frameIntervalUs).toInt(),
                width, height, { frame, count -> encoder.writeFrame(frame, count) }, onProgress,
            )
            finish(encoder)
        }
    }

    companion object {
        /** Ends the GIF with its trailer byte; later frames are refused. */
        @JvmStatic
        fun finish(encoder: GifEncoder) {
            encoder.out.write(0x3B)
            encoder.out.flush()
            encoder.finished = true
        }
    }
}
