package unnamed

/** One pointer change of a pointer event. */
class vp1 {
    private var consumed = false

    fun c(): Boolean = consumed

    fun a() {
        consumed = true
    }
}
