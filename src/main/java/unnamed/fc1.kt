package unnamed

/** Tells whether the dispatcher still accepts the given callback or input. */
fun interface fc1 {
    fun a(x: Any?): Boolean
}
