package tasks

import concurrent.TrustedFuture

class TaskCompletion : TrustedFuture() {
    fun setResult(result: Any?) = set(result)

    public override fun setException(e: Throwable) = super.setException(e)
}
