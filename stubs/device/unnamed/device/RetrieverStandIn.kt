/*
 * Stands in for android.media.MediaMetadataRetriever: on a .y4m (or any stand-in file with a
 * "video/raw" track) it gives the video's size, duration and presence, and its frames as ARGB
 * bitmaps.
 */
package unnamed.device

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import kotlin.math.abs
import kotlin.math.min

@Implements(MediaMetadataRetriever::class)
class RetrieverStandIn {
    private var video: Track? = null

    private fun open(bytes: () -> ByteArray) {
        video = try {
            // A file with no video track fails here with IllegalArgumentException, where Android
            // accepts an audio-only file and leaves HAS_VIDEO null.
            MediaFile.read(bytes()).first { it.format.getString(MediaFormat.KEY_MIME)!!.startsWith("video/") }
        } catch (e: Exception) {
            throw IllegalArgumentException(e)
        }
    }

    @Implementation
    fun setDataSource(path: String) = open { File(path).readBytes() }

    @Implementation
    fun setDataSource(context: Context, uri: Uri) = open {
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        else File(uri.path!!).readBytes()
    }

    @Implementation
    fun extractMetadata(key: Int): String? {
        val f = (video ?: return null).format
        return when (key) {
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH -> f.getInteger(MediaFormat.KEY_WIDTH).toString()
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT -> f.getInteger(MediaFormat.KEY_HEIGHT).toString()
            MediaMetadataRetriever.METADATA_KEY_DURATION -> (f.getLong(MediaFormat.KEY_DURATION) / 1000).toString()
            MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO -> "yes"
            else -> null
        }
    }

    @Implementation
    fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? {
        val f = (video ?: return null).format
        return getScaledFrameAtTime(timeUs, option, f.getInteger(MediaFormat.KEY_WIDTH), f.getInteger(MediaFormat.KEY_HEIGHT))
    }

    /** The frame chosen by option around timeUs, scaled to fit dstWidth x dstHeight keeping its aspect. */
    @Implementation
    fun getScaledFrameAtTime(timeUs: Long, option: Int, dstWidth: Int, dstHeight: Int): Bitmap? {
        val track = video ?: return null
        val s = track.samples.takeIf { it.isNotEmpty() } ?: return null
        val sample = when (option) {
            // The sync options here look only at sample times and ignore the sync flag, so a
            // non-sync sample can be chosen, where Android returns a sync frame.
            MediaMetadataRetriever.OPTION_PREVIOUS_SYNC -> s.lastOrNull { it.timeUs <= timeUs } ?: s.first()
            MediaMetadataRetriever.OPTION_NEXT_SYNC -> s.firstOrNull { it.timeUs >= timeUs } ?: s.last()
            else -> s.minBy { abs(it.timeUs - timeUs) }
        }
        val w = track.format.getInteger(MediaFormat.KEY_WIDTH)
        val h = track.format.getInteger(MediaFormat.KEY_HEIGHT)
        val scale = min(dstWidth.toDouble() / w, dstHeight.toDouble() / h)
        val outW = (w * scale).toInt().coerceAtLeast(1)
        val outH = (h * scale).toInt().coerceAtLeast(1)
        return Bitmap.createBitmap(Y4m.argb(sample.data, w, h, outW, outH), outW, outH, Bitmap.Config.ARGB_8888)
    }
}
