package unnamed

object rk2 {
    /** Whether obj is a Kotlin function taking arity arguments. */
    fun F(arity: Int, obj: Any?): Boolean = qp.b.any { (c, n) -> n == arity && c.isInstance(obj) }
}
