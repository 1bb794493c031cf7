/*
 * Throws IllegalStateException with the message whenever ok is false; otherwise it does nothing.
 */
package unnamed

object bd0 {
    @JvmStatic
    fun u(message: String, ok: Boolean) {
        if (!ok) throw IllegalStateException(message)
    }
}
