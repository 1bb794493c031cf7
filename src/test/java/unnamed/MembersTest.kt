/*
 * Checks three behaviours of MediaExporter: isComplete over a list of bj2 entries, and flush
 * either running the zn2 callback or handing an m30 to wn2, depending on the owner's w flag. It
 * also checks that addSampleExporter refuses a second exporter for a track type already in its
 * SparseArray.
 */
package unnamed

import android.util.SparseArray
import java.util.concurrent.Executor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MembersTest {
    /**
     * Builds a MediaExporter holding only the given entries, with the other three constructor
     * arguments null, and returns its isComplete result.
     */
    private fun done(vararg e: bj2) = MediaExporter(arrayListOf(*e), null, null, null).isComplete()

    @Test fun isComplete() {
        // Expected true: in both entries the second argument equals the size of the list.
        assertTrue(done(bj2(listOf(1, 2), 2), bj2(listOf<Int>(), 0)))
        // One entry whose second argument (1) is below its list size (2) is enough to give false.
        assertFalse(done(bj2(listOf(1), 1), bj2(listOf(1, 2), 1)))
        // A second argument of -1 on an empty list also gives false.
        assertFalse(done(bj2(listOf(1), 1), bj2(listOf<Int>(), -1)))
    }

    @Test fun flushBranches() {
        var ran = 0
        val sent = ArrayList<m30>()
        val owner = t30(true)
        // The Executor runs each task at once on the calling thread, so any task that flush hands
        // to it has run by the time flush returns.
        val m = MediaExporter(Executor { it.run() }, zn2 { ran++ }, wn2 { i, _ -> sent.add(i) }, owner)
        m.flush()
        assertEquals(1, ran)
        assertTrue(sent.isEmpty())
        // With w cleared, the next flush must not run the zn2 callback again. Instead it hands wn2
        // exactly one m30, whose a is the owner.
        owner.w = false
        m.flush()
        assertEquals(1, ran)
        assertSame(owner, sent.single().a)
    }

    @Test fun oneExporterPerTrackType() {
        val m = MediaExporter(null, SparseArray<SampleExporter>(), null, null)
        m.addSampleExporter(1, object : SampleExporter {})
        m.addSampleExporter(2, object : SampleExporter {})
        // Type 1 already holds an exporter, so this third add throws; type 2 was accepted because
        // it is a different key.
        val e = assertThrows(IllegalStateException::class.java) { m.addSampleExporter(1, object : SampleExporter {}) }
        assertEquals("Exactly one SampleExporter can be added for each track type.", e.message)
    }
}
