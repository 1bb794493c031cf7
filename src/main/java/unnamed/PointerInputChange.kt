package unnamed

/** One pointer change of a pointer event. */
class PointerInputChange {
    private var consumed = false

    fun isConsumed(): Boolean = consumed

    fun consume() {
        consumed = true
    }
}
