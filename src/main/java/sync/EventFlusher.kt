package sync

import scheduling.ServiceContext

class TransportHolder(val primary: ServiceContext)

class EventFlusher(val transportHolder: TransportHolder)
