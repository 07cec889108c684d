/*
 * Single-method callback that receives an input event, usable as a lambda.
 */
package consumers

import signals.InputEvent

fun interface EventConsumer {
    fun accept(event: InputEvent)
}
