package unnamed

import java.util.concurrent.atomic.AtomicReference

/** The gesture state of a processor: null when idle. */
class NavigationState : AtomicReference<GestureInProgress?>(null)
