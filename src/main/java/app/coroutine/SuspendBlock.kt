/*
 * A flow collector whose emit picks one of three behaviours by kind. Kind 0 passes each value to a
 * Consumer. Kind 1 ignores the value and settles a state machine. Any other kind reads the value
 * as a LogEvent and stores it on a LogRequest. It then runs any pending restart and records the
 * event text under GENERAL.
 */
package app.coroutine

import java.util.function.Consumer

import kotlinx.coroutines.flow.FlowCollector

import logging.LogCategory
import logging.LogEvent
import logging.LogRequest

import state.Settled
import state.StateMachine

class SuspendBlock(val kind: Int, val target: Any?) : FlowCollector<Any?>
{
    override suspend fun emit(value: Any?)
    {
        when (kind)
        {
            0 -> (target as Consumer<Any?>).accept(value)
            1 -> {
                val stateMachine = target as StateMachine
                // The emitted value plays no part here. The check stops later emissions from
                // settling a machine that is already Settled.
                if (stateMachine.state.get() !is Settled) {
                    StateMachine.settle(stateMachine, true)
                }
            }
            else -> {
                val logEvent = value as LogEvent
                val request = target as LogRequest
                request.latestEvent = logEvent
                // restartPending is cleared before restart() runs, so restart() is called once for
                // each time restartPending is set.
                if (request.restartPending) {
                    request.restartPending = false
                    request.restart()
                }
                LogRequest.record(request, logEvent.body.text, LogCategory.GENERAL)
            }
        }
    }

}
