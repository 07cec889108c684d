/*
 * Tracks a watcher's last format hash, release flag and one pending update; UpdateTask clears the
 * pending slot before running the update callback.
 */
package videoplayer

import android.os.Handler

class FormatWatcher(val handler: Handler, val onUpdate: Runnable) {
    var lastHash: Int? = null
    var released = false
    var pendingUpdate: UpdateTask? = null
}

class UpdateTask(val watcher: FormatWatcher, val kind: Int) : Runnable {
    override fun run() {
        // Cleared first so the callback can schedule a fresh update.
        watcher.pendingUpdate = null
        watcher.onUpdate.run()
    }
}
