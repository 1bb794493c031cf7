package unnamed

/** Failure helpers shared by several members. */
object ll0 {
    /** A when over a closed set of types that met none of them. */
    @JvmStatic
    fun b(): Nothing = throw NoWhenBranchMatchedException()

    @JvmStatic
    fun i(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun j(prefix: String, value: Any?, suffix: String): Nothing = throw IllegalArgumentException(prefix + value + suffix)
}
