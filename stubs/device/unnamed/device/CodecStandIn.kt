/*
 * Stands in for the phone's video decoder, android.media.MediaCodec: the only codec is a
 * pass-through decoder for "video/raw" (I420 frames from a .y4m). It reports its output format
 * once, then gives one output per input with its time and flags, read through getOutputImage.
 */
package unnamed.device

import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.IOException
import java.nio.ByteBuffer

@Implements(MediaCodec::class)
class CodecStandIn {
    private class Output(val data: ByteArray, val timeUs: Long, val flags: Int)

    private var width = 0
    private var height = 0
    private var input: ByteBuffer = ByteBuffer.allocate(0)
    private var inputFree = true
    private var formatSent = false
    private var nextIndex = 0
    private val pending = ArrayDeque<Output>()
    private val outputs = HashMap<Int, Output>()

    @Implementation
    fun native_setup(name: String, nameIsType: Boolean, encoder: Boolean, pid: Int, uid: Int) {
        // Only a "video/raw" decoder asked for by type can be created, unlike MediaCodec, which
        // also creates real codecs by name and encoders.
        if (!nameIsType || encoder || name != "video/raw") throw IOException("Aucun codec pour $name")
    }

    @Implementation
    fun configure(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
        // surface, crypto and flags are ignored here.
        width = format.getInteger(MediaFormat.KEY_WIDTH)
        height = format.getInteger(MediaFormat.KEY_HEIGHT)
        val size = width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)
        input = ByteBuffer.allocate(maxOf(size, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0)))
    }

    @Implementation
    fun start() = reset()

    @Implementation
    fun stop() = reset()

    @Implementation
    fun reset() {
        inputFree = true
        formatSent = false
        pending.clear()
        outputs.clear()
    }

    @Implementation
    fun release() = reset()

    /**
     * timeoutUs is ignored and there is a single input buffer, index 0, whereas MediaCodec waits
     * up to the timeout.
     */
    @Implementation
    fun dequeueInputBuffer(timeoutUs: Long) = if (inputFree) 0.also { inputFree = false } else -1

    @Implementation
    fun getInputBuffer(index: Int): ByteBuffer = input.apply { clear() }

    @Implementation
    fun queueInputBuffer(index: Int, offset: Int, size: Int, timeUs: Long, flags: Int) {
        val data = ByteArray(size)
        input.duplicate().apply { clear(); position(offset) }.get(data)
        // The queued bytes come back unchanged as output; a real decoder outputs decoded frames.
        pending += Output(data, timeUs, flags)
        inputFree = true
    }

    @Implementation
    fun dequeueOutputBuffer(info: MediaCodec.BufferInfo, timeoutUs: Long): Int {
        if (!formatSent) {
            formatSent = true
            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
        }
        val out = pending.removeFirstOrNull() ?: return MediaCodec.INFO_TRY_AGAIN_LATER
        info.set(0, out.data.size, out.timeUs, out.flags)
        outputs[nextIndex] = out
        return nextIndex++
    }

    @Implementation
    fun getOutputFormat(): MediaFormat = MediaFormat.createVideoFormat("video/raw", width, height).apply {
        setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
    }

    @Implementation
    fun getOutputImage(index: Int): Image? = outputs[index]?.let { ImageStandIn(it.data, width, height, it.timeUs * 1000) }

    @Implementation
    fun releaseOutputBuffer(index: Int, render: Boolean) {
        outputs.remove(index)
    }
}
