package unnamed

/** A navigation callback: told the event of a gesture that starts on it. */
fun interface mf1 {
    fun d(event: if1)
}
