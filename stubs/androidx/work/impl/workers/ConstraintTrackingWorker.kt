// Stand-in for WorkManager's constraint-tracking worker (androidx.work, not served here): its lock, its unmet-constraints flag and its result future.
package androidx.work.impl.workers

import futures.ResultFuture

class ConstraintTrackingWorker {
    @JvmField val lock = Any()
    @JvmField @Volatile var areConstraintsUnmet = false
    val future = ResultFuture()
}
