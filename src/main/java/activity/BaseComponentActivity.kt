/*
 * Hands an activity's back-invoked dispatcher to a holder whose volatile field other threads can
 * read.
 */
package activity

import android.app.Activity
import android.window.OnBackInvokedDispatcher

class BackDispatcher {
    @Volatile var invoker: OnBackInvokedDispatcher? = null
}

open class BaseComponentActivity : Activity() {
    fun addObserverForBackInvoker(dispatcher: BackDispatcher) {
        dispatcher.invoker = onBackInvokedDispatcher
    }
}
