package tasks

import java.util.concurrent.CompletableFuture

/** Receives a plugin call's outcome; the caller reads or waits for it as a future. */
class PluginResultCallback : CompletableFuture<Any?>() {
    fun setResult(value: Any?) {
        complete(value)
    }

    fun setException(e: Exception) {
        completeExceptionally(e)
    }
}
