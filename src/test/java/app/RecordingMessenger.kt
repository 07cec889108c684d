package app

import messages.BinaryMessenger
import messages.MessageCodec
import java.nio.ByteBuffer

/** The engine's side of a channel for tests: it keeps each message with its channel and answers with an empty list. */
class RecordingMessenger : BinaryMessenger, MessageCodec {
    private val values = ArrayList<Any?>()
    val sent = ArrayList<Pair<String, Any?>>()

    override fun encodeMessage(message: Any?): ByteBuffer = ByteBuffer.allocate(4).putInt(0, values.size).also { values.add(message) }

    override fun decodeMessage(message: ByteBuffer?) = message?.let { values[it.getInt(0)] }

    override fun send(channel: String, message: ByteBuffer?, reply: ((ByteBuffer?) -> Unit)?) {
        sent.add(channel to decodeMessage(message))
        reply?.invoke(encodeMessage(emptyList<Any>()))
    }
}
