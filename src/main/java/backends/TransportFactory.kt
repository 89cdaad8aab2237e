package backends

import transport.EventPayload

/** A transport backend, which adds its own [metadata] to each event it sends. */
open class TransportFactory(private val metadata: Map<String, String>) {
    open fun decorate(event: EventPayload) = EventPayload(event.payload, event.metadata + metadata)
}
