/*
 * Supplies a current value on demand, usable as a lambda.
 */
package measure

fun interface ValueSource {
    fun currentValue(): Any?
}
