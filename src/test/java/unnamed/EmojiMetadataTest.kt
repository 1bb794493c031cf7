/*
 * Writes little-endian flat-buffer tables by hand into a 512-byte buffer, with p as the write
 * position. Each test loads a root table into a MediaExporter and checks the codepoint lookup tree
 * it builds, or that an entry without codepoints is refused.
 */
package unnamed

import android.graphics.Typeface
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmojiMetadataTest {
    private val bb = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN)
    private var p = 0

    /**
     * Writes a count followed by the values and returns the vector's start. With rel, each value
     * is stored relative to its own slot, which is how yk2.b resolves entry tables.
     */
    private fun vec(rel: Boolean, vararg v: Int): Int {
        val s = p
        bb.putInt(p, v.size)
        for (x in v) { p += 4; bb.putInt(p, if (rel) x - p else x) }
        p += 4
        return s
    }

    // vtable of n slots (slot i at table offset 4+4i), then the table; slot ref holds an offset to its value.
    private fun tbl(n: Int, f: Map<Int, Int>, ref: Int): Int {
        val vt = p
        // The vtable's first short is its byte size; v71.a treats a field offset at or beyond it
        // as absent.
        bb.putShort(p, (4 + 2 * n).toShort())
        for (i in f.keys) bb.putShort(p + 4 + 2 * i, (4 + 4 * i).toShort())
        p += 4 + 2 * n
        val t = p
        // The table's first int is its distance back to the vtable, which v71.a subtracts from k.
        bb.putInt(t, t - vt)
        // Only slot ref holds a relative offset, resolved from the slot's own position.
        for ((i, v) in f) bb.putInt(t + 4 + 4 * i, if (i == ref) v - (t + 4 + 4 * i) else v)
        p += 4 + 4 * n
        return t
    }

    /**
     * An entry table has 7 slots: slot 0 holds the first codepoint, or 0 when there is none, and
     * slot 6 points at the vector of absolute codepoints.
     */
    private fun entry(vararg cps: Int) = tbl(7, mapOf(0 to (cps.firstOrNull() ?: 0), 6 to vec(false, *cps)), 6)

    /**
     * The root table has 2 slots; slot 1 points at the vector of relative offsets to the entry
     * tables.
     */
    private fun load(vararg e: Int) = MediaExporter(Typeface.DEFAULT, v71(bb, tbl(2, mapOf(1 to vec(true, *e)), 1)))

    @Test
    fun entriesFoundAlongTheirCodepoints() {
        val m = load(entry(0x1F600), entry(0x31, 0x20E3))
        assertArrayEquals("\uD83D\uDE001\u0000".toCharArray(), m.secondary as CharArray)
        val root = m.tertiary as x71
        assertEquals(0, root.children[0x1F600]!!.entry!!.index)
        val one = root.children[0x31]!!
        // The two-codepoint entry sits one level deeper, with no entry filed at its intermediate
        // node.
        assertNull(one.entry)
        assertEquals(1, one.children[0x20E3]!!.entry!!.index)
    }

    @Test
    fun entryWithoutCodepointsRefused() {
        // The second entry has an empty codepoint vector, so loading must fail with this exact
        // message.
        val e = assertThrows(IllegalArgumentException::class.java) { load(entry(0x31), entry()) }
        assertEquals("invalid metadata codepoint length", e.message)
    }
}
