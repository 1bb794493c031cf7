package unnamed

/** A context, derived from its parent [a] when it has one. */
class bv1(@JvmField val a: bv1?) {
    companion object {
        @JvmField val o = bv1(null)
    }
}
