/*
 * Plain JUnit tests of GifEncoder. Opaque 96x64 ARGB frames are encoded, read back with ImageIO's
 * GIF reader and compared pixel by pixel. Wrong frame sizes, zero durations, writes after finish,
 * and out-of-range sizes or frame rates must be refused.
 */
package unnamed

import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import javax.imageio.metadata.IIOMetadataNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class GifEncoderTest {
    private val w = 96
    private val h = 64
    private fun enc(out: BufferedOutputStream = BufferedOutputStream(ByteArrayOutputStream()), width: Int = w, height: Int = h, fps: Int = 10) =
        GifEncoder(out, width, height, fps, true)
    /**
     * Alpha is forced to 0xFF; pixel index it maps to x = it % w, y = it / w.
     */
    private fun frame(f: (Int, Int) -> Int) = FrameImage(IntArray(w * h) { (0xFF shl 24) or f(it % w, it / w) }, w, h)

    @Test
    fun writesGifReadBackByImageIo() {
        val bytes = ByteArrayOutputStream()
        val e = enc(BufferedOutputStream(bytes))
        // > 256 colours, noisy blue so the LZW table fills and clears; then one colour
        val frames = listOf(frame { x, y -> (x * 2 shl 16) or (y * 4 shl 8) or (x * y * 37 and 255) }, frame { _, _ -> 0x336699 })
        e.writeFrame(frames[0], 1)
        e.writeFrame(frames[1], 2)
        GifWriter.finish(e)
        val r = ImageIO.getImageReadersByFormatName("gif").next()
        r.input = ImageIO.createImageInputStream(ByteArrayInputStream(bytes.toByteArray()))
        assertEquals(2, r.getNumImages(true))
        frames.forEachIndexed { i, f ->
            val img = r.read(i)
            assertEquals(w, img.width)
            assertEquals(h, img.height)
            val gce = (r.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0") as IIOMetadataNode)
                .getElementsByTagName("GraphicControlExtension").item(0) as IIOMetadataNode
            // GIF delay is in hundredths of a second: at 10 fps, 1 frame gives 10 and 2 frames
            // give 20.
            assertEquals("${10 * (i + 1)}", gce.getAttribute("delayTime"))
            var err = 0L
            for (p in 0 until w * h) for (s in 0..16 step 8)
                // Sums absolute differences of the blue, green and red channels (shifts 0, 8 and
                // 16).
                err += Math.abs((img.getRGB(p % w, p / w) shr s and 255) - (f.pixels[p] shr s and 255))
            // Allows an average error of 16 per channel for the quantised first frame, and 1 for
            // the single-colour second frame.
            assertTrue("frame $i error $err", err < w * h * 3 * if (i == 0) 16L else 1L)
        }
    }

    @Test
    fun refusesBadInput() {
        val e = enc()
        // A 2x2 frame does not match the encoder's 96x64 size.
        assertThrows(IllegalArgumentException::class.java) { e.writeFrame(FrameImage(IntArray(4), 2, 2), 1) }
        assertThrows(IllegalArgumentException::class.java) { e.writeFrame(frame { _, _ -> 0 }, 0) }
        GifWriter.finish(e)
        // Once finish has run, any further frame is a state error.
        assertThrows(IllegalStateException::class.java) { e.writeFrame(frame { _, _ -> 0 }, 1) }
        // Each side is tested at 0 and 65536, and fps at 0 and 51, just outside the accepted
        // values.
        for ((width, height, fps) in listOf(Triple(0, 1, 10), Triple(65536, 1, 10), Triple(1, 0, 10), Triple(1, 65536, 10), Triple(1, 1, 0), Triple(1, 1, 51)))
            assertThrows(IllegalArgumentException::class.java) { enc(width = width, height = height, fps = fps) }
    }
}
