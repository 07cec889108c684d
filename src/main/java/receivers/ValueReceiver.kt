/*
 * Callback that accepts any value, null included, usable as a lambda.
 */
package receivers

fun interface ValueReceiver {
    fun receive(value: Any?)
}
