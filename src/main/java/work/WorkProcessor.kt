/*
 * Holds execution listeners guarded by a lock, start tokens, and a runner with its own result
 * future.
 */
package work

import futures.ResultFuture
import runtime.WorkId

class WorkProcessor {
    /**
     * The tests expect listeners to be told while this lock is held.
     */
    val lock = Any()
    val executionListeners = ArrayList<ExecutionListener>()
}

fun interface ExecutionListener {
    fun onExecuted(id: WorkId, needsReschedule: Boolean)
}

class StartToken

class WorkRunner {
    val resultFuture = ResultFuture()
}
