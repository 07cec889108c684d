/*
 * Widens TrustedFuture's protected set and setFuture to public, so any caller can complete the
 * future directly or make it follow another future.
 */
package futures

import com.google.common.util.concurrent.ListenableFuture
import concurrent.Cancellation
import concurrent.TrustedFuture

typealias CancelledMarker = Cancellation

class ResultFuture : TrustedFuture() {
    public override fun set(value: Any?) = super.set(value)

    public override fun setFuture(future: ListenableFuture<out Any?>) = super.setFuture(future)
}
