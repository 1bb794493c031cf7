/*
 * Checks MediaExporter used as a navigation dispatcher over nf1: registering callbacks by
 * priority, starting a session only when idle, and binding each kf1 handler only once. JUnit
 * builds a fresh instance for each test, so nf and ex start empty every time.
 */
package unnamed

import org.junit.Assert.*
import org.junit.Test

class NavigationTest {
    private val nf = nf1()
    /**
     * Both fc1 predicates return true here. The later enqueue uses one returning false, to show
     * that nothing is then added.
     */
    private val ex = MediaExporter(null, nf, fc1 { true }, fc1 { true })

    @Test fun registersByPriority() {
        val low = PriorityNavigationCallback {}
        val high = PriorityNavigationCallback {}
        ex.enqueueWithPriority(low, 1)
        ex.enqueueWithPriority(high, 0)
        // Priority 0 is read back through nf.c(-1) and priority 1 through nf.c(1).
        assertSame(high, nf.c(-1))
        assertSame(low, nf.c(1))
        val e = assertThrows(IllegalArgumentException::class.java) { ex.enqueueWithPriority(PriorityNavigationCallback {}, 2) }
        assertEquals("Unsupported priority value: 2", e.message)
        // Because the last fc1 returns false, this enqueue leaves the priority-0 slot still
        // holding high.
        MediaExporter(null, nf, null, fc1 { false }).enqueue(NavigationCallback {})
        assertSame(high, nf.c(-1))
    }

    @Test fun startsOnlyFromIdle() {
        val got = ArrayList<NavigationEvent>()
        ex.enqueue(NavigationCallback { got.add(it) })
        val ev = NavigationEvent()
        // The first startSession delivers ev to the enqueued callback. The second one is ignored
        // because the dispatcher is no longer idle, so got holds only ev.
        ex.startSession(NavigationCallback {}, ev)
        ex.startSession(NavigationCallback {}, NavigationEvent())
        assertEquals(listOf(ev), got)
        assertSame(ev, nf.a.get()!!.event)
    }

    @Test fun bindsInputOnce() {
        val input = kf1()
        MediaExporter.addHandler(ex, kf1())
        MediaExporter.addHandler(ex, input)
        // The later handler sits at the front of nf.e, and its e now points back to ex.
        assertSame(input, nf.e.first())
        assertSame(ex, input.e)
        // Registering the same handler again fails, because it is already bound.
        val e = assertThrows(IllegalArgumentException::class.java) { MediaExporter.addHandler(ex, input) }
        assertEquals("Handler '$input' is already registered with a dispatcher", e.message)
    }
}
