package unnamed

/** Pending work. */
fun interface zn2 {
    fun a()
}
