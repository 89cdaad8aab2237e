package dispatch

/** Holds a caller's listener, which takes an event's key and value. */
class EventListenerEntry(val listener: (Any?, Any?) -> Unit)
