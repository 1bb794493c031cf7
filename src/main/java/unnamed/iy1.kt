/*
 * Always throws IllegalArgumentException with the message; the Nothing return type makes each call
 * terminal.
 */
package unnamed

object iy1 {
    @JvmStatic
    fun b(message: String): Nothing = throw IllegalArgumentException(message)
}
