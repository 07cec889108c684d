/*
 * Ties a binary messenger, codec and instance manager together for proxy APIs; the manager tracks
 * instances by identity, so equal but distinct objects count separately.
 */
package webview

import messages.BinaryMessenger
import messages.MessageCodec
import java.util.Collections
import java.util.IdentityHashMap

class InstanceManager {
    /**
     * Wrapped in a synchronized set so adds and checks from different threads don't race;
     * iterating still needs the set's lock.
     */
    val instances: MutableSet<Any> = Collections.synchronizedSet(Collections.newSetFromMap(IdentityHashMap()))

    fun containsInstance(instance: Any) = instance in instances
}

class Registrar(val binaryMessenger: BinaryMessenger, val instanceManager: InstanceManager, private val codec: MessageCodec) {
    fun getCodec() = codec
}

class ProxyApi(val registrar: Registrar)

class ScriptChannel(val api: ProxyApi)

class ClientProxy(val api: ProxyApi)
