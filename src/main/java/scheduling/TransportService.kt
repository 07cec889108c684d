/*
 * Provides a process-wide TransportService whose uploader receives a service context and an
 * attempt number; ServiceContext copies itself with a new priority.
 */
package scheduling

import priority.Priority

data class ServiceContext(val priority: Priority) {
    fun withPriority(p: Priority) = copy(priority = p)
}

fun interface Uploader {
    fun upload(context: ServiceContext, attemptNumber: Int)
}

class TransportService(val uploader: Uploader) {
    companion object {
        /** The service the program has set up. */
        @Volatile var current: TransportService? = null

        /**
         * Throws IllegalStateException while current is null, so current must be set before any
         * lookup.
         */
        fun getInstance() = current ?: throw IllegalStateException("TransportService is not set up")
    }
}
