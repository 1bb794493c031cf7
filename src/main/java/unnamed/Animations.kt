package unnamed

/** One float spec per vector component. */
fun interface Animations {
    fun get(index: Int): FloatSpec
}
