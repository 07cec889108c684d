package concurrent

import com.google.common.util.concurrent.AbstractFuture
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Future

class Cancellation

open class TrustedFuture : AbstractFuture<Any?>() {
    val value: Any?
        get() = if (isCancelled) Cancellation() else null
}

class ChainedFuture(var inputFuture: ListenableFuture<*>?) : TrustedFuture() {
    @JvmName("setCause")
    fun setException(throwable: Throwable?) = super.setException(throwable!!)

    fun finish(result: Any?) {
        set(result)
    }
}

object FutureUtils {
    fun <V> getDone(future: Future<V>): V = Futures.getDone(future)
}
