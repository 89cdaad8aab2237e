package scheduling

import backends.TransportFactory
import synchronization.SynchronizationExecutor
import transport.EventPayload
import transport.TransportContext
import java.util.logging.Logger

/** Schedules transport events on the [backends] registered by name, under [guard]. */
class EventScheduler(
    val backends: Map<String, TransportFactory>,
    val guard: SynchronizationExecutor
) {
    val scheduledEvents: MutableMap<TransportContext, MutableList<EventPayload>> = mutableMapOf()

    companion object {
        val LOGGER: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}
