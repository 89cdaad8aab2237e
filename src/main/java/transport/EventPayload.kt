package transport

/** A transport event: what it carries and the metadata that a backend adds. */
class EventPayload(val payload: ByteArray, val metadata: Map<String, String>)
