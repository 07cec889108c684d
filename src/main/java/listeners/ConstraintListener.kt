/*
 * Callback that receives a constraint's state when it is reported.
 */
package listeners

fun interface ConstraintListener {
    fun onConstraintChanged(state: Any?)
}
