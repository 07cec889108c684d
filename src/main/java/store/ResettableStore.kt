/*
 * Callback that resets a store to its initial state.
 */
package store

fun interface ResettableStore {
    fun reset()
}
