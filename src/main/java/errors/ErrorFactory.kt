/*
 * Builds channel errors that carry a code and details alongside the exception message.
 */
package errors

class ChannelError(val code: String, message: String?, val details: Any?) : RuntimeException(message)

object ErrorFactory {
    fun createError(code: String, message: String?, details: Any?) = ChannelError(code, message, details)
}
