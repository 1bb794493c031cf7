package unnamed

import java.util.concurrent.atomic.AtomicReference

/** The gesture state of a processor: null when idle. */
class NavigationState : AtomicReference<pf1?>(null) {
    fun k(expect: pf1?, update: pf1?): Boolean = compareAndSet(expect, update)
}
