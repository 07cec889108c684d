/*
 * Holds a transport whose service context carries the upload priority for an event flusher.
 */
package sync

import scheduling.ServiceContext

class TransportHolder(val transportContext: ServiceContext)

class EventFlusher(val transportHolder: TransportHolder)
