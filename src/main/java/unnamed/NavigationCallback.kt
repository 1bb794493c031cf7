package unnamed

/** A navigation callback: told the event of a gesture that starts on it. */
fun interface NavigationCallback {
    fun onGestureStarted(event: NavigationEvent)
}
