package unnamed

/** A navigation event, such as a back gesture. */
class NavigationEvent
