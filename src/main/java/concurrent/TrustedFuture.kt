/*
 * Builds futures on Guava's AbstractFuture: TrustedFuture reports a Cancellation marker once
 * cancelled, ChainedFuture and TrustedFutureTask complete from a result, a failure or a callable,
 * and TaskRunningState holds a task's running state atomically.
 */
package concurrent

import com.google.common.util.concurrent.AbstractFuture
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicReference

class Cancellation

open class TrustedFuture : AbstractFuture<Any?>() {
    /**
     * Reads as a new Cancellation object on each access while the future is cancelled and as null
     * otherwise, whatever value was set.
     */
    val value: Any?
        get() = if (isCancelled) Cancellation() else null
}

class ChainedFuture(var inputFuture: ListenableFuture<*>?) : TrustedFuture() {
    /**
     * Exposed to Java as setCause; the !! throws NullPointerException on a null throwable before
     * the future is touched.
     */
    @JvmName("setCause")
    fun setException(throwable: Throwable?) = super.setException(throwable!!)

    fun finish(result: Any?) {
        set(result)
    }
}

class TrustedFutureTask(private val callable: Callable<*>) : TrustedFuture(), Runnable {
    override fun run() {
        try {
            set(callable.call())
        } catch (e: Throwable) {
            // Any Throwable from the callable, errors included, fails the future instead of
            // escaping run.
            setException(e)
        }
    }
}

enum class RunningState { NOT_RUN, CANCELLED }

class TaskRunningState : AtomicReference<RunningState>(RunningState.NOT_RUN)

object FutureUtils {
    /**
     * Futures.getDone throws if the future is not done yet and wraps a failure in
     * ExecutionException.
     */
    fun <V> getDone(future: Future<V>): V = Futures.getDone(future)
}
