package transport

/** Where an event goes: the backend that sends it. */
class TransportContext(val backendName: String)
