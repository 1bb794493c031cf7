package unnamed

/** One float spec per vector component. */
fun interface vb {
    fun get(index: Int): FloatSpec
}
