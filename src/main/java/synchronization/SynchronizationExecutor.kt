package synchronization

/** Runs tasks one at a time, each while holding its lock. */
class SynchronizationExecutor {
    private val lock = Any()

    fun runGuarded(task: Runnable) = synchronized(lock) { task.run() }
}
