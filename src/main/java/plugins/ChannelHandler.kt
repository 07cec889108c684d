/*
 * Wraps a delegate that receives string messages sent to a channel.
 */
package plugins

class ChannelHandler(val delegate: Delegate) {
    fun interface Delegate {
        fun onMessage(message: String)
    }
}
