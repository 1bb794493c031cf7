package unnamed

import android.media.Image
import android.media.MediaFormat
import kotlin.math.roundToInt

/** Turns decoder output images into width x height ARGB frames for the GIF encoder. */
class FrameCollector(outputFrameCount: Int, private val width: Int, private val height: Int) {
    private var sourceWidth = 0
    private var sourceHeight = 0

    /** Notes the decoder's output picture size. */
    fun onFormat(format: MediaFormat) {
        sourceWidth = format.getInteger(MediaFormat.KEY_WIDTH)
        sourceHeight = format.getInteger(MediaFormat.KEY_HEIGHT)
    }

    /**
     * Reads a YUV_420_888 image within its crop rectangle (and the noted output size), takes the
     * nearest sample for each output pixel and converts it with full-range BT.601.
     */
    fun convert(image: Image): FrameImage {
        val crop = image.cropRect
        if (sourceWidth > 0) crop.intersect(0, 0, sourceWidth, sourceHeight)
        val (yPlane, uPlane, vPlane) = image.planes
        val yBuf = yPlane.buffer
        val uBuf = uPlane.buffer
        val vBuf = vPlane.buffer
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val sy = crop.top + (2 * y + 1) * crop.height() / (2 * height)
            for (x in 0 until width) {
                val sx = crop.left + (2 * x + 1) * crop.width() / (2 * width)
                val lum = (yBuf.get(sy * yPlane.rowStride + sx * yPlane.pixelStride).toInt() and 0xFF).toDouble()
                val u = (uBuf.get(sy / 2 * uPlane.rowStride + sx / 2 * uPlane.pixelStride).toInt() and 0xFF) - 128
                val v = (vBuf.get(sy / 2 * vPlane.rowStride + sx / 2 * vPlane.pixelStride).toInt() and 0xFF) - 128
                val r = (lum + 1.402 * v).roundToInt().coerceIn(0, 255)
                val g = (lum - 0.344136 * u - 0.714136 * v).roundToInt().coerceIn(0, 255)
                val b = (lum + 1.772 * u).roundToInt().coerceIn(0, 255)
                pixels[y * width + x] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        return FrameImage(pixels, width, height)
    }
}
