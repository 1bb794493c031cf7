/*
 * Converts a Java Class to its Kotlin KClass through the standard kotlin extension property.
 */
package unnamed

import kotlin.reflect.KClass

object wu1 {
    fun a(c: Class<*>): KClass<*> = c.kotlin
}
