package app.coroutine

import L6.h_2

class CollectorCoroutine(val flow: h_2, val action: N1.i_2) {
    /**
     * Kind 0 hands every value passed to b straight to action.accept.
     */
    suspend fun collect() = flow.a(SuspendBlock(0, action))
}
