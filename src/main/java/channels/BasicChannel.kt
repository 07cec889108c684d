/*
 * Sends a value over a named binary channel, encoding it with the channel's codec and decoding the
 * reply bytes before the callback sees them.
 */
package channels

import messages.BinaryMessenger
import messages.MessageCodec

class BasicChannel(val messenger: BinaryMessenger, val name: String, val codec: MessageCodec, val taskQueue: Any?) {
    fun send(message: Any?, reply: ((Any?) -> Unit)?) {
        // A null reply callback stays null, so the messenger gets no reply handler.
        messenger.send(name, codec.encodeMessage(message), reply?.let { { bytes -> it(codec.decodeMessage(bytes)) } })
    }
}

fun interface ValueProducer {
    fun produce(): Any?
}
