package messaging

import scheduling.EventScheduler
import transport.EventPayload
import transport.TransportContext

/** Stores an event for its context in the scheduler; run by the scheduler's guard. */
class EventSchedulingTask(
    private val scheduler: EventScheduler,
    private val context: TransportContext,
    private val event: EventPayload,
    type: Int
) : Runnable {
    override fun run() {
        scheduler.scheduledEvents.getOrPut(context) { mutableListOf() }.add(event)
    }
}
