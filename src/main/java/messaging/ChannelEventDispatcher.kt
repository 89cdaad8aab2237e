/*
 * Splits an event entry into key and value for the listener.
 */
package messaging

import dispatch.EventListenerEntry

class ChannelEventDispatcher {
    fun dispatch(entry: EventListenerEntry, event: Map.Entry<*, *>) {
        entry.listener(event.key, event.value)
    }
}
