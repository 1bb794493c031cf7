/*
 * Stands in for a decoder's output android.media.Image: a YUV_420_888 picture laid out as phones
 * often do, semi-planar (U and V interleaved, pixel stride 2) with rows padded to 16 bytes.
 */
package unnamed.device

import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer

class ImageStandIn(i420: ByteArray, private val w: Int, private val h: Int, private val timeNs: Long) : Image() {
    private val planes: Array<Plane>

    init {
        mIsImageValid = true
        val stride = (w + 15) / 16 * 16
        val cw = (w + 1) / 2
        val ch = (h + 1) / 2
        val y = ByteArray(stride * h)
        for (r in 0 until h) System.arraycopy(i420, r * w, y, r * stride, w)
        val uv = ByteArray(stride * ch)
        for (r in 0 until ch) for (c in 0 until cw) {
            uv[r * stride + 2 * c] = i420[w * h + r * cw + c]
            uv[r * stride + 2 * c + 1] = i420[w * h + cw * ch + r * cw + c]
        }
        planes = arrayOf(
            plane(ByteBuffer.wrap(y), stride, 1),
            plane(ByteBuffer.wrap(uv, 0, uv.size - 1).slice(), stride, 2),
            plane(ByteBuffer.wrap(uv, 1, uv.size - 1).slice(), stride, 2),
        )
    }

    private fun plane(buffer: ByteBuffer, rowStride: Int, pixelStride: Int) = object : Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = pixelStride
        override fun getBuffer() = buffer
    }

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = w
    override fun getHeight() = h
    override fun getTimestamp() = timeNs
    /**
     * Transform and scaling mode are fixed at 0.
     */
    override fun getTransform() = 0
    override fun getScalingMode() = 0

    override fun getPlanes(): Array<Plane> {
        throwISEIfImageIsInvalid()
        return planes
    }

    override fun close() {
        // close only marks the image invalid, so getPlanes throws afterwards; no buffer is handed
        // back to a codec.
        mIsImageValid = false
    }
}
