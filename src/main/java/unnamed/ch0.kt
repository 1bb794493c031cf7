/*
 * Appends an integer to a prefix, so "n" and 5 give "n5".
 */
package unnamed

object ch0 {
    @JvmStatic
    fun j(prefix: String, value: Int): String = prefix + value
}
