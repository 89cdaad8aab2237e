package utils

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/** Waits for a future's value; a failed future throws its cause. */
object ResultUnwrapper {
    fun await(future: Future<*>): Any? = try {
        future.get()
    } catch (e: ExecutionException) {
        throw e.cause ?: e
    }
}
