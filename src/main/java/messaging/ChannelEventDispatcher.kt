package messaging

import dispatch.EventListenerEntry

/** Delivers channel events to listeners. */
class ChannelEventDispatcher {
    fun dispatch(entry: EventListenerEntry, event: Map.Entry<*, *>) {
        entry.listener(event.key, event.value)
    }
}
