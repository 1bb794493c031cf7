package unnamed

/** The work queue. */
fun interface wn2 {
    /** Submits [item]; [now] asks for it to be processed promptly. */
    fun f(item: m30, now: Boolean)
}
