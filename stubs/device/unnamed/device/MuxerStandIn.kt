/*
 * Stands in for android.media.MediaMuxer: keeps the added track formats and written samples and,
 * on stop, writes them in MediaFile's simple container, which the extractor stand-in reads back.
 * Like Android's, addTrack refuses a MIME type the output format cannot hold.
 */
package unnamed.device

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.nio.ByteBuffer

@Implements(MediaMuxer::class)
class MuxerStandIn {
    private lateinit var out: FileOutputStream
    private var ownsStream = true
    private var mimes = emptySet<String>()
    private val formats = mutableListOf<MediaFormat>()
    private val samples = mutableListOf<Pair<Int, Sample>>()
    private var started = false

    private fun setUp(stream: FileOutputStream, format: Int) {
        out = stream
        // Any format value other than WebM gets the MP4 set of types here, where Android also has
        // 3GPP, HEIF and Ogg outputs and rejects unknown values.
        mimes = if (format == MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM) WEBM else MPEG_4
    }

    @Implementation
    fun __constructor__(path: String, format: Int) = setUp(FileOutputStream(path), format)

    @Implementation
    fun __constructor__(fd: FileDescriptor, format: Int) {
        ownsStream = false
        setUp(FileOutputStream(fd), format)
    }

    @Implementation
    fun addTrack(format: MediaFormat): Int {
        check(!started) { "Muxer already started" }
        val mime = format.getString(MediaFormat.KEY_MIME)
        require(mime in mimes) { "Unsupported mime '$mime'" }
        formats += MediaFormat(format)
        return formats.size - 1
    }

    @Implementation
    fun start() {
        check(!started) { "Can't start due to wrong state" }
        started = true
    }

    @Implementation
    fun writeSampleData(track: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        check(started) { "writeSampleData() is called in invalid state" }
        require(track in formats.indices && info.size >= 0 && info.presentationTimeUs >= 0) { "bufferInfo must specify a valid buffer" }
        val data = ByteArray(info.size)
        buffer.duplicate().apply { clear(); position(info.offset) }.get(data)
        samples += track to Sample(info.presentationTimeUs, info.flags, data)
    }

    @Implementation
    fun stop() {
        check(started) { "Can't stop due to wrong state" }
        started = false
        MediaFile.write(out, formats, samples)
        if (ownsStream) out.close()
    }

    @Implementation
    fun release() {
        if (ownsStream) out.close()
    }

    private companion object {
        val MPEG_4 = setOf(
            "video/avc", "video/hevc", "video/mp4v-es", "video/3gpp", "video/av01", "video/x-vnd.on2.vp9",
            "video/raw", "audio/mp4a-latm", "audio/3gpp", "audio/amr-wb", "audio/opus", "audio/raw",
        )
        val WEBM = setOf("video/x-vnd.on2.vp8", "video/x-vnd.on2.vp9", "audio/opus", "audio/vorbis", "video/raw")
    }
}
