/*
 * Stands in for a camera clip: YUV4MPEG2 (.y4m) files, a text header then raw I420 frames, which
 * the extractor stand-in serves as a "video/raw" track and the retriever stand-in reads.
 */
package unnamed.device

import java.io.File

object Y4m {
    /** Writes one solid 0xRRGGBB colour a frame, converted with full-range BT.601. */
    @JvmStatic
    fun write(file: File, width: Int, height: Int, fps: Int, frameColors: IntArray) {
        val cw = (width + 1) / 2
        val ch = (height + 1) / 2
        file.outputStream().buffered().use { out ->
            out.write("YUV4MPEG2 W$width H$height F$fps:1 Ip A1:1 C420jpeg\n".toByteArray())
            for (c in frameColors) {
                val r = c shr 16 and 0xFF
                val g = c shr 8 and 0xFF
                val b = c and 0xFF
                val y = clamp(0.299 * r + 0.587 * g + 0.114 * b)
                val u = clamp(128 - 0.168736 * r - 0.331264 * g + 0.5 * b)
                val v = clamp(128 + 0.5 * r - 0.418688 * g - 0.081312 * b)
                out.write("FRAME\n".toByteArray())
                out.write(ByteArray(width * height) { y })
                out.write(ByteArray(cw * ch) { u })
                out.write(ByteArray(cw * ch) { v })
            }
        }
    }

    private fun clamp(x: Double) = Math.round(x).coerceIn(0, 255).toByte()

    /** Pixels of an I420 frame as ARGB, sampled to outW x outH by nearest pixel. */
    fun argb(frame: ByteArray, w: Int, h: Int, outW: Int, outH: Int): IntArray {
        val cw = (w + 1) / 2
        val uBase = w * h
        val vBase = uBase + cw * ((h + 1) / 2)
        return IntArray(outW * outH) { i ->
            val x = i % outW * w / outW
            val yy = i / outW * h / outH
            val c = yy / 2 * cw + x / 2
            val y = frame[yy * w + x].toInt() and 0xFF
            val u = (frame[uBase + c].toInt() and 0xFF) - 128
            val v = (frame[vBase + c].toInt() and 0xFF) - 128
            val r = clamp(y + 1.402 * v).toInt() and 0xFF
            val g = clamp(y - 0.344136 * u - 0.714136 * v).toInt() and 0xFF
            val b = clamp(y + 1.772 * u).toInt() and 0xFF
            (0xFF shl 24) or (r shl 16) or (g shl 8) or b
        }
    }
}
