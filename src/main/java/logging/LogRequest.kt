/*
 * Collects logged text entries with their category; restart clears them, while the latest event
 * and restart flag are plain fields set from outside.
 */
package logging

enum class LogCategory { GENERAL }

class LogEvent(@JvmField val body: Body) {
    class Body(@JvmField val text: String)
}

class LogRequest {
    @JvmField var latestEvent: LogEvent? = null
    @JvmField var restartPending = false
    val entries = ArrayList<Pair<LogCategory, String>>()

    /**
     * Clears entries only; latestEvent and restartPending keep their values.
     */
    fun restart() = entries.clear()

    companion object {
        fun record(request: LogRequest, text: String, category: LogCategory) {
            request.entries.add(category to text)
        }
    }
}
