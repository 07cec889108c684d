/*
 * Completes a task future with a result or an exception, and models a task whose success flag and
 * error are set separately.
 */
package tasks

import concurrent.TrustedFuture

class TaskCompletion : TrustedFuture() {
    fun setResult(result: Any?) = set(result)

    public override fun setException(e: Throwable) = super.setException(e)
}

class Task {
    @JvmField val lock = Any()
    var error: Throwable? = null
    @Volatile private var succeeded = false

    /**
     * Stays false after fail; only succeed sets it.
     */
    fun isSuccessful() = succeeded

    fun succeed() {
        succeeded = true
    }

    fun fail(error: Throwable?) {
        synchronized(lock) { this.error = error }
    }
}
