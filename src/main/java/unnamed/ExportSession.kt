package unnamed

import android.net.Uri
import android.util.Size

/** Trim bounds of the exported span, in milliseconds from the start of the video. */
data class TrimRange(val startMs: Long, val endMs: Long)

/** One export: the source video, its trim bounds and size, and the output config. */
data class ExportSession(
    val uri: Uri,
    val trim: TrimRange,
    val size: Size,
    val config: ExportConfig,
)

/** What the export writes: an MP4 video or an animated GIF. */
sealed class ExportConfig

/** How an MP4 is made: RAPIDE copies the compressed samples, PRECIS re-encodes the clipped span. */
enum class VideoQuality { RAPIDE, PRECIS }

data class Mp4Config(val quality: VideoQuality, val includeAudio: Boolean) : ExportConfig()

/** maxSize bounds the longer side in pixels; durationSec is the length of the exported span. */
data class GifConfig(val maxSize: Int, val fps: Int, val durationSec: Double) : ExportConfig()

/** Receives export progress, from 0 to 1. */
fun interface ProgressCallback {
    fun report(progress: Float)
}
