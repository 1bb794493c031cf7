/*
 * Always throws IllegalStateException with the message; the Nothing return type makes each call
 * terminal.
 */
package unnamed

object jz {
    @JvmStatic
    fun j(message: String): Nothing = throw IllegalStateException(message)
}
