/*
 * Checks that MediaExporter forwards pointer events to an Android View wrapped in bq1. The View's
 * dispatchTouchEvent records a copy of each MotionEvent and answers with take, and the qg1 lambda
 * supplies a packed offset. The tests follow a down, a move and a cancel through applyDispatch and
 * stopDispatching, and watch the state reported in secondary.
 */
package unnamed

import android.view.MotionEvent
import android.view.View
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PointerInteropTest {
    private val got = ArrayList<MotionEvent>()
    private var take = true
    private val node = bq1(object : View(RuntimeEnvironment.getApplication()) {
        // MotionEvent.obtain keeps a copy, so the checks read the values as they were sent
        // whatever later happens to ev. add always returns true, so the result is just take.
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean = got.add(MotionEvent.obtain(ev)) && take
    })
    /**
     * The lambda packs 3f into the high 32 bits and 5f into the low 32 bits. Events at (10, 20)
     * then reach the View at (7, 15), shifted by (-3, -5).
     */
    private val ex = MediaExporter(qg1 { (3f.toRawBits().toLong() shl 32) or 5f.toRawBits().toLong() }, null, null, node)

    /**
     * Each event carries one change, a fresh InternalPointerEvent and a MotionEvent at (10, 20).
     */
    private fun ev(action: Int, c: PointerInputChange = PointerInputChange()) =
        PointerEvent(listOf(c), InternalPointerEvent(), MotionEvent.obtain(0, 0, action, 10f, 20f, 0))

    @Test fun dispatchesAtOffsetAndConsumes() {
        val c = PointerInputChange()
        val p = ev(MotionEvent.ACTION_DOWN, c)
        ex.applyDispatch(p, true)
        assertEquals(7f, got[0].x)
        assertEquals(15f, got[0].y)
        // The View accepted the down, so the state becomes Dispatching, the change is consumed and
        // suppressMovementConsumption is set.
        assertSame(aq1.Dispatching, ex.secondary)
        assertTrue(c.isConsumed())
        assertTrue(p.internalPointerEvent!!.suppressMovementConsumption)
        // With node.c set, a move passed with false leaves the change unconsumed and the flag
        // clear.
        node.c = true
        val m = ev(MotionEvent.ACTION_MOVE)
        ex.applyDispatch(m, false)
        assertFalse(m.changes[0].isConsumed())
        assertFalse(m.internalPointerEvent!!.suppressMovementConsumption)
    }

    @Test fun refusedDownNotConsumed() {
        // The View now returns false, so the down is refused: the state is NotDispatching and the
        // change stays unconsumed.
        take = false
        val c = PointerInputChange()
        ex.applyDispatch(ev(MotionEvent.ACTION_DOWN, c), true)
        assertSame(aq1.NotDispatching, ex.secondary)
        assertFalse(c.isConsumed())
    }

    @Test fun consumedChangeCancels() {
        ex.applyDispatch(ev(MotionEvent.ACTION_DOWN), false)
        // An already consumed change turns the move into ACTION_CANCEL at the same shifted x, and
        // the state drops to NotDispatching.
        ex.applyDispatch(ev(MotionEvent.ACTION_MOVE, PointerInputChange().apply { consume() }), false)
        assertEquals(MotionEvent.ACTION_CANCEL, got[1].action)
        assertEquals(7f, got[1].x)
        assertSame(aq1.NotDispatching, ex.secondary)
        // Once the state is NotDispatching, stopDispatching sends nothing more, so got still holds
        // only the down and the cancel.
        ex.stopDispatching(ev(MotionEvent.ACTION_MOVE))
        assertEquals(2, got.size)
    }

    @Test fun missingCoordinates() {
        val e = assertThrows(IllegalStateException::class.java) {
            // With the first constructor argument null, applyDispatch throws instead of
            // dispatching.
            MediaExporter(null, null, null, node).applyDispatch(ev(MotionEvent.ACTION_DOWN), false)
        }
        assertEquals("layoutCoordinates not set", e.message)
    }
}
