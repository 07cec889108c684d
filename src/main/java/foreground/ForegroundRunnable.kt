/*
 * Pairs a worker that produces foreground info asynchronously with a result future of its own.
 */
package foreground

import com.google.common.util.concurrent.ListenableFuture
import futures.ResultFuture

class ForegroundRunnable(val worker: Worker) {
    val resultFuture = ResultFuture()

    fun interface Worker {
        fun getForegroundInfoAsync(): ListenableFuture<*>
    }
}
