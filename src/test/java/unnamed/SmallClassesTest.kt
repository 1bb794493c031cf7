/*
 * Unit tests for four small helpers: SubList writing through to its backing list, FlagHolder's bit
 * flags, InitCallbackTask reporting load state to its callbacks, and BlockInvoker rewriting flags
 * before it calls its content.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class SmallClassesTest {
    @Test
    fun subListChangesReachBackingList() {
        val back = mutableListOf<Any?>(0, 1, 2, 3, 4, 5)
        // s views back from index 1 up to 4, that is [1, 2, 3]. add(9) goes before the 4, and
        // add(0, 8) goes before the 1.
        val s = SubList(1, 4, back)
        s.add(9)
        s.add(0, 8)
        assertEquals(listOf(0, 8, 1, 2, 3, 9, 4, 5), back)
        // s is now [8, 1, 2, 3, 9]. Index 2 holds 2; then 9 is removed by value and 7 replaces 8,
        // leaving s = [7, 1, 3].
        assertEquals(2, s.removeAt(2))
        assertTrue(s.remove(9))
        s[0] = 7
        assertEquals(listOf(0, 7, 1, 3, 4, 5), back)
        // The iterator removes 7, sets the 1 to 6 and inserts 5 after it, giving s = [6, 5, 3].
        val it = s.listIterator()
        it.next()
        it.remove()
        it.next()
        it.set(6)
        it.add(5)
        assertEquals(listOf(0, 6, 5, 3, 4, 5), back)
        assertEquals(listOf(6, 5, 3), s.toList())
        // A sublist of s writes through both levels: clearing its two elements removes 5 and 3
        // from back.
        val inner = s.subList(1, 3)
        inner.clear()
        assertEquals(listOf(0, 6, 4, 5), back)
        s.add(3)
        // After adding 3, s is [6, 3]. retainAll drops 6 and returns true because something
        // changed.
        assertTrue(s.retainAll(listOf(3)))
        assertEquals(listOf(0, 3, 4, 5), back)
        // s now has size 1, so index 1 and a sublist ending at 2 are out of range, even though
        // back is longer.
        assertThrows(IndexOutOfBoundsException::class.java) { s[1] }
        assertThrows(IndexOutOfBoundsException::class.java) { s.subList(0, 2) }
    }

    @Test
    fun flagsAddedOnceAndRead() {
        val f = object : FlagHolder() {}
        // Adding 2 twice leaves a single bit, so 2 | 8 gives 10.
        f.addFlag(2)
        f.addFlag(2)
        f.addFlag(8)
        assertEquals(10, f.flags.get())
        assertTrue(f.hasFlag(8))
        assertFalse(f.hasFlag(1))
    }

    @Test
    fun callbacksToldOfLoadState() {
        val ok = LoadStateCallback()
        // A second argument of 1 gives loaded true and a true state. With 2, the status takes
        // FAILED_STATE and loaded stays null. A null callback list throws at construction.
        InitCallbackTask(listOf(ok), 1, null).run()
        assertEquals(true, ok.loaded.value)
        assertTrue(ok.status.state.value)
        val failed = LoadStateCallback()
        InitCallbackTask(listOf(failed), 2, null).run()
        assertSame(UiSupport.FAILED_STATE, failed.status.state)
        assertEquals(null, failed.loaded.value)
        assertThrows(NullPointerException::class.java) { InitCallbackTask(null, 1, null) }
    }

    @Test
    fun blockInvokerRunsContentWithUpdatedFlags() {
        val ctx = object : RenderContext {}
        var got: List<Any?>? = null
        val content = BinaryFunction { c, f -> got = listOf(c, f); null }
        // force bit set, first parameter "different" -> "same", second "static" kept
        val r = BlockInvoker(object : BlockOwner {}, content, 0b110100, 0).invoke(ctx, 0)
        // invoke returns UnitValue.INSTANCE even though the content lambda returns null.
        assertSame(UnitValue.INSTANCE, r)
        assertEquals(listOf(ctx, 0b110011), got)
    }
}
