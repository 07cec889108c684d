package activity

import android.app.Activity
import android.window.OnBackInvokedDispatcher

class BackDispatcher {
    @Volatile var invoker: OnBackInvokedDispatcher? = null
}

open class BaseComponentActivity : Activity() {
    private fun addObserverForBackInvoker(dispatcher: BackDispatcher) {
        dispatcher.invoker = onBackInvokedDispatcher
    }

    companion object {
        fun `_access$addObserverForBackInvoker`(activity: BaseComponentActivity, dispatcher: BackDispatcher) =
            activity.addObserverForBackInvoker(dispatcher)
    }
}
