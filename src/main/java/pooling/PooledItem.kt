/*
 * Callback that returns an item to its initial state before reuse.
 */
package pooling

fun interface PooledItem {
    fun reset()
}
