/*
 * Defines how values cross a named channel as bytes: a codec converts values to and from
 * ByteBuffers, and the messenger sends them with an optional reply callback.
 */
package messages

import java.nio.ByteBuffer

fun interface BinaryMessenger {
    fun send(channel: String, message: ByteBuffer?, reply: ((ByteBuffer?) -> Unit)?)
}

interface MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer?

    fun decodeMessage(message: ByteBuffer?): Any?
}

fun interface ListReceiver {
    fun deliver(list: ArrayList<*>)
}
