package unnamed

/** Receives each value a producer hands out. */
fun interface uv {
    fun accept(value: Any?)
}
