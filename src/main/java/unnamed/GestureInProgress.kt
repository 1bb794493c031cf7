package unnamed

/** The in-progress state of a gesture started by its event. */
class GestureInProgress(@JvmField val event: NavigationEvent)
