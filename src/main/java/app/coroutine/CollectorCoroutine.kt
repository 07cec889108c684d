package app.coroutine

import java.util.function.Consumer

import kotlinx.coroutines.flow.Flow

class CollectorCoroutine(val flow: Flow<Any?>, val action: Consumer<Any?>) {
    /**
     * Kind 0 hands every value passed to emit straight to action.accept.
     */
    suspend fun collect() = flow.collect(SuspendBlock(0, action))
}
