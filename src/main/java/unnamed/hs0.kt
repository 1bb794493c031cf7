package unnamed

object hs0 {
    /** A context derived from [parent]. */
    @JvmStatic
    fun j(parent: bv1): bv1 = bv1(parent)
}
