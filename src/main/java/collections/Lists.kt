/*
 * Wraps varargs as a fixed-size list backed by the argument array.
 */
package collections

object Lists {
    fun listOf(vararg items: Any?): List<Any?> = items.asList()
}
