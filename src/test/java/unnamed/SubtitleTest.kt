/*
 * Checks bitmap subtitle parsing through MediaExporter(10).q. Segments built here as byte arrays
 * are fed in both plain and zlib-compressed form, and the single cue is checked for pixels,
 * position and size. Changing the object's length argument or damaging the palette bytes must give
 * no cue.
 */
package unnamed

import java.util.zip.Deflater
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubtitleTest {
    private fun b(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }
    private val pal = b(0x14, 0, 12, 0, 0, 1, 255, 255, 128, 255, 2, 0, 0, 128, 255)
    private fun obj(len: Int) = b(0x15, 0, 20, 0, 0, 0, 0x80, 0, 0, len, 0, 4, 0, 2, 1, 0, 0x83, 2, 0, 0, 0, 0x40, 4)
    private val pos = b(0x16, 0, 19, 7, 0x80, 4, 0x38, *IntArray(11), 1, 0xE0, 1, 0x0E)
    private val end = b(0x80, 0, 0)

    private fun parse(p: ByteArray): List<SubtitleCue> {
        var r: CuesWithTiming? = null
        // A byte 9 is placed before the data and q gets offset 1 with the data's length, so
        // parsing must begin after that byte. The last CuesWithTiming reported is kept.
        MediaExporter(10).q(byteArrayOf(9) + p, 1, p.size, SubtitleOutputOptions()) { r = it }
        return r!!.cues
    }

    @Test
    fun bitmapCuePlainAndZlib() {
        val p = pal + obj(13) + pos + end
        // Deflater with default settings writes a zlib stream. The 200-byte output is cut to the
        // length that deflate returns.
        val z = Deflater().run { setInput(p); finish(); val o = ByteArray(200); o.copyOf(deflate(o)) }
        for (d in listOf(p, z)) {
            val c = parse(d).single()
            // Reads the 4x2 bitmap row by row with stride 4. The first row is one color followed
            // by three of k, and the second row is all 0.
            val px = IntArray(8).also { c.bitmap!!.getPixels(it, 0, 4, 0, 0, 4, 2) }
            val k = 0xFF005B00.toInt()
            assertArrayEquals(intArrayOf(0xFFFFA4FF.toInt(), k, k, k, 0, 0, 0, 0), px)
            assertEquals(0.25f, c.position, 0f)
            assertEquals(0.25f, c.line, 0f)
            // size and bitmapHeight are fractions of a 1920x1080 frame, here 4 and 2 pixels.
            assertEquals(4 / 1920f, c.size, 0f)
            assertEquals(2 / 1080f, c.bitmapHeight, 0f)
        }
    }

    @Test
    fun incompleteObjectOrBadPaletteGivesNoCue() {
        // obj(14) raises the length argument one above the 13 that parses, and no cue results.
        assertTrue(parse(pal + obj(14) + pos + end).isEmpty())
        // bad is pal padded with one zero byte to 16 bytes, with its third byte set to 13.
        val bad = pal.copyOf(16).also { it[2] = 13 }
        assertTrue(parse(bad + obj(13) + pos + end).isEmpty())
    }
}
