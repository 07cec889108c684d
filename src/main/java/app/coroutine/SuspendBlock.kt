package app.coroutine

import S.N_2
import S.Y_2

import f4.I_2
import f4.Z_2
import f4.f0_2

import java.util.function.Consumer

import kotlinx.coroutines.flow.FlowCollector

/**
 * kind picks how target and value are cast; a kind that does not match the target's actual type
 * throws ClassCastException.
 */
class SuspendBlock(val kind: Int, val target: Any?) : FlowCollector<Any?>
{
    override suspend fun emit(value: Any?)
    {
        when (kind)
        {
            0 -> (target as Consumer<Any?>).accept(value)
            1 -> {
                val stateMachine = target as N_2
                if (stateMachine.h.w() !is Y_2) {
                    N_2.e(stateMachine, true)
                }
            }
            else -> {
                val logEvent = value as I_2
                val request = target as f0_2
                request.h = logEvent
                // j is cleared before c() runs, so c() is called once for each time j is set.
                if (request.j) {
                    request.j = false
                    request.c()
                }
                f0_2.a(request, logEvent.a.a, Z_2.GENERAL)
            }
        }
    }

}
