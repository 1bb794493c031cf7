/*
 * Checks the slots of a MediaExporter built with 6: the default held in each slot, and which slot
 * setMetadata fills for each metadata kind. It also checks LatLng's range checks and the toString
 * of LatLng and AitEntry.
 */
package unnamed

import org.junit.Assert.*
import org.junit.Test

class MetadataTest {
    @Test
    fun setsEachKindInItsSlot() {
        val m = MediaExporter(6)
        // The expected creation time is the current Unix time in seconds shifted by the fixed
        // 2082844800. It is compared with one second of tolerance.
        val now = System.currentTimeMillis() / 1000 + 2082844800L
        assertEquals(0, (m.primary as ua1).orientation)
        val v = m.quaternary as va1
        assertEquals(now.toDouble(), v.creationTime.toDouble(), 1.0)
        assertEquals(v.creationTime, v.modificationTime)
        assertTrue((m.tertiary as Set<*>).isEmpty())
        val o = ua1(90)
        val at = LatLng(1f, 2f)
        val t = va1(5, 6)
        val x = t41("k", byteArrayOf(1), 23)
        val y = t41("k", byteArrayOf(2), 23)
        // The sixth entry repeats x's key, bytes and number. The expected set of just {x, y} means
        // setMetadata treats it as the same entry.
        listOf(o, at, t, x, y, t41("k", byteArrayOf(1), 23)).forEach(m::setMetadata)
        assertSame(o, m.primary)
        assertSame(at, m.secondary)
        assertSame(t, m.quaternary)
        assertEquals(setOf(x, y), m.tertiary)
        // AitEntry is not among the accepted kinds, so setMetadata rejects it.
        val e = assertThrows(IllegalArgumentException::class.java) { m.setMetadata(AitEntry("u", 1)) }
        assertEquals("Unsupported metadata", e.message)
    }

    @Test
    fun latLngBoundsAndToString() {
        // A latitude above 90 or a longitude below -180 is rejected, while -90 and 180 themselves
        // are accepted as inclusive edges.
        for ((la, lo) in listOf(91f to 0f, 0f to -181f)) assertThrows(IllegalArgumentException::class.java) { LatLng(la, lo) }
        LatLng(-90f, 180f)
        assertEquals("xyz: latitude=90.0, longitude=-180.0", LatLng(90f, -180f).toString())
        assertEquals("Ait(controlCode=3,url=http://a)", AitEntry("http://a", 3).toString())
    }
}
